// Stand-in for Google Maps Android API v1 (com.google.android.maps), not served on Maven Central:
// Web Mercator projection of the map view's centre and zoom (256 px world at zoom 0).
package com.google.android.maps;

import android.graphics.Point;

/**
 * This stub makes Projection a concrete class bound to one MapView, while in the library it is an
 * interface obtained from MapView.getProjection().
 */
public class Projection {
    private final MapView map;

    Projection(MapView map) {
        this.map = map;
    }

    static double worldSize(int zoom) {
        return 256.0 * (1L << zoom);
    }

    static double worldX(int lngE6, int zoom) {
        return (lngE6 / 1E6 / 360.0 + 0.5) * worldSize(zoom);
    }

    static double worldY(int latE6, int zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latE6 / 1E6))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static GeoPoint fromWorld(double x, double y, int zoom) {
        double size = worldSize(zoom);
        double lng = (x / size - 0.5) * 360.0;
        double lat = 90.0 - 360.0 * Math.atan(Math.exp((y / size - 0.5) * 2 * Math.PI)) / Math.PI;
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
    }

    public Point toPixels(GeoPoint p, Point out) {
        if (out == null) {
            out = new Point();
        }
        GeoPoint c = map.getMapCenter();
        int z = map.getZoomLevel();
        out.x = (int) Math.round(worldX(p.getLongitudeE6(), z) - worldX(c.getLongitudeE6(), z) + map.getWidth() / 2.0);
        out.y = (int) Math.round(worldY(p.getLatitudeE6(), z) - worldY(c.getLatitudeE6(), z) + map.getHeight() / 2.0);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint c = map.getMapCenter();
        int z = map.getZoomLevel();
        return fromWorld(worldX(c.getLongitudeE6(), z) + x - map.getWidth() / 2.0,
                worldY(c.getLatitudeE6(), z) + y - map.getHeight() / 2.0, z);
    }

    /** Ground metres covered by one pixel at the map centre. */
    public float metersPerPixel() {
        double lat = Math.toRadians(map.getMapCenter().getLatitudeE6() / 1E6);
        return (float) (40075016.686 * Math.cos(lat) / worldSize(map.getZoomLevel()));
    }
}
