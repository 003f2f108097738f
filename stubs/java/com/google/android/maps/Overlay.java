// Stand-in for Google Maps Android API v1 (com.google.android.maps), not served on Maven Central:
// something drawn over the map, told about taps.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    /** Returns true when the tap was handled, which stops it reaching the overlays below. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
