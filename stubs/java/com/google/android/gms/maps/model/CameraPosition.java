// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.CameraPosition), needs Google Play
// services and is not served: an immutable camera (target and zoom; tilt and bearing are kept but not drawn).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
