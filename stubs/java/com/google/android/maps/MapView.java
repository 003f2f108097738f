// Stand-in for Google Maps Android API v1 (com.google.android.maps), not served on Maven Central:
// a plain map view without tiles. It keeps a centre, a zoom level and its overlays, draws a plain
// background with a 256 px grid, the overlays and +/- zoom buttons, pans on drag, zooms on pinch,
// double tap or the buttons, and passes taps to the overlays (topmost first). Accepts any Context.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;

    protected final float dp;
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = MIN_ZOOM;
    private boolean traffic;
    private boolean panned;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;

    /**
     * The apiKey argument is ignored and any Context is accepted, while the library's MapView only
     * works inside a MapActivity and uses the key to fetch map tiles.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        dp = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setClickable(true);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaler.isInProgress()) {
                    return false;
                }
                panned = true;
                setRegion(projection.fromPixels(Math.round(getWidth() / 2f + dx), Math.round(getHeight() / 2f + dy)), zoom, false);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return handleTap(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setRegion(projection.fromPixels((int) e.getX(), (int) e.getY()), zoom + 1, true);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!scaler.isInProgress() && !panned) {
                    MapView.this.onLongPress(projection.fromPixels((int) e.getX(), (int) e.getY()));
                }
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private float scale;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                scale = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                scale *= d.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                int dz = Math.round((float) (Math.log(scale) / Math.log(2)));
                if (dz != 0) {
                    setRegion(center, zoom + dz, true);
                }
            }
        });
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public void setTraffic(boolean on) {
        traffic = on;
        invalidate();
    }

    public boolean isTraffic() {
        return traffic;
    }

    /** Moves the map; a change is reported to onRegionChange (moving, then confirmed if asked). */
    void setRegion(GeoPoint newCenter, int newZoom, boolean confirmed) {
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        int lat = Math.max(-85000000, Math.min(85000000, newCenter.getLatitudeE6()));
        int lng = ((newCenter.getLongitudeE6() + 540000000) % 360000000 + 360000000) % 360000000 - 180000000;
        GeoPoint c = new GeoPoint(lat, lng);
        if (c.equals(center) && newZoom == zoom) {
            return;
        }
        center = c;
        zoom = newZoom;
        invalidate();
        onRegionChange(false);
        if (confirmed) {
            onRegionChange(true);
        }
    }

    /** Called while the region changes (confirmed false) and when it settles (confirmed true). */
    protected void onRegionChange(boolean confirmed) {
    }

    protected void onLongPress(GeoPoint point) {
    }

    /** Called by MyLocationOverlay when it gets a new fix. */
    protected void onMyLocationChanged(GeoPoint point) {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled() || !isClickable()) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            panned = false;
        }
        scaler.onTouchEvent(e);
        gestures.onTouchEvent(e);
        int a = e.getActionMasked();
        if ((a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) && panned) {
            panned = false;
            onRegionChange(true);
        }
        return true;
    }

    /** A single tap at view pixels x, y: buttons first, then the overlays from the top down. */
    protected boolean handleTap(float x, float y) {
        int slot = buttonAt(x, y);
        if (slot >= 0) {
            return onButton(slot);
        }
        GeoPoint p = projection.fromPixels((int) x, (int) y);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTap(p, this)) {
                return true;
            }
        }
        return false;
    }

    // Buttons are drawn, not child views, so removeAllViews() leaves them. Slot 0 is the lowest.
    protected boolean isButtonShown(int slot) {
        // Two zoom buttons are always drawn in this stub, while the library's MapView shows no
        // built-in zoom controls until setBuiltInZoomControls(true) is called.
        return slot < 2;
    }

    protected String buttonLabel(int slot) {
        return slot == 0 ? "-" : "+";
    }

    protected boolean isButtonActive(int slot) {
        return true;
    }

    protected boolean onButton(int slot) {
        setRegion(center, zoom + (slot == 0 ? -1 : 1), true);
        return true;
    }

    private RectF buttonRect(int slot) {
        float size = 40 * dp, margin = 8 * dp;
        float right = getWidth() - margin, bottom = getHeight() - margin - slot * (size + margin);
        return new RectF(right - size, bottom - size, right, bottom);
    }

    protected int buttonAt(float x, float y) {
        for (int slot = 0; slot < 4; slot++) {
            if (isButtonShown(slot) && buttonRect(slot).contains(x, y)) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        measureChildren(MeasureSpec.makeMeasureSpec(w, w > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(h, h > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            c.layout(0, 0, c.getMeasuredWidth(), c.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(236, 232, 222));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // Here traffic only changes the grid colour, while the library's MapView draws traffic
        // data over its tiles.
        paint.setColor(traffic ? Color.rgb(210, 190, 170) : Color.rgb(215, 210, 198));
        double ox = Projection.worldX(center.getLongitudeE6(), zoom) - getWidth() / 2.0;
        double oy = Projection.worldY(center.getLatitudeE6(), zoom) - getHeight() / 2.0;
        for (double x = -(ox % 256 + 256) % 256; x < getWidth(); x += 256) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), paint);
        }
        for (double y = -(oy % 256 + 256) % 256; y < getHeight(); y += 256) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, paint);
        }
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            // Each overlay is drawn once with shadow false, while the library's MapView calls draw
            // twice per frame, first with shadow true and then with false.
            o.draw(canvas, this, false, getDrawingTime());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int slot = 0; slot < 4; slot++) {
            if (!isButtonShown(slot)) {
                continue;
            }
            RectF r = buttonRect(slot);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(isButtonActive(slot) ? Color.WHITE : Color.LTGRAY);
            canvas.drawRoundRect(r, 4 * dp, 4 * dp, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(18 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(buttonLabel(slot), r.centerX(), r.centerY() + 6 * dp, paint);
        }
    }
}
