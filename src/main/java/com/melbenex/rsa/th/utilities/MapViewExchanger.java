package com.melbenex.rsa.th.utilities;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.sybevo.polaris.PolarisMapView;

/**
 * Holds the one map view shared by every map screen, and the problem location the user picked.
 */
public class MapViewExchanger {

    /** Created on first use; each screen detaches it from its old parent and adds it to its own. */
    public static PolarisMapView pMapView;

    /** Location chosen on the problem map; reset before each new request. */
    public static GeoPoint reqProblemPoint;

    public static void CreatePolarisMapView(Context context) {
        pMapView = new PolarisMapView(context, Config.GOOGLE_MAPS_API_KEY);
    }
}
