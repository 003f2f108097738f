/*
 * Drives the live-traffic screen of MainActivity against the local stub server under Robolectric.
 * A GPS fix is simulated and the screen is opened from the bottom menu. Cameras and message signs
 * are then found by tapping their map pins and through the search list, and their images are
 * opened in a dialog. The static helpers keep the controllers they start in one shared list, which
 * is emptied after each test. They idle the main looper after every input, so that work posted by
 * clicks and location updates runs before the next check.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.sybevo.polaris.MapCalloutView;
import com.sybevo.polaris.PolarisMapView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.melbenex.rsa.th.utilities.ObjHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;

/** Live traffic cameras on the map, search, camera images. */
@RunWith(RobolectricTestRunner.class)
public class LiveTrafficTest {

    /**
     * Static so the static helpers can record controllers in it; it outlives any one test
     * instance, so destroyAll has to clear it after destroying them.
     */
    static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        MapViewExchanger.pMapView = null; // the process-wide map view, as in a fresh process
        // This static holder would otherwise keep a search pick left by an earlier test.
        ObjHolder.placeFromSearchLiveTrafficFragment = null;
        // The app then starts as a user who has already registered.
        StartTest.registerProfileAndVehicle(RuntimeEnvironment.getApplication());
        moveTo(13.7456, 100.5340);
    }

    @After
    public void destroyStarted() {
        destroyAll();
    }

    static void destroyAll() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        // Cleared so that the next test does not destroy the same controllers again.
        started.clear();
    }

    /** The device's position (GPS fix) is now at lat, lng. */
    static void moveTo(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // The shadow LocationManager hands the fix to registered listeners and keeps it as the
        // provider's last known location.
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ShadowLooper.idleMainLooper();
    }

    /** Launcher -> MainActivity; the bottom menu button menuId opens its screen. */
    static ActivityController<MainActivity> openFromMenu(int menuId) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the selector through create, start and resume, and the selector starts
        // MainActivity along the way; the intent it started is read back from its shadow.
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, launcher).setup().get();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(selector).getNextStartedActivity()).setup();
        // Recorded before the click, so the activity is still destroyed in the @After if the click
        // throws.
        started.add(main);
        main.get().findViewById(menuId).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds with a 50 ms sleep each, about 10 s of wall time, because real threads
        // talk to the local server.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        // Returns false instead of failing, so callers wrap the call in assertTrue.
        return false;
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t and the UP comes 50 ms later, which makes one short
        // tap at a single point with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void camerasFromTheServerShowOnTheMapAreFoundAndShowTheirImages() throws Exception {
        // Granted before the screen opens, so the screen can use the simulated fix.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final MainActivity main = openFromMenu(R.id.btnMenuLiveTraffic).get();
        assertTrue(waitFor(() -> main.getAbsSearchButton().getVisibility() == View.VISIBLE));
        PolarisMapView map = MapViewExchanger.pMapView;
        // GeoPoint holds microdegrees, so the fix 13.7456, 100.5340 set in setUp becomes 13745600,
        // 100534000.
        assertEquals(new GeoPoint(13745600, 100534000), map.getMapCenter());
        // The user stands at Siam Square (camera 102); Ratchaprasong (103) is 660 m east.
        MapCalloutView callout = tapAnnotation(map, new GeoPoint(13746900, 100540100));
        assertEquals("Ratchaprasong", firstText(callout));

        // The camera's images are downloaded and shown.
        callout.performClick();
        // The null check comes first because no dialog exists until the work started by the click
        // shows one.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.imgView) != null));
        ImageView image = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgView);
        // The view must hold a BitmapDrawable that has a bitmap; otherwise the cast or the
        // assertion fails.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Once this dialog is cancelled, the later wait, which reads only the latest dialog's
        // isShowing, cannot pass on it.
        ShadowDialog.getLatestDialog().cancel();

        // Search: the list holds the available cameras and the message signs; typing narrows it;
        // picking one shows it alone.
        main.getAbsSearchButton().performClick();
        ShadowLooper.idleMainLooper();
        EditText box = (EditText) main.findViewById(R.id.txtPlaceSearch);
        box.requestFocus();
        ListView places = (ListView) main.findViewById(R.id.lvPlaces);
        // The count is the local server's cameras plus its signs; after the text change and an
        // idle, the filtered adapter shows a single row.
        assertEquals(8, places.getAdapter().getCount());
        box.setText("Victory");
        ShadowLooper.idleMainLooper();
        assertEquals(1, places.getAdapter().getCount());
        Shadows.shadowOf(places).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals(new GeoPoint(13764900, 100538300), MapViewExchanger.pMapView.getMapCenter());
        callout = tapAnnotation(MapViewExchanger.pMapView, new GeoPoint(13764900, 100538300));
        assertEquals("Victory Monument", firstText(callout));

        // A message sign is found the same way, and its image is shown.
        main.getAbsSearchButton().performClick();
        ShadowLooper.idleMainLooper();
        box = (EditText) main.findViewById(R.id.txtPlaceSearch);
        box.requestFocus();
        box.setText("Din Daeng");
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf((ListView) main.findViewById(R.id.lvPlaces)).performItemClick(0);
        ShadowLooper.idleMainLooper();
        callout = tapAnnotation(MapViewExchanger.pMapView, new GeoPoint(13765000, 100553000));
        assertEquals("Expressway Din Daeng", firstText(callout));
        callout.performClick();
        // No null check is needed here, because the cancelled dialog stays the latest one until a
        // new dialog shows. Its isShowing is false, so the wait passes only for the sign's dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.imgView) != null));
        image = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgView);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    private static MapCalloutView tapAnnotation(PolarisMapView map, GeoPoint point) {
        Point p = map.getProjection().toPixels(point, null);
        // Pixel y grows downward, so the tap lands 10 px above the projected point.
        tap(map, p.x, p.y - 10);
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof MapCalloutView && map.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (MapCalloutView) map.getChildAt(i);
            }
        }
        throw new AssertionError("no callout");
    }

    private static String firstText(View v) {
        // Searches depth-first. A visible TextView, including an EditText, returns its text. A
        // hidden TextView is skipped, but the children of a hidden ViewGroup are still searched.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
