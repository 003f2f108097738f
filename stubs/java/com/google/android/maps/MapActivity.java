// Stand-in for Google Maps Android API v1 (com.google.android.maps), not served on Maven Central:
// the activity base of map screens (the map view here works in any activity).
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
