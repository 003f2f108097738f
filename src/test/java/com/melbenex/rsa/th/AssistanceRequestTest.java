/*
 * Runs the assistance request from home through the problem choice, the map location and the
 * summary to the gateway's CreateFile, against the local server. It covers a vehicle with a policy
 * and one without. Helpers register the device for push and wait for its gateway id, launch
 * MainActivity through SelectorActivity, and drive the screen steps both cases share. Every
 * started controller goes into started and is destroyed in tearDown. setUp resets the server and
 * ObjHolder's static message state, grants location and enables GPS so the map step gets its fix.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.ProblemSummaryFragment;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.Utils;
import com.melbenex.rsa.th.vo.CreateFileLogVO;
import com.melbenex.rsa.th.vo.ProfileVO;
import com.melbenex.rsa.th.vo.VehicleVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;

/** Home's assistance button -> problem -> location -> summary -> case file on the gateway. */
@RunWith(RobolectricTestRunner.class)
public class AssistanceRequestTest {

    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        LocalServer.start();
        // Clearing the server's record lets lastCase reflect only this test's request, which the
        // refusal case's null check relies on. ObjHolder's statics are cleared for the same
        // reason.
        LocalServer.reset();
        ObjHolder.MsgLatest = null;
        ObjHolder.isRequireDelayForGetMsgFromAppServ = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Bounded by wall-clock time: it sleeps 50 ms and idles the main looper between checks until
     * the deadline, then asserts once more, so a condition met at the deadline still passes.
     */
    static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not met in " + timeoutMs + " ms", condition.getAsBoolean());
    }

    /** The push host issues a token, the app registers it with the gateway and keeps the device id. */
    static String registerDevice(Context context) throws InterruptedException {
        // Creating the service starts token handling; up to 10 s are then allowed for a non-empty
        // device id to be stored, and that id is returned.
        Robolectric.buildService(FCMMessagingService.class).create();
        waitFor(() -> !SharedPreferencesUtil.getGuid(context).isEmpty(), 10000);
        return SharedPreferencesUtil.getGuid(context);
    }

    /** Launcher -> SelectorActivity -> MainActivity, as StartTest does, destroyed in tearDown. */
    static MainActivity launch(List<ActivityController<?>> started) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes SelectorActivity through creation and resume; the intent it starts is the
        // one MainActivity is built from.
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, launcher).setup().get();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(selector).getNextStartedActivity()).setup();
        started.add(main);
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    /** Drives the screens from the problem list up to the summary's confirmation; returns the result dialog. */
    private Dialog requestBatteryHelp(MainActivity main) throws Exception {
        ListView problems = (ListView) main.findViewById(R.id.lvProblem);
        // Flat battery must be the first row. Clicking it starts the map screen for a result,
        // which is read back on the next line.
        assertEquals("Flat battery", ((TextView) problems.getChildAt(0).findViewById(R.id.tvTitle)).getText());
        problems.performItemClick(problems.getChildAt(0), 0, 0);

        // Robolectric does not run an activity that another activity starts, so
        // ProblemMapActivity2 is built by hand from the captured intent.
        Intent mapIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<ProblemMapActivity2> map = Robolectric.buildActivity(ProblemMapActivity2.class, mapIntent).setup();
        started.add(map);
        // These coordinates, 13.7563 and 100.0443, must later appear as the case's Latitude and
        // the log row's longitude.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(13.7563);
        fix.setLongitude(100.0443);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        ((TextView) map.get().findViewById(R.id.txtNote)).setText("Near the gate");
        map.get().findViewById(R.id.btnNext).performClick();
        // Next must finish the map screen. Its result is then delivered to MainActivity by hand as
        // RESULT_CANCELED with no data, and the flow must still reach the summary.
        assertTrue(map.get().isFinishing());
        shadowOf(main).receiveResult(mapIntent, android.app.Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameContent) instanceof ProblemSummaryFragment);
        ((TextView) main.findViewById(R.id.txtPhoneNumber)).setText("0812345678");
        main.findViewById(R.id.btnConfirm).performClick();
        // Confirm opens an alert whose positive button sends the request. waitFor then allows 45 s
        // for a result dialog holding a TxtMessage view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.TxtMessage) != null,
                45000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void requestForCoveredVehicleCreatesFileShownOnHome() throws Exception {
        StartTest.registerProfileAndVehicle(app); // plate 1กข 1234 has a policy in stubs/server/data
        String deviceId = registerDevice(app);
        MainActivity main = launch(started);
        // Polls until the stored problem list contains this entry, so the list shown next is the
        // downloaded one.
        RegistrationTest.waitUntil(() -> Utils.loadProblemListFromLocal(app).contains("Locked out or lost key"));
        main.findViewById(R.id.btnRoadsideAss).performClick(); // one vehicle: straight to the problems
        ShadowLooper.idleMainLooper();
        ListView problems = (ListView) main.findViewById(R.id.lvProblem);
        assertEquals("Locked out or lost key", // only the content server has it
                ((TextView) problems.getChildAt(1).findViewById(R.id.tvTitle)).getText());

        Dialog result = requestBatteryHelp(main);

        assertEquals(main.getString(R.string.appserv_res_success_full),
                ((TextView) result.findViewById(R.id.TxtMessage)).getText().toString());
        // lastCase holds the fields of the CreateFile the server received. DamageID 1 comes from
        // the chosen problem's value, and DeviceId must be the id from push registration.
        Map<String, String> sent = LocalServer.lastCase();
        assertEquals("1กข 1234", sent.get("LicencePlate"));
        assertEquals("+66812345678", sent.get("MobilePhone"));
        assertEquals("1", sent.get("DamageID"));
        assertEquals("13.7563", sent.get("Latitude"));
        assertEquals("Near the gate", sent.get("Notes"));
        assertEquals(deviceId, sent.get("DeviceId"));
        // The latest log row must carry the FileID the server issued, its status text, and the
        // fix's longitude.
        CreateFileLogVO log = new DBController().getCreateFileLogLatestRow(app);
        assertEquals(sent.get("FileID"), log.getFileId());
        assertEquals("Request received, a service provider is being assigned", log.getStatusMessage());
        assertEquals("100.0443", log.getLongitude());

        // Done leads back toward home. Five seconds of looper time plus up to 10 s of waiting let
        // home show "File ID: " followed by the issued id.
        result.findViewById(R.id.btnDone).performClick();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        TextView fileId = (TextView) main.findViewById(R.id.tvFileId);
        waitFor(() -> fileId.getText().toString().equals("File ID: " + sent.get("FileID")), 10000);
    }

    @Test
    public void requestForVehicleWithoutPolicyIsRefused() throws Exception {
        // The profile and two vehicles are written straight to the database and the registered
        // flags set, so home offers a choice of vehicle.
        ProfileVO profile = new ProfileVO();
        profile.setFirstname("Somchai");
        profile.setLastname("Jaidee");
        DBController.SaveProfile(app, profile);
        for (String plate : new String[] {"1กข 1234", "9ฮฮ 9999"}) { // the second has no policy
            VehicleVO vehicle = new VehicleVO();
            vehicle.setLicensePlate(plate);
            vehicle.setModel("Ranger");
            DBController.SaveVehicle(app, vehicle);
        }
        SharedPreferencesUtil.setIsRegisteredProfile(app, true);
        SharedPreferencesUtil.setIsRegisteredVehicle(app, true);
        MainActivity main = launch(started);
        main.findViewById(R.id.btnRoadsideAss).performClick(); // two vehicles: pick one
        ShadowLooper.idleMainLooper();
        ListView vehicles = (ListView) main.findViewById(R.id.lvVehicle);
        assertEquals("9ฮฮ 9999", ((TextView) vehicles.getChildAt(1).findViewById(R.id.tvLicensePlate)).getText());
        // Row 1 is the second plate, the one with no policy on the server.
        vehicles.performItemClick(vehicles.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();

        Dialog result = requestBatteryHelp(main);

        // The err001 text stands for error code 001. The server records no case, so lastCase is
        // null, but a log row with 001 is still written.
        assertEquals(main.getString(R.string.appserv_res_err001_full),
                ((TextView) result.findViewById(R.id.TxtMessage)).getText().toString());
        assertNull(LocalServer.lastCase());
        assertEquals("001", new DBController().getCreateFileLogLatestRow(app).getErrorCode());

        // "Contact us" leaves the user on the summary, from where the request can be sent again.
        result.findViewById(R.id.btnLeft).performClick();
        main.findViewById(R.id.btnConfirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new dialog is told apart from the first by identity, which shows a second send took
        // place even though its text is not checked.
        waitFor(() -> ShadowDialog.getLatestDialog() != result && ShadowDialog.getLatestDialog().findViewById(R.id.TxtMessage) != null,
                45000);
    }
}
