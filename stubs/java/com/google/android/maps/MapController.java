// Stand-in for Google Maps Android API v1 (com.google.android.maps), not served on Maven Central:
// moves and zooms its map view (moves are immediate, not animated).
package com.google.android.maps;

import android.util.DisplayMetrics;

public class MapController {
    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    /** Returns the zoom level actually set (clamped to 1..21). */
    public int setZoom(int zoomLevel) {
        map.setRegion(map.getMapCenter(), zoomLevel, true);
        return map.getZoomLevel();
    }

    public void animateTo(GeoPoint point) {
        map.setRegion(point, map.getZoomLevel(), true);
    }

    /** Picks the closest zoom at which the given spans, around the current centre, fit in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        DisplayMetrics dm = map.getResources().getDisplayMetrics();
        int w = map.getWidth() > 0 ? map.getWidth() : dm.widthPixels;
        int h = map.getHeight() > 0 ? map.getHeight() : dm.heightPixels;
        int lat = map.getMapCenter().getLatitudeE6();
        int z = MapView.MAX_ZOOM;
        for (; z > MapView.MIN_ZOOM; z--) {
            double dx = Math.abs(lonSpanE6) / 360E6 * Projection.worldSize(z);
            double dy = Math.abs(Projection.worldY(lat - Math.abs(latSpanE6) / 2, z)
                    - Projection.worldY(lat + Math.abs(latSpanE6) / 2, z));
            if (dx <= w && dy <= h) {
                break;
            }
        }
        map.setRegion(map.getMapCenter(), z, true);
    }
}
