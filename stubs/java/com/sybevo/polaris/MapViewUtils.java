// Stand-in for the Polaris map library (com.sybevo.polaris), not served on Maven Central:
// marker helpers.
package com.sybevo.polaris;

import android.graphics.drawable.Drawable;

public final class MapViewUtils {
    private MapViewUtils() {
    }

    /** Sets the bounds so that the drawable's bottom centre sits on the annotation's point. */
    public static Drawable boundMarkerCenterBottom(Drawable marker) {
        if (marker != null) {
            int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 32;
            int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 32;
            marker.setBounds(-w / 2, -h, w - w / 2, 0);
        }
        return marker;
    }
}
