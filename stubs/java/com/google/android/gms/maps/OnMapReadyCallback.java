// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.OnMapReadyCallback), needs Google Play
// services and is not served: told by SupportMapFragment.getMapAsync when its GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
