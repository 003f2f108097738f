/*
 * Drives the around-me feature through MainActivity and AroundMeActivity2 under Robolectric,
 * against the local server. The helpers start a registered app from the launcher, feed a location
 * fix, and pump the looper until a condition holds. They read the markers by reflection from the
 * process-wide PolarisMapView kept in MapViewExchanger. Because that map view and ObjHolder's
 * search picks are static, fresh clears them before each test and destroyStarted tears down every
 * MainActivity that start recorded.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.AroundMeDetailFragment;
import com.melbenex.rsa.th.fragment.AroundMeFragmentNew;
import com.melbenex.rsa.th.fragment.SearchAroundMeFragment;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Around me, with its location permission, from the app's start against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AroundMeTest {

    /**
     * Every fix in this class uses this point, so the place counts asserted below hold for it
     * only.
     */
    static final double LAT = 13.7450, LNG = 100.5340; // Siam, Bangkok
    /**
     * Static so the static start helper can record controllers. It is emptied after each test, so
     * it carries nothing across tests.
     */
    static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** The server up, and the process-wide map view and search picks as in a fresh process. */
    @Before
    public void fresh() {
        stubs.server.LocalServer.start();
        // These statics outlive a test's activities, so they are cleared to begin with no map view
        // or search pick left from the test before.
        MapViewExchanger.pMapView = null;
        ObjHolder.placeFromSearchAroundMeFragment = null;
        ObjHolder.dealerAnnoFromSearchDealerFragment = null;
    }

    @After
    public void destroyStarted() {
        for (ActivityController<MainActivity> c : started) {
            // Takes each screen through the rest of its lifecycle before the list is cleared.
            c.pause().stop().destroy();
        }
        started.clear();
    }

    /** A registered device started from the launcher; location permission as given. */
    static ActivityController<MainActivity> start(boolean locationGranted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartTest.registerProfileAndVehicle(app);
        // Permissions are granted before any activity is built, so a screen that checks them on
        // creation already sees the grant.
        if (locationGranted) {
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, launcher).setup().get();
        // MainActivity is built from the intent SelectorActivity started, not from a fresh intent,
        // so it receives whatever that hand-off sets.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(selector).getNextStartedActivity()).setup();
        started.add(main);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The device reports a fix in Bangkok on GPS and network. */
    static void fixInBangkok() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, so the screen receives a location whichever one it
        // listens to. Time, elapsed realtime and accuracy are set to current values.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(LAT);
            l.setLongitude(LNG);
            l.setAccuracy(20);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Shadows.shadowOf(lm).simulateLocation(l);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets AsyncTasks (real HTTP) and delayed posts run until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds, each with 50 ms of real sleep for the HTTP threads plus 100 ms of
        // looper time for delayed posts, which is about 10 s of real time. The final check fails
        // with "timed out" if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.call());
    }

    static Fragment current(MainActivity main) {
        // The fragment in frameContent is the screen now shown, or null if none was added.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    @SuppressWarnings("unchecked")
    static List<Annotation> shown() throws Exception {
        // Reads the private annotations field of the shared map view, where a cluster counts as
        // one entry. If no map view exists yet, Field.get on null throws NullPointerException, and
        // waitFor does not catch it.
        Field f = PolarisMapView.class.getDeclaredField("annotations");
        f.setAccessible(true);
        return (List<Annotation>) f.get(MapViewExchanger.pMapView);
    }

    /** Every place behind the map's annotations (cluster members counted one by one). */
    static List<Annotation> places() throws Exception {
        List<Annotation> all = new ArrayList<>();
        for (Annotation a : shown()) {
            // Expands each cluster into its members so counts match the server's places at any
            // zoom; for example, 24 places may show as fewer annotations.
            all.addAll(a.isCluster() ? a.getClusteredAnnotations() : Collections.singletonList(a));
        }
        return all;
    }

    /** Taps the marker of the annotation at point, then its callout. */
    static void tapMarker(GeoPoint point) {
        PolarisMapView map = MapViewExchanger.pMapView;
        // The down and up events land 10 px above the projected point and 50 ms apart, forming a
        // single tap.
        Point p = map.getProjection().toPixels(point, null);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
        ShadowLooper.idleMainLooper();
        // Clicks every child of the map that is visible after the tap, which reaches the callout
        // without knowing its id; any other visible child is clicked too.
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getVisibility() == View.VISIBLE) {
                map.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void placesAroundTheFixShowFilterSearchAndOpenTheDetail() throws Exception {
        final MainActivity main = start(true).get();
        main.findViewById(R.id.btnMenuAroundMe).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(main) instanceof AroundMeFragmentNew);
        // The fix is sent only once AroundMeFragmentNew is the current screen.
        fixInBangkok();

        // All 24 places within 2 km (two pages from the server), clustered at zoom 15.
        waitFor(() -> places().size() == 24);
        // Fewer annotations than places shows that clustering merged some of them.
        assertTrue(shown().size() < 24);

        // Filter: untick All, tick Health.
        main.getAbsSearchButton().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(main) instanceof SearchAroundMeFragment);
        ListView types = (ListView) main.findViewById(R.id.lvTypes);
        // Positions 0 and 1 of the types list are clicked in that order. The back button in the
        // action bar's custom view then returns to the map with the filter applied.
        types.performItemClick(null, 0, 0);
        types.performItemClick(null, 1, 1);
        main.getSupportActionBar().getCustomView().findViewById(R.id.absBack).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, places().size()); // two hospitals and a pharmacy
        for (Annotation a : places()) {
            assertTrue(a.getTitle(), a.getTitle().matches(".*(Hospital|Clinic|Pharmacy)"));
        }

        // Search by name, pick the result, open its detail from the map.
        main.getAbsSearchButton().performClick();
        ShadowLooper.idleMainLooper();
        EditText box = (EditText) main.findViewById(R.id.txtPlaceSearch);
        box.setText("Square Coffee");
        // onEditorAction with IME_ACTION_SEARCH starts the search the way the keyboard's search
        // key does. The results come from a network load, hence the waitFor.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = (ListView) main.findViewById(R.id.lvPlaces);
        waitFor(() -> results.getCount() > 0);
        assertEquals(1, results.getCount());
        results.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Picking the result leaves only that place on the map.
        assertEquals(1, shown().size());
        assertEquals("Square Coffee", shown().get(0).getTitle());

        tapMarker(shown().get(0).getPoint());
        assertTrue(current(main) instanceof AroundMeDetailFragment);
        waitFor(() -> main.findViewById(R.id.rootPlaceDetail).getVisibility() == View.VISIBLE);
        assertEquals("Square Coffee", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        assertEquals("254 Siam Square Soi 3, Bangkok", ((TextView) main.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals("02-555-7011", ((TextView) main.findViewById(R.id.tvPhoneNumber)).getText().toString());
        main.findViewById(R.id.btnDirection).performClick();
        Intent directions = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions intent carries the place's own coordinates with six decimals,
        // 13.744800,100.534600, which differ from the fix at LAT, LNG.
        assertEquals("http://maps.google.com/maps?daddr=13.744800,100.534600", directions.getDataString());
    }

    @Test
    public void withoutLocationPermissionTheScreenAsksAndGoesOnOnceGranted() throws Exception {
        ActivityController<MainActivity> controller = start(false);
        MainActivity main = controller.get();
        main.findViewById(R.id.btnMenuAroundMe).performClick();
        ShadowLooper.idleMainLooper();
        // Without the grant, opening the screen must request the permission; the request is read
        // from the activity's shadow.
        String[] asked = Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        fixInBangkok();
        // A fix that arrives before the grant must load no places.
        assertEquals(0, places().size());

        // The system's permission dialog pauses the screen; the user grants; the screen resumes.
        controller.pause();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.resume();
        // A new fix is needed after resume, because the one sent before the grant loaded nothing.
        fixInBangkok();
        waitFor(() -> places().size() == 24);

        // The network drops and comes back: the next fix loads the places again, not on top of the old ones.
        for (boolean off : new boolean[] {false, true, false}) {
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, off));
            ShadowLooper.idleMainLooper();
        }
        // Two seconds of looper time let the reconnect handling and its delayed posts finish; the
        // map must still be empty until a fresh fix arrives.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, places().size());
        fixInBangkok();
        waitFor(() -> places().size() > 0);
        // Exactly 24 places, not 48, shows the reload replaced the earlier markers.
        assertEquals(24, places().size());
    }

    @Test
    public void aroundMeActivity2WithGpsOffOffersTheLocationSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GPS is disabled before the activity is built, so its creation shows the GPS settings
        // dialog. The positive button must then start ACTION_LOCATION_SOURCE_SETTINGS.
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<AroundMeActivity2> screen = Robolectric.buildActivity(AroundMeActivity2.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_gps_setting_title), Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Shadows.shadowOf(screen.get()).getNextStartedActivity().getAction());
        // This controller is not in started, so it is torn down here.
        screen.pause().stop().destroy();
    }
}
