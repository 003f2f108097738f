// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.CameraUpdate), needs Google Play services
// and is not served: a camera move (new target and zoom, or bounds to fit in the view with padding).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom, current.tilt, current.bearing);
        }
        double x1 = Projection.x(bounds.southwest.longitude);
        double x2 = Projection.x(bounds.northeast.longitude);
        if (x2 < x1) {
            x2 += 1;
        }
        double y1 = Projection.y(bounds.northeast.latitude);
        double y2 = Projection.y(bounds.southwest.latitude);
        // World size (in px) at which the bounds just fit, then the zoom giving that size.
        double world = Math.min((width - 2.0 * padding) / Math.max(x2 - x1, 1e-12),
                (height - 2.0 * padding) / Math.max(y2 - y1, 1e-12));
        float fit = (float) (Math.log(world / (256 * density)) / Math.log(2));
        return new CameraPosition(Projection.latLng((x1 + x2) / 2, (y1 + y2) / 2), fit, 0, 0);
    }
}
