// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptorFactory), needs
// Google Play services and is not served: makes marker images from a resource, a bitmap or a pin colour (hue).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId, 0f);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0, 0f);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, 0, ((hue % 360f) + 360f) % 360f);
    }
}
