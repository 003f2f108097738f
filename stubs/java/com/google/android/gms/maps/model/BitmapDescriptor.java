// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptor), needs Google Play
// services and is not served: holds a bitmap, a drawable resource id (decoded on first use) or a pin colour.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** Stand-in plumbing for the map view: the image to draw. */
    public Bitmap getBitmap(Resources res) {
        if (bitmap == null) {
            float d = res.getDisplayMetrics().density;
            if (resourceId != 0) {
                Drawable drawable = res.getDrawable(resourceId, null);
                int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (32 * d);
                int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (32 * d);
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(new Canvas(bitmap));
            } else {
                bitmap = pin(d, Color.HSVToColor(new float[] {hue, 1f, 1f}));
            }
        }
        return bitmap;
    }

    // Default marker: a round head over a point at the bottom centre.
    private static Bitmap pin(float d, int color) {
        int w = Math.max(1, (int) (22 * d)), h = Math.max(1, (int) (36 * d));
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        Path path = new Path();
        path.moveTo(w * 0.1f, h * 0.4f);
        path.lineTo(w / 2f, h);
        path.lineTo(w * 0.9f, h * 0.4f);
        path.close();
        c.drawPath(path, p);
        c.drawCircle(w / 2f, w / 2f, w / 2f, p);
        p.setColor(Color.BLACK);
        c.drawCircle(w / 2f, w / 2f, w / 6f, p);
        return b;
    }
}
