// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.GoogleMap), needs Google Play services
// and is not served: keeps the camera, markers, polylines, polygons, ground overlays and listeners, and draws
// them on a plain view (web-mercator Projection over the view's size). A tap goes to the marker under it
// (marker-click listener, else centre on it and open its info window; a tap on the open window or on its
// marker goes to the info-window listener), then to clickable polygons and polylines; a long press gives the
// long-click listener the point. Drag pans and pinch zooms as UiSettings allow; camera moves are instant and
// the camera-idle listener is called afterwards from the main looper.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {
    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;
    private static final BitmapDescriptor DEFAULT_ICON = BitmapDescriptorFactory.defaultMarker(0f);

    final View view;
    private final Context context;
    private final float density;
    // Shapes in the order added: Marker/Polyline/Polygon/GroundOverlay -> its options (its live state).
    private final Map<Object, Object> shapes = new LinkedHashMap<Object, Object>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private boolean trafficEnabled, buildingsEnabled, myLocationEnabled, idlePending;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnPolygonClickListener polygonClickListener;
    private OnPolylineClickListener polylineClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        view = new Surface(context);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Kept only: the stand-in has no traffic or building data to show. */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        // Only a blue dot at the fix is drawn for this layer (see drawMap); the Maps API also
        // shows a my-location button and an accuracy circle.
        myLocationEnabled = enabled;
        view.invalidate();
    }

    /** The newest last-known fix of the enabled providers while the my-location layer is on, else null. */
    public Location getMyLocation() {
        // With the layer off this returns null, whereas the Maps API throws IllegalStateException.
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density);
    }

    public void moveCamera(CameraUpdate update) {
        // A bounds update made before layout is fitted to the screen size here (see width and
        // height); the Maps API throws IllegalStateException for newLatLngBounds until the map has
        // been laid out.
        setCamera(update.apply(camera, width(), height(), density));
    }

    /** Moves at once (no animation); the camera-idle listener follows as after a move. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        return (Marker) add(new Marker(options, shapes, view), options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return (Polyline) add(new Polyline(options, shapes, view), options);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return (Polygon) add(new Polygon(options, shapes, view), options);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return (GroundOverlay) add(new GroundOverlay(options, shapes, view), options);
    }

    public void clear() {
        shapes.clear();
        view.invalidate();
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        view.invalidate();
    }

    private Object add(Object shape, Object options) {
        shapes.put(shape, options);
        view.invalidate();
        return shape;
    }

    // Before the view is laid out, the screen size stands in for it.
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
    }

    private void setCamera(CameraPosition position) {
        float zoom = Float.isNaN(position.zoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        view.invalidate();
        postCameraIdle();
    }

    private void postCameraIdle() {
        if (idlePending) {
            return;
        }
        idlePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                idlePending = false;
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    // Drawing order: ground overlays, then lines and polygons, then markers; by z-index within each.
    private List<Map.Entry<Object, Object>> ordered() {
        List<Map.Entry<Object, Object>> list = new ArrayList<Map.Entry<Object, Object>>(shapes.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Object, Object>>() {
            @Override
            public int compare(Map.Entry<Object, Object> a, Map.Entry<Object, Object> b) {
                return Float.compare(rank(a.getValue()), rank(b.getValue()));
            }
        });
        return list;
    }

    /**
     * Ground overlays always rank below every polyline and polygon here, whatever their z-index.
     * The Maps API orders ground overlays, polylines and polygons by z-index together. In both,
     * markers sit above all of them.
     */
    private static float rank(Object state) {
        if (state instanceof MarkerOptions) {
            return 2e6f + ((MarkerOptions) state).getZIndex();
        } else if (state instanceof PolylineOptions) {
            return 1e6f + ((PolylineOptions) state).getZIndex();
        } else if (state instanceof PolygonOptions) {
            return 1e6f + ((PolygonOptions) state).getZIndex();
        }
        return ((GroundOverlayOptions) state).getZIndex();
    }

    private Bitmap icon(MarkerOptions state) {
        return (state.getIcon() != null ? state.getIcon() : DEFAULT_ICON).getBitmap(context.getResources());
    }

    private RectF iconRect(MarkerOptions state, Projection projection) {
        Bitmap icon = icon(state);
        PointF p = projection.point(state.getPosition());
        float left = p.x - state.getAnchorU() * icon.getWidth(), top = p.y - state.getAnchorV() * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    private Path path(List<LatLng> points, Projection projection, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = projection.point(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    /** The open info window: its marker, its place on the view, and the adapter's view if any. */
    private final class InfoWindow {
        Marker marker;
        RectF rect;
        View content;
        boolean framed;
    }

    private InfoWindow infoWindow(Projection projection) {
        for (Map.Entry<Object, Object> entry : shapes.entrySet()) {
            if (!(entry.getKey() instanceof Marker) || !((Marker) entry.getKey()).isInfoWindowShown()) {
                continue;
            }
            Marker marker = (Marker) entry.getKey();
            MarkerOptions state = (MarkerOptions) entry.getValue();
            InfoWindow window = new InfoWindow();
            window.marker = marker;
            // The adapter is asked again on every draw and every tap, and its view is drawn live.
            // The Maps API asks it when the window is shown and draws the view as a still image.
            if (infoWindowAdapter != null) {
                window.content = infoWindowAdapter.getInfoWindow(marker);
                if (window.content == null) {
                    window.content = infoWindowAdapter.getInfoContents(marker);
                    window.framed = true;
                }
            }
            if (!state.isVisible() || (window.content == null && marker.getTitle() == null)) {
                return null;
            }
            float pad = window.content == null || window.framed ? 8 * density : 0;
            float w, h;
            if (window.content != null) {
                int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                window.content.measure(unspecified, unspecified);
                window.content.layout(0, 0, window.content.getMeasuredWidth(), window.content.getMeasuredHeight());
                w = window.content.getMeasuredWidth();
                h = window.content.getMeasuredHeight();
            } else {
                Paint title = textPaint(true), snippet = textPaint(false);
                w = title.measureText(marker.getTitle());
                h = title.getTextSize() * 1.3f;
                if (marker.getSnippet() != null) {
                    w = Math.max(w, snippet.measureText(marker.getSnippet()));
                    h += snippet.getTextSize() * 1.3f;
                }
            }
            RectF icon = iconRect(state, projection);
            float x = icon.left + state.getInfoWindowAnchorU() * icon.width();
            float y = icon.top + state.getInfoWindowAnchorV() * icon.height() - 6 * density;
            window.rect = new RectF(x - w / 2 - pad, y - h - 2 * pad, x + w / 2 + pad, y);
            return window;
        }
        return null;
    }

    private Paint textPaint(boolean title) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize((title ? 14 : 12) * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setFakeBoldText(title);
        paint.setColor(title ? Color.BLACK : Color.DKGRAY);
        return paint;
    }

    /**
     * Only a flat background is painted, with no map tiles, labels or zoom controls, which the
     * Maps API shows by default.
     */
    private void drawMap(Canvas canvas) {
        canvas.drawColor(0xFFECE8DF);
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Map.Entry<Object, Object> entry : ordered()) {
            Object state = entry.getValue();
            paint.reset();
            paint.setAntiAlias(true);
            if (state instanceof MarkerOptions && ((MarkerOptions) state).isVisible()) {
                MarkerOptions marker = (MarkerOptions) state;
                RectF rect = iconRect(marker, projection);
                PointF p = projection.point(marker.getPosition());
                paint.setAlpha((int) (255 * marker.getAlpha()));
                canvas.save();
                canvas.rotate(marker.getRotation(), p.x, p.y);
                canvas.drawBitmap(icon(marker), rect.left, rect.top, paint);
                canvas.restore();
            } else if (state instanceof PolylineOptions && ((PolylineOptions) state).isVisible()) {
                PolylineOptions line = (PolylineOptions) state;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.getWidth());
                paint.setColor(line.getColor());
                canvas.drawPath(path(line.getPoints(), projection, false), paint);
            } else if (state instanceof PolygonOptions && ((PolygonOptions) state).isVisible()) {
                PolygonOptions polygon = (PolygonOptions) state;
                Path path = path(polygon.getPoints(), projection, true);
                for (List<LatLng> hole : polygon.getHoles()) {
                    path.addPath(path(hole, projection, true));
                }
                path.setFillType(Path.FillType.EVEN_ODD);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(polygon.getStrokeWidth());
                paint.setColor(polygon.getStrokeColor());
                canvas.drawPath(path, paint);
            } else if (state instanceof GroundOverlayOptions && ((GroundOverlayOptions) state).isVisible()) {
                GroundOverlayOptions overlay = (GroundOverlayOptions) state;
                if (overlay.getImage() == null || overlay.getBounds() == null) {
                    continue;
                }
                PointF sw = projection.point(overlay.getBounds().southwest);
                PointF ne = projection.point(overlay.getBounds().northeast);
                RectF rect = new RectF(sw.x, ne.y, ne.x, sw.y);
                canvas.save();
                canvas.rotate(overlay.getBearing(), rect.centerX(), rect.centerY());
                canvas.drawBitmap(overlay.getImage().getBitmap(context.getResources()), null, rect, paint);
                canvas.restore();
            }
        }
        Location me = getMyLocation();
        if (me != null) {
            PointF p = projection.point(new LatLng(me.getLatitude(), me.getLongitude()));
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
            paint.setColor(0xFF4285F4);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
        InfoWindow window = infoWindow(projection);
        if (window != null) {
            RectF r = window.rect;
            if (window.content == null || window.framed) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(r, 4 * density, 4 * density, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.GRAY);
                canvas.drawRoundRect(r, 4 * density, 4 * density, paint);
            }
            float pad = window.content == null || window.framed ? 8 * density : 0;
            if (window.content != null) {
                canvas.save();
                canvas.translate(r.left + pad, r.top + pad);
                window.content.draw(canvas);
                canvas.restore();
            } else {
                Paint title = textPaint(true);
                float baseline = r.top + pad + title.getTextSize();
                canvas.drawText(window.marker.getTitle(), r.left + pad, baseline, title);
                if (window.marker.getSnippet() != null) {
                    Paint snippet = textPaint(false);
                    canvas.drawText(window.marker.getSnippet(), r.left + pad, baseline + snippet.getTextSize() * 1.3f, snippet);
                }
            }
        }
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        InfoWindow window = infoWindow(projection);
        if (window != null && window.rect.contains(x, y)) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(window.marker);
            }
            return;
        }
        List<Map.Entry<Object, Object>> list = ordered();
        float slop = 4 * density;
        for (int i = list.size() - 1; i >= 0; i--) {
            Object shape = list.get(i).getKey(), state = list.get(i).getValue();
            if (shape instanceof Marker && ((MarkerOptions) state).isVisible()) {
                RectF rect = iconRect((MarkerOptions) state, projection);
                rect.inset(-slop, -slop);
                if (rect.contains(x, y)) {
                    markerTapped((Marker) shape);
                    return;
                }
            }
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            Object shape = list.get(i).getKey(), state = list.get(i).getValue();
            if (shape instanceof Polygon && polygonClickListener != null && ((PolygonOptions) state).isClickable()
                    && ((PolygonOptions) state).isVisible() && inside((PolygonOptions) state, projection, x, y)) {
                polygonClickListener.onPolygonClick((Polygon) shape);
                return;
            }
            if (shape instanceof Polyline && polylineClickListener != null && ((PolylineOptions) state).isClickable()
                    && ((PolylineOptions) state).isVisible() && near((PolylineOptions) state, projection, x, y)) {
                polylineClickListener.onPolylineClick((Polyline) shape);
                return;
            }
        }
        if (window != null) {
            window.marker.hideInfoWindow();
        }
    }

    private void markerTapped(Marker marker) {
        // A tap on a marker whose window is open goes to the info-window listener here, and the
        // marker-click listener is skipped; the Maps API calls onMarkerClick for any marker tap.
        if (marker.isInfoWindowShown() && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        } else if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            // Default behaviour: centre on the marker and open its info window.
            if (shapes.containsKey(marker)) {
                setCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing));
                marker.showInfoWindow();
            }
        }
    }

    // Even-odd ray casting over the outline and the holes.
    private static boolean inside(PolygonOptions polygon, Projection projection, float x, float y) {
        List<List<LatLng>> rings = new ArrayList<List<LatLng>>(polygon.getHoles());
        rings.add(polygon.getPoints());
        boolean inside = false;
        for (List<LatLng> ring : rings) {
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                PointF a = projection.point(ring.get(i)), b = projection.point(ring.get(j));
                if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    private boolean near(PolylineOptions line, Projection projection, float x, float y) {
        float reach = Math.max(line.getWidth() / 2, 12 * density);
        List<LatLng> points = line.getPoints();
        for (int i = 1; i < points.size(); i++) {
            PointF a = projection.point(points.get(i - 1)), b = projection.point(points.get(i));
            float dx = b.x - a.x, dy = b.y - a.y;
            float len = dx * dx + dy * dy;
            float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len));
            float ex = a.x + t * dx - x, ey = a.y + t * dy - y;
            if (ex * ex + ey * ey <= reach * reach) {
                return true;
            }
        }
        return false;
    }

    /** The map's view: draws the map and turns touches into taps, long presses, pans and zooms. */
    private final class Surface extends View {
        private final GestureDetector gestures;
        private final ScaleGestureDetector scaler;
        private boolean moved;

        Surface(Context context) {
            super(context);
            // Only one-finger pans and pinch zooms are handled. There are no fling, double-tap
            // zoom, rotation or tilt gestures as in the Maps API, so bearing and tilt never change
            // by touch.
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    tap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press lands here even over a marker; the Maps API starts a marker
                    // drag instead when that marker is draggable.
                    if (mapLongClickListener != null) {
                        mapLongClickListener.onMapLongClick(getProjection().at(e.getX(), e.getY()));
                    }
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    if (!uiSettings.scrollGestures || scaler.isInProgress()) {
                        return false;
                    }
                    LatLng target = getProjection().at(getWidth() / 2.0 + dx, getHeight() / 2.0 + dy);
                    camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
                    moved = true;
                    invalidate();
                    return true;
                }
            });
            scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (!uiSettings.zoomGestures) {
                        return false;
                    }
                    // The zoom keeps the camera target fixed rather than the pinch focus point,
                    // unlike the Maps API.
                    float zoom = camera.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                    camera = new CameraPosition(camera.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.tilt, camera.bearing);
                    moved = true;
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaler.onTouchEvent(event);
            gestures.onTouchEvent(event);
            int action = event.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moved) {
                moved = false;
                postCameraIdle();
            }
            return true;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            postCameraIdle();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawMap(canvas);
        }
    }
}
