/*
 * Tests the dealer screens by reusing the AroundMeTest fixture for setup, teardown and its static
 * map and polling helpers. The test opens the dealer map from the menu, fixes the location in
 * Bangkok and waits for seven dealers. It narrows the search list by province and then by name,
 * picks the one left, and checks that the shared map is centred on it. It then taps that dealer's
 * marker, checks the detail fields and calls the first number twice. The first call only asks for
 * the call permission; the second, after the grant, starts the dial intent.
 */
package com.melbenex.rsa.th;

import static com.melbenex.rsa.th.AroundMeTest.current;
import static com.melbenex.rsa.th.AroundMeTest.places;
import static com.melbenex.rsa.th.AroundMeTest.shown;
import static com.melbenex.rsa.th.AroundMeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.DealerDetailFragment;
import com.melbenex.rsa.th.fragment.DealerFragment;
import com.melbenex.rsa.th.fragment.SearchDealerFragment;
import com.melbenex.rsa.th.utilities.MapViewExchanger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Dealers, from the app's start against the local server. */
@RunWith(RobolectricTestRunner.class)
public class DealerTest {

    /**
     * Setup and teardown are delegated to an AroundMeTest instance, so both test classes start and
     * end in the same state.
     */
    private final AroundMeTest base = new AroundMeTest();

    @Before
    public void fresh() {
        base.fresh();
    }

    @After
    public void destroyStarted() {
        base.destroyStarted();
    }

    /**
     * Clicks the call button, picks the first entry in the number list that the latest dialog
     * shows, and idles after each step so the posted work runs. It is called twice: once without
     * the permission and once after it is granted.
     */
    private static void callFirstNumber(MainActivity main) {
        main.findViewById(R.id.btnCall).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(numbers).clickOnItem(0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dealersShowSearchNarrowsAndTheDetailCallsAfterThePermission() throws Exception {
        final MainActivity main = AroundMeTest.start(true).get();
        main.findViewById(R.id.btnMenuDealer).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(main) instanceof DealerFragment);
        AroundMeTest.fixInBangkok();
        // The seven places come from the server in the background, so the count is polled.
        waitFor(() -> places().size() == 7);

        // Search by province, then by name.
        main.getAbsSearchButton().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(current(main) instanceof SearchDealerFragment);
        final ListView list = (ListView) main.findViewById(R.id.lvDealer);
        assertEquals(7, list.getCount());
        EditText box = (EditText) main.findViewById(R.id.txtDealerFilter);
        box.setText("bangkok");
        // The count is polled with waitFor instead of read right after setText: "bangkok" leaves 3
        // of the 7, and "Rama IV" leaves 1.
        waitFor(() -> list.getCount() == 3);
        box.setText("Rama IV");
        waitFor(() -> list.getCount() == 1);
        // A null view is enough for position 0, the one remaining dealer.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(current(main) instanceof DealerFragment);
        // The GeoPoint takes microdegrees: 13722400 and 100553000 are 13.7224° and 100.553°.
        GeoPoint rama4 = new GeoPoint(13722400, 100553000);
        // pMapView is the map view shared across the process, so selecting from the list moves
        // that same map.
        assertEquals(rama4, MapViewExchanger.pMapView.getMapCenter());

        // Its detail, and a call once the permission is granted.
        AroundMeTest.tapMarker(rama4);
        assertTrue(current(main) instanceof DealerDetailFragment);
        assertEquals("Rama IV Service Centre", ((TextView) main.findViewById(R.id.tvCompanyName)).getText().toString());
        assertEquals("99 Rama IV Rd, Khlong Toei", ((TextView) main.findViewById(R.id.tvAddress)).getText().toString());
        // Both numbers show in one comma-separated field; item 0 of the call dialog is the first
        // one, 02-555-1000.
        assertEquals("02-555-1000,02-555-1002", ((TextView) main.findViewById(R.id.tvPhoneNumber)).getText().toString());
        callFirstNumber(main);
        // Without the permission, the first call only records a request for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant, the same steps start the call instead of asking again.
        callFirstNumber(main);
        Intent call = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02-555-1000", call.getDataString());
    }
}
