/*
 * Exercises case tracking against the local gateway stub. A case file is created the way an
 * assistance request leaves it, and Home's banner shows the assigned provider. The tracking map
 * places the incident and provider pins and reacts to the gateway's reply codes. The shared state
 * is static: the job held in ObjHolder and the AsyncTask serial queue, both settled before each
 * test so work left by earlier screens cannot leak in. The map polls when it gets its push
 * broadcast, and waits move the paused clock forward so frames and delayed posts run.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.ConstantsUtil;
import com.melbenex.rsa.th.utilities.MDCServConnector;
import com.melbenex.rsa.th.utilities.ObjHolder;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.WSConnector;
import com.melbenex.rsa.th.vo.CreateFileLogVO;
import com.melbenex.rsa.th.vo.CreateFileRequestVO;
import com.melbenex.rsa.th.vo.CreateFileResponseVO;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.LocalServer;

/** A case file's provider on Home's banner and on the tracking map. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTrackingTest {

    private final List<ActivityController<?>> started = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void letGoOfHeldJob() {
        ObjHolder.MsgLatest = ObjHolder.MDCMsgLatest = null; // the job Home holds
        ObjHolder.MDCProviderLatest = null;
    }

    /**
     * Waits until the AsyncTasks queued before now (earlier tests' screens included) have ended, so that
     * none of them changes the held job or creates a case from here on.
     */
    static void endEarlierTasks() throws Exception {
        // A no-op task put at the back of the serial queue can run only after every task queued
        // ahead of it.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        // Throws TimeoutException if the queue has not drained within 30 s.
        last.get(30, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() throws Exception {
        // The queue is drained before the held job is cleared, so a late task cannot set the job
        // again afterwards.
        endEarlierTasks();
        letGoOfHeldJob();
        LocalServer.start();
        LocalServer.reset();
        ShadowChoreographer.setPaused(true); // Home's radar pulse runs on frames: they follow the clock
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    /** Polls (advancing the clock 50 ms a round, as animations need) until the condition holds, 10 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The sleep gives real network threads wall time, and idleFor moves the paused clock so
        // that frames and delayed posts fall due.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more after the loop, so the assertion also covers a condition that became
        // true in the last round.
        assertTrue("timed out", condition.call());
    }

    /** Launcher -> SelectorActivity -> MainActivity, as StartTest does, destroyed in tearDown. */
    static MainActivity launch(List<ActivityController<?>> started) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class, launcher).setup().get();
        // The MainActivity is built from the intent the selector started, so it gets the same
        // extras a real launch passes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(selector).getNextStartedActivity()).setup();
        started.add(main);
        return main.get();
    }

    /** A registered profile and vehicle, and the device id the gateway gave the push token. */
    private void registerDevice() throws Exception {
        StartTest.registerProfileAndVehicle(app);
        // Creating the push service starts token registration; the device id lands in preferences
        // when the gateway replies.
        Robolectric.buildService(FCMMessagingService.class).create();
        waitFor(() -> !SharedPreferencesUtil.getGuid(app).isEmpty());
    }

    /** The case file as an assistance request leaves it: created on the gateway, its point kept in the create-file log. */
    private String createCaseFile(double lat, double lng) throws Exception {
        CreateFileRequestVO req = new CreateFileRequestVO();
        req.setProfile(new DBController().getProfile(app));
        req.setVehicle(new DBController().getVehicleFirstRow(app));
        req.setLatitude(String.valueOf(lat));
        req.setLongitude(String.valueOf(lng));
        req.setDeviceId(SharedPreferencesUtil.getGuid(app));
        // A direct gateway call, made on the test thread.
        CreateFileResponseVO res = WSConnector.CreateFile(req);
        CreateFileLogVO log = new CreateFileLogVO();
        log.setFileId(res.getFileId());
        log.setLatitude(req.getLatitude());
        log.setLongitude(req.getLongitude());
        // The log keeps the same coordinate strings that were sent to the gateway, and the
        // incident pin is later checked against them.
        new DBController().SaveCreateFileLog(app, log, true);
        return res.getFileId();
    }

    private static LatLng pin(MDCMapActivity2 map, String field) throws Exception {
        // The marker is read from a private field by name; renaming that field in MDCMapActivity2
        // makes this throw NoSuchFieldException.
        Field f = MDCMapActivity2.class.getDeclaredField(field);
        f.setAccessible(true);
        return ((Marker) f.get(map)).getPosition();
    }

    private static float metres(LatLng a, LatLng b) {
        float[] d = new float[1];
        // distanceBetween writes the distance in metres into d[0].
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
        return d[0];
    }

    @Test
    public void homeBannerOpensTheMapWhereTheProviderMovesTowardsTheIncident() throws Exception {
        registerDevice();
        createCaseFile(13.7563, 100.502);
        MainActivity main = launch(started);

        TextView banner = (TextView) main.findViewById(R.id.txtMDCBrandnerMsg);
        waitFor(() -> banner.getText().length() > 0);
        assertEquals("Somchai Jaidee is on the way. Arrival in about 8 min.", banner.getText().toString());

        main.findViewById(R.id.frameMDCBrandner).performClick();
        ActivityController<MDCMapActivity2> controller = Robolectric.buildActivity(MDCMapActivity2.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        started.add(controller);
        MDCMapActivity2 map = controller.get();
        // The map started the location permission screen; grantThrough answers it with both
        // permissions, and pausing and resuming the map lets it see the grant.
        CallCenterTest.grantThrough(Shadows.shadowOf(map).getNextStartedActivity(), ConstantsUtil.REQUEST_LOCATION_PERMISSION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        controller.pause().resume();

        waitFor(() -> ((TextView) map.findViewById(R.id.tvProviderName)).getText().length() > 0);
        assertEquals("Somchai Jaidee", ((TextView) map.findViewById(R.id.tvProviderName)).getText().toString());
        assertEquals("Bangkok Rescue Towing", ((TextView) map.findViewById(R.id.tvCompany)).getText().toString());
        // The incident pin sits exactly at the coordinates that createCaseFile sent and logged.
        assertEquals(new LatLng(13.7563, 100.502), pin(map, "markerPinIncident"));
        LatLng incident = pin(map, "markerPinIncident"), first = pin(map, "markerPinProvider");

        map.sendBroadcast(new Intent(MDCMapActivity2.BROADCAST_PUSH_MESSAGE_ACTION)); // a push polls at once
        // The first position is kept so the move can be detected; LatLng equality compares
        // latitude and longitude.
        waitFor(() -> !pin(map, "markerPinProvider").equals(first));
        LatLng next = pin(map, "markerPinProvider");
        // Between the two polls, the distance to the incident must drop by 1000 m, within 5 m.
        assertEquals(1000, metres(first, incident) - metres(next, incident), 5); // 1 km nearer
    }

    /** Holds a new case's messages and provider as Home leaves them, opens the map and polls once. */
    private ActivityController<MDCMapActivity2> trackNewCase(String endCode, String messageId, String providerId)
            throws Exception {
        endEarlierTasks();
        // The case is created inside this helper, so each round gets a new file id on the gateway.
        String fileId = createCaseFile(13.7563, 100.502), guid = SharedPreferencesUtil.getGuid(app);
        // get(0) takes the first unread entry of each list and throws if that list is empty.
        ObjHolder.MsgLatest = WSConnector.GetMessageDetail(guid, WSConnector.GetUnreadMessageList(guid).get(0).getMessageid());
        ObjHolder.MDCMsgLatest = WSConnector.GetMessageDetail(guid, WSConnector.GetUnreadMDCMessageList(guid).get(0).getMessageid());
        // The provider is fetched before the job is ended below, so the held provider is still the
        // one from the running job.
        ObjHolder.MDCProviderLatest = new MDCServConnector(app).getProvider(guid, ObjHolder.MDCMsgLatest.getMessageid(),
                ObjHolder.MDCMsgLatest.getProviderId());
        if (endCode != null) {
            LocalServer.endJob(fileId, endCode);
        }
        // Overriding the message id or the provider id makes the held job disagree with the
        // gateway; the test uses this to draw the unknown-message and replaced-provider replies.
        if (messageId != null) {
            ObjHolder.MDCMsgLatest.setMessageid(messageId);
        }
        if (providerId != null) {
            ObjHolder.MDCMsgLatest.setProviderId(providerId);
        }
        ActivityController<MDCMapActivity2> map = Robolectric.buildActivity(MDCMapActivity2.class).setup();
        map.get().sendBroadcast(new Intent(MDCMapActivity2.BROADCAST_PUSH_MESSAGE_ACTION));
        return map;
    }

    @Test
    public void mapFollowsTheReplyCodes() throws Exception {
        registerDevice();
        // Granted on the application directly here, whereas the first test answers the permission
        // screen.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // E505 for a towing provider (serviceType 3): the towing-completed dialog, the job let go.
        ActivityController<MDCMapActivity2> map = trackNewCase("E505", null, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnDone) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertNull(ObjHolder.MDCProviderLatest);
        done.findViewById(R.id.btnDone).performClick();
        // The done button finishes the map. These controllers are not in started, so each one is
        // destroyed by hand before the next round.
        assertTrue(map.get().isFinishing());
        map.pause().stop().destroy();

        // E502: the provider was replaced; the new one is fetched and tracked.
        map = trackNewCase(null, null, "P-99");
        TextView name = (TextView) map.get().findViewById(R.id.tvProviderName);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Anan Suksan", name.getText().toString());
        // The held message now carries the provider id the gateway gave, in place of the P-99 that
        // trackNewCase put there.
        assertEquals("P-21", ObjHolder.MDCMsgLatest.getProviderId());
        map.pause().stop().destroy();

        // E504 (cancelled) and E501 (unknown message) close the map; E504 also lets the job go.
        map = trackNewCase("E504", null, null);
        // map.get() is evaluated once, when the method reference is made, so the reference stays
        // bound to this round's activity. Because map is reassigned, a lambda could not capture
        // it.
        waitFor(map.get()::isFinishing);
        assertNull(ObjHolder.MDCMsgLatest);
        map.pause().stop().destroy();
        map = trackNewCase(null, "M-9999", null);
        waitFor(map.get()::isFinishing);
        // An unknown message closes the map but, unlike E504, leaves the held message in place.
        assertNotNull(ObjHolder.MDCMsgLatest);
        map.pause().stop().destroy();
    }
}
