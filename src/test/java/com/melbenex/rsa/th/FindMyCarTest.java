package com.melbenex.rsa.th;

import static com.melbenex.rsa.th.LiveTrafficTest.moveTo;
import static com.melbenex.rsa.th.LiveTrafficTest.openFromMenu;
import static com.melbenex.rsa.th.LiveTrafficTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.map.RoutePathOverlay;
import com.melbenex.rsa.th.utilities.MapViewExchanger;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.sybevo.polaris.PolarisMapView;

import java.util.Arrays;

import com.melbenex.rsa.th.utilities.ObjHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;

/** Find my car, with its location permission: the parking point is kept; later the walking route back to it is drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindMyCarTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        MapViewExchanger.pMapView = null; // the process-wide map view, as in a fresh process
        ObjHolder.placeFromSearchLiveTrafficFragment = null;
        StartTest.registerProfileAndVehicle(RuntimeEnvironment.getApplication());
        moveTo(13.7456, 100.5340);
    }

    @After
    public void destroyStarted() {
        LiveTrafficTest.destroyAll();
    }

    /** The screen asked for the location permission: the user grants it and comes back to the screen. */
    private static void grantAskedLocation(ActivityController<MainActivity> main) {
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(main.get()).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        main.pause();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        main.resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedCarPointIsKeptAndTheWayBackIsDrawn() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            Shadows.shadowOf(lm).setLastKnownLocation(provider, null); // no fix yet
        }
        ActivityController<MainActivity> main = openFromMenu(R.id.btnMenuFindMyCar);
        grantAskedLocation(main);
        Button save = (Button) main.get().findViewById(R.id.btnSaveLocation);
        // Before the first fix there is no point to keep: nothing is saved.
        save.performClick();
        assertEquals("", SharedPreferencesUtil.getMyCarPoint(main.get()));
        assertEquals(main.get().getString(R.string.save_location), save.getText().toString());
        moveTo(13.7456, 100.5340);
        save.performClick();
        assertEquals("13745600,100534000", SharedPreferencesUtil.getMyCarPoint(main.get()));
        assertEquals(main.get().getString(R.string.reset_location), save.getText().toString());

        // Later, 1 km away, the screen is opened again and draws the way back.
        main.get().findViewById(R.id.btnMenuHome).performClick();
        ShadowLooper.idleMainLooper();
        main.get().findViewById(R.id.btnMenuFindMyCar).performClick();
        ShadowLooper.idleMainLooper();
        moveTo(13.7550, 100.5420);
        final PolarisMapView map = MapViewExchanger.pMapView;
        assertTrue(waitFor(() -> map.getOverlays().get(map.getOverlays().size() - 1) instanceof RoutePathOverlay));
        // The walking route from the directions service is drawn: its first leg runs south from
        // the user, and the map shows both ends.
        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(shot));
        Point onRoute = map.getProjection().toPixels(new GeoPoint(13752600, 100542000), null);
        Point offRoute = map.getProjection().toPixels(new GeoPoint(13752600, 100538000), null);
        assertEquals(Color.CYAN, shot.getPixel(onRoute.x, onRoute.y));
        assertTrue(shot.getPixel(offRoute.x, offRoute.y) != Color.CYAN);
        assertEquals(new GeoPoint(13750300, 100538000), map.getMapCenter());
    }
}
