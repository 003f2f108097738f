// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.UiSettings), needs Google Play services
// and is not served: the map view's switches; the gesture ones decide whether dragging pans and pinching zooms.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomGestures = true;
    boolean scrollGestures = true;
    boolean compass = true;
    boolean myLocationButton = true;
    boolean mapToolbar = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
        scrollGestures = enabled;
    }

    /** Kept only: the stand-in draws no compass, location button or toolbar. */
    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
