// Stand-in for the Polaris map library (com.sybevo.polaris), not served on Maven Central:
// the map view with annotations. It draws each annotation's marker (or the default marker; a
// cluster without a marker as a circle with its count), selects the annotation under a tap and
// shows its callout above the marker (tapping a clickable callout reports a click), reports
// region changes and long presses, and offers "locate me" and traffic buttons.
package com.sybevo.polaris;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PolarisMapView extends MapView {
    public interface OnRegionChangedListener {
        void onRegionChanged(PolarisMapView mapView);

        void onRegionChangeConfirmed(PolarisMapView mapView);
    }

    public interface OnAnnotationSelectionChangedListener {
        void onAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation);

        void onAnnotationDeselected(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation);

        void onAnnotationClicked(PolarisMapView mapView, MapCalloutView calloutView, int position, Annotation annotation);
    }

    public interface OnMapViewLongClickListener {
        void onLongClick(PolarisMapView mapView, GeoPoint geoPoint);
    }

    public interface OnUserTrackingAfterClickListener {
        void onAfterClick(GeoPoint geoPoint);
    }

    public interface OnMyLocationOverlayListener {
        void onMyLocationChanged(PolarisMapView mapView, GeoPoint geoPoint);
    }

    private static final int SLOT_LOCATE = 2;
    private static final int SLOT_TRAFFIC = 3;

    private final List<Annotation> annotations = new ArrayList<Annotation>();
    private final MyLocationOverlay myLocationOverlay;
    private final MapCalloutView callout;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable defaultMarker;
    private int selectedIndex = -1;
    private Annotation selected;
    private boolean userTrackingShown = true;
    private boolean userTrackingEnabled;
    private boolean trafficButtonEnabled;
    private OnRegionChangedListener regionListener;
    private OnAnnotationSelectionChangedListener selectionListener;
    private OnMapViewLongClickListener longClickListener;
    private OnUserTrackingAfterClickListener trackingListener;
    private OnMyLocationOverlayListener myLocationListener;

    public PolarisMapView(Context context, String apiKey) {
        super(context, apiKey);
        myLocationOverlay = new MyLocationOverlay(context, this);
        getOverlays().add(myLocationOverlay);
        callout = new MapCalloutView(context);
        callout.setVisibility(GONE);
        callout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected != null && selectionListener != null) {
                    selectionListener.onAnnotationClicked(PolarisMapView.this, callout, selectedIndex, selected);
                }
            }
        });
    }

    /** Replaces the annotations (the selection is dropped); defaultMarker is an R.drawable id. */
    public void setAnnotations(List<? extends Annotation> list, int defaultMarkerResId) {
        deselect(false);
        annotations.clear();
        if (list != null) {
            annotations.addAll(list);
        }
        try {
            defaultMarker = MapViewUtils.boundMarkerCenterBottom(getResources().getDrawable(defaultMarkerResId));
        } catch (Resources.NotFoundException e) {
            defaultMarker = null;
        }
        invalidate();
    }

    public MyLocationOverlay getMyLocationOveray() {
        return myLocationOverlay;
    }

    public void addOverlay(Overlay overlay) {
        getOverlays().add(overlay);
        invalidate();
    }

    public void removeOverlay(Overlay overlay) {
        getOverlays().remove(overlay);
        invalidate();
    }

    /** Removes the overlays added with addOverlay; the my-location overlay stays. */
    public void removeAllOverlays() {
        getOverlays().retainAll(Collections.singleton(myLocationOverlay));
        invalidate();
    }

    public void setDisplayUserTrackingButton(boolean display) {
        userTrackingShown = display;
        invalidate();
    }

    public void setUserTrackingButtonEnabled(boolean enabled) {
        userTrackingEnabled = enabled;
        invalidate();
    }

    public void setTrafficButtonEnabled(boolean enabled) {
        trafficButtonEnabled = enabled;
        invalidate();
    }

    public void setOnRegionChangedListenerListener(OnRegionChangedListener listener) {
        regionListener = listener;
    }

    public void setOnAnnotationSelectionChangedListener(OnAnnotationSelectionChangedListener listener) {
        selectionListener = listener;
    }

    public void setOnMapViewLongClickListener(OnMapViewLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnUserTrackingAfterClickListener(OnUserTrackingAfterClickListener listener) {
        trackingListener = listener;
    }

    public void setOnMyLocationOverlayListener(OnMyLocationOverlayListener listener) {
        myLocationListener = listener;
    }

    @Override
    protected void onRegionChange(boolean confirmed) {
        if (selected != null) {
            requestLayout();
        }
        if (regionListener == null) {
            return;
        }
        if (confirmed) {
            regionListener.onRegionChangeConfirmed(this);
        } else {
            regionListener.onRegionChanged(this);
        }
    }

    @Override
    protected void onLongPress(GeoPoint point) {
        if (longClickListener != null) {
            longClickListener.onLongClick(this, point);
        }
    }

    @Override
    protected void onMyLocationChanged(GeoPoint point) {
        super.onMyLocationChanged(point);
        if (myLocationListener != null) {
            myLocationListener.onMyLocationChanged(this, point);
        }
    }

    @Override
    protected boolean isButtonShown(int slot) {
        if (slot == SLOT_LOCATE) {
            return userTrackingShown;
        }
        return slot == SLOT_TRAFFIC ? trafficButtonEnabled : super.isButtonShown(slot);
    }

    @Override
    protected String buttonLabel(int slot) {
        return slot == SLOT_LOCATE ? "\u25CE" : slot == SLOT_TRAFFIC ? "T" : super.buttonLabel(slot);
    }

    @Override
    protected boolean isButtonActive(int slot) {
        return slot == SLOT_LOCATE ? userTrackingEnabled : slot == SLOT_TRAFFIC ? isTraffic() : true;
    }

    @Override
    protected boolean onButton(int slot) {
        if (slot == SLOT_TRAFFIC) {
            setTraffic(!isTraffic());
        } else if (slot == SLOT_LOCATE) {
            if (userTrackingEnabled) {
                locateUser();
            }
        } else {
            return super.onButton(slot);
        }
        return true;
    }

    /** "Locate me": centres on the known or last known position, then tells the listener. */
    private void locateUser() {
        GeoPoint p = myLocationOverlay.getMyLocation();
        if (p == null) {
            myLocationOverlay.enableMyLocation();
            p = myLocationOverlay.getMyLocation();
        }
        if (p == null) {
            int id = getResources().getIdentifier("polaris__unable_to_locate_you", "string", getContext().getPackageName());
            if (id != 0) {
                Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        getController().animateTo(p);
        if (trackingListener != null) {
            trackingListener.onAfterClick(p);
        }
    }

    @Override
    protected boolean handleTap(float x, float y) {
        if (buttonAt(x, y) < 0) {
            Point p = new Point();
            for (int i = annotations.size() - 1; i >= 0; i--) {
                Annotation a = annotations.get(i);
                if (a.getPoint() == null) {
                    continue;
                }
                getProjection().toPixels(a.getPoint(), p);
                Rect r = new Rect(markerBounds(a));
                r.inset((int) (-4 * dp), (int) (-4 * dp));
                if (r.contains((int) x - p.x, (int) y - p.y)) {
                    select(i);
                    return true;
                }
            }
        }
        if (super.handleTap(x, y)) {
            return true;
        }
        deselect(true);
        return false;
    }

    private void select(int index) {
        Annotation a = annotations.get(index);
        if (a != selected) {
            deselect(true);
        }
        selected = a;
        selectedIndex = index;
        callout.reset(a.getTitle(), a.getSnippet());
        if (callout.getParent() == null) {
            addView(callout);
        }
        callout.setVisibility(VISIBLE);
        if (selectionListener != null) {
            selectionListener.onAnnotationSelected(this, callout, index, a);
        }
        // The listener may have replaced the annotations (and so dropped the selection).
        if (selected == a && callout.isEmpty()) {
            callout.setVisibility(GONE);
        }
        requestLayout();
        invalidate();
    }

    private void deselect(boolean notify) {
        Annotation a = selected;
        int index = selectedIndex;
        selected = null;
        selectedIndex = -1;
        callout.setVisibility(GONE);
        if (a != null && notify && selectionListener != null) {
            selectionListener.onAnnotationDeselected(this, callout, index, a);
        }
    }

    private Rect markerBounds(Annotation a) {
        if (a.mMarker == null && a.isCluster()) {
            int r = (int) (16 * dp);
            return new Rect(-r, -r, r, r);
        }
        Drawable d = a.mMarker != null ? a.mMarker : defaultMarker;
        if (d == null) {
            int r = (int) (8 * dp);
            return new Rect(-r, -2 * r, r, 0);
        }
        if (d.getBounds().isEmpty()) {
            MapViewUtils.boundMarkerCenterBottom(d);
        }
        return d.getBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Point p = new Point();
        for (Annotation a : annotations) {
            if (a.getPoint() == null) {
                continue;
            }
            getProjection().toPixels(a.getPoint(), p);
            Drawable d = a.mMarker != null ? a.mMarker : defaultMarker;
            Rect r = markerBounds(a);
            paint.setStyle(Paint.Style.FILL);
            if (a.mMarker == null && a.isCluster()) {
                paint.setColor(Color.rgb(230, 120, 30));
                canvas.drawCircle(p.x, p.y, r.right, paint);
                paint.setColor(Color.WHITE);
                paint.setTextSize(14 * dp);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(a.getClusteredAnnotations().size()), p.x, p.y + 5 * dp, paint);
            } else if (d == null) {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y + r.top / 2f, r.right, paint);
            } else {
                canvas.save();
                canvas.translate(p.x, p.y);
                d.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (selected == null || callout.getParent() != this || selected.getPoint() == null) {
            return;
        }
        Point p = getProjection().toPixels(selected.getPoint(), null);
        int w = callout.getMeasuredWidth(), h = callout.getMeasuredHeight();
        int left = p.x - w / 2, top = p.y + markerBounds(selected).top - h;
        callout.layout(left, top, left + w, top + h);
    }
}
