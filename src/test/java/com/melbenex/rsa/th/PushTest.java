package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.LocalServer;

/** The push token is registered with the gateway; a message push notifies and refreshes Home. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final StartTest start = new StartTest();

    @Before
    public void server() {
        LocalServer.start();
        LocalServer.reset();
    }

    @After
    public void destroy() {
        start.destroyStarted();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper while real AsyncTasks talk to the local server. */
    static void waitFor(Condition c) throws Exception {
        for (int i = 0; i < 200 && !c.holds(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(c.holds());
    }

    /** Runs the main looper for about ms while real AsyncTasks run. */
    static void settle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The push host creates the app's service: its token is registered and the device id kept. */
    static FCMMessagingService registerToken(final Context app) throws Exception {
        FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();
        waitFor(new Condition() {
            public boolean holds() {
                return !SharedPreferencesUtil.getGuid(app).isEmpty();
            }
        });
        return service;
    }

    /** A push as the host delivers it: a start intent whose extras are the notification and the data. */
    static void push(FCMMessagingService service, String body, String serviceType, String messageBody) {
        Intent intent = new Intent(service, FCMMessagingService.class);
        intent.putExtra("title", "RSA");
        intent.putExtra("body", body);
        intent.putExtra("serviceType", serviceType);
        intent.putExtra("messageBody", messageBody);
        service.onStartCommand(intent, 0, 1);
    }

    @Test
    public void tokenIsRegisteredAndMessagePushNotifiesAndRefreshesHome() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StartTest.registerProfileAndVehicle(app);
        FCMMessagingService service = registerToken(app);
        String token = SharedPreferencesUtil.getRegistrationId(app);
        assertEquals(LocalServer.deviceIdFor(token), SharedPreferencesUtil.getGuid(app));

        StartTest.startFromLauncher();
        settle(1000); // Home's own first fetch finds nothing
        final String id = LocalServer.addMessage(SharedPreferencesUtil.getGuid(app),
                "esito=OK|errorCode=000|errorDescription=Success|FileID=TH0000001|statusMessage=Provider on the way");

        push(service, "Provider on the way", "Message", "FileID=TH0000001");
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Provider on the way", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("from_notify", false));

        // Home fetches its messages 10 s after the broadcast, stores the new one and marks it read.
        ShadowLooper.idleMainLooper();
        assertFalse(LocalServer.isRead(id));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(new Condition() {
            public boolean holds() {
                return LocalServer.isRead(id);
            }
        });

        // A push with data only, no notification part, still notifies with the default text.
        Intent dataOnly = new Intent(service, FCMMessagingService.class);
        dataOnly.putExtra("serviceType", "Message");
        service.onStartCommand(dataOnly, 0, 2);
        assertEquals("You have got new message from RSA-TH",
                notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
