package com.melbenex.rsa.th.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * Draws a route as a line through its points, optionally with dots at the start and the end.
 */
public class RoutePathOverlay extends Overlay {

    private static final float LINE_WIDTH = 6f;
    private static final float END_RADIUS = 8f;

    private final List<GeoPoint> mPoints;
    private final int mColor;
    private final boolean mDrawEndPoints;

    public RoutePathOverlay(List<GeoPoint> points, int color, boolean drawEndPoints) {
        mPoints = points;
        mColor = color;
        mDrawEndPoints = drawEndPoints;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mPoints == null || mPoints.isEmpty()) {
            return;
        }
        Projection projection = mapView.getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mColor);
        paint.setStrokeWidth(LINE_WIDTH);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        Path path = new Path();
        Point p = new Point();
        Point start = null;
        for (GeoPoint gp : mPoints) {
            projection.toPixels(gp, p);
            if (start == null) {
                start = new Point(p);
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        canvas.drawPath(path, paint);

        if (mDrawEndPoints) {
            // p still holds the last point
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(start.x, start.y, END_RADIUS, paint);
            canvas.drawCircle(p.x, p.y, END_RADIUS, paint);
        }
    }
}
