/*
 * Drives the call-centre screen end to end in Robolectric against the local stub server. The test
 * registers a profile and vehicle, launches MainActivity and waits until the server's call-centre
 * list is stored locally. It then opens the menu entry, passes the started PermissionActivity to
 * grantThrough, checks the list rows, confirms the dialog and checks the dial intent. Controllers
 * launched through ProviderTrackingTest.launch go into the shared started list, which tearDown
 * shuts down after each test.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;

/** The call-centre list, the call permission, the call. */
@RunWith(RobolectricTestRunner.class)
public class CallCenterTest {

    /**
     * Filled by the launch helper the test passes it to; tearDown walks it, so every activity
     * added here is shut down after each test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LocalServer.start();
        // Called after start in every setUp, so each test sees the server in its reset state and
        // not data left from an earlier test.
        LocalServer.reset();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Steps run in lifecycle order, pause then stop then destroy, so the activity's
            // teardown callbacks fire as on a device.
            c.pause().stop().destroy();
        }
    }

    /** Runs the PermissionActivity a screen started: it asks for the permission, the user grants it. */
    static void grantThrough(Intent asked, int requestCode, String... permissions) {
        // Fails at once if the screen started something other than the permission screen, instead
        // of failing later on a null request.
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, asked).setup().get();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(screen).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        Shadows.shadowOf(screen).getNextStartedActivity(); // the system's permission dialog
        // Arrays are compared through Arrays.toString because assertEquals on two arrays compares
        // references, not contents.
        assertEquals(Arrays.toString(permissions), Arrays.toString(request.requestedPermissions));
        // The grant is recorded before the result is delivered, so a permission check made while
        // handling the result sees it granted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length]; // all PERMISSION_GRANTED (0)
        // The result is handed to the screen directly; with one permission, granted is a
        // one-element array holding 0.
        screen.onRequestPermissionsResult(requestCode, permissions, granted);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listFromTheServerAsksForThePermissionThenDials() throws Exception {
        StartTest.registerProfileAndVehicle(app);
        MainActivity main = ProviderTrackingTest.launch(started);
        // Opening the screen before this would show an empty or stale list, because the list is
        // read from local storage after the server fetch.
        ProviderTrackingTest.waitFor(() -> Utils.loadCallCenterListFromLocal(app).contains("Police Emergency"));

        main.findViewById(R.id.btnMenuCallCenter).performClick();
        // Runs the posted main-thread work, so the start of the permission screen is recorded
        // before it is read.
        ShadowLooper.idleMainLooper();
        grantThrough(Shadows.shadowOf(main).getNextStartedActivity(), ConstantsUtil.REQUEST_CALL_PERMISSION,
                Manifest.permission.CALL_PHONE);

        ListView list = (ListView) main.findViewById(R.id.lvCallCenter);
        // The stub server's list has five entries; row 2 is the one checked and called below.
        assertEquals(5, list.getCount());
        TextView name = (TextView) list.getChildAt(2).findViewById(R.id.tvContactName);
        assertEquals("Police Emergency", name.getText().toString());
        assertEquals("191", ((TextView) list.getChildAt(2).findViewById(R.id.tvPhoneNumber)).getText().toString());

        // Position 2 and id 2 both point at the Police Emergency row.
        list.performItemClick(list.getChildAt(2), 2, 2);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work queued by the positive button run, so the call intent is recorded
        // before it is read.
        ShadowLooper.idleMainLooper();
        Intent call = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: URI is built from the row's number, "191".
        assertEquals("tel:191", call.getDataString());
    }
}
