/*
 * Exercises campaign pushes through FCMMessagingService, using PushTest helpers to register the
 * token and deliver messages. The first test checks the notification, the dropped repeat, the
 * MainActivity opened from the notification's saved intent, the campaign pager's page, skipping,
 * and the customer data sent to the server. The second test reads the campaign index that each
 * push stores in the notification's intent. opened holds the MainActivity controller, and destroy
 * shuts it down along with start's activities after each test.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.melbenex.rsa.pushcampaign.RsaPushCampaign;
import com.melbenex.rsa.pushcampaign.utils.SkipCampaign;
import com.melbenex.rsa.th.ford.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.LocalServer;

/** A campaign push opens the campaign pager at its campaign; skip hides campaigns. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    /**
     * Kept only so destroy can call destroyStarted on it after each test.
     */
    private final StartTest start = new StartTest();
    /**
     * Stays null in the index test, which opens no activity; destroy skips it then.
     */
    private ActivityController<MainActivity> opened;

    @Before
    public void server() {
        LocalServer.start();
        LocalServer.reset();
    }

    @After
    public void destroy() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        start.destroyStarted();
    }

    private static Fragment pager(MainActivity main) {
        // Returns null while the pager dialog is not added, or after it has been removed, and the
        // later asserts depend on that.
        return main.getSupportFragmentManager().findFragmentByTag(RsaPushCampaign.CampaignPagerDialog.TAG);
    }

    @Test
    public void campaignPushOpensThePagerAtItsCampaignAndSkipHidesCampaigns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartTest.registerProfileAndVehicle(app);
        FCMMessagingService service = PushTest.registerToken(app);
        StartTest.startFromLauncher();

        // The body "title=Booking|description=2" asks for campaign 2.
        PushTest.push(service, "New service offer", "PushCampaign", "title=Booking|description=2");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = Shadows.shadowOf(nm);
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("New service offer", n.extras.getString(Notification.EXTRA_TEXT));
        // The same push again within two seconds is dropped.
        nm.cancelAll();
        PushTest.push(service, "New service offer", "PushCampaign", "title=Booking|description=2");
        // All notifications were cancelled just before, so a count of 0 shows the repeat posted
        // nothing.
        assertEquals(0, notifications.size());

        // Opening it: Authenticate, GetCampaignList, the pager on campaign 2 (live: 1, 2).
        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        // Built from the notification's saved intent, so MainActivity starts exactly as a tap
        // would start it.
        opened = Robolectric.buildActivity(MainActivity.class, tap).setup();
        final MainActivity main = opened.get();
        // The pager shows up only after the server calls finish, so the test polls until the
        // fragment exists and has a view.
        PushTest.waitFor(new PushTest.Condition() {
            public boolean holds() {
                return pager(main) != null && pager(main).getView() != null;
            }
        });
        // Lets posted layout work settle before the pager is read.
        ShadowLooper.idleMainLooper();
        ViewPager viewPager = (ViewPager) pager(main).getView().findViewById(R.id.campaignPager);
        assertEquals(2, viewPager.getAdapter().getCount());
        // Campaign 2 is the second of the two live campaigns, so the pager sits at position 1.
        assertEquals(1, viewPager.getCurrentItem());
        // instantiateItem hands back the fragment the adapter already made for position 1, not a
        // new page.
        Fragment page = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 1); // the page shown
        WebView web = (WebView) page.getView().findViewById(R.id.webCampaign);
        assertEquals("https://backend.example/content/campaign-2.html", Shadows.shadowOf(web).getLastLoadedUrl());

        // "Skip for a while" closes the pager and hides campaigns until the saved time.
        page.getView().findViewById(R.id.btnSkipCampaign).performClick();
        // The removal of the pager fragment is queued on the main looper, so it runs here before
        // the null check.
        ShadowLooper.idleMainLooper();
        assertNull(pager(main));
        assertTrue(SkipCampaign.isCustomerSkipCampaign(main));
        // A new request to show campaign 2 while the skip is active is made on purpose; after a
        // second of settling the pager must still be absent.
        RsaPushCampaign.showCampaigns(main, 2);
        PushTest.settle(1000);
        assertNull(pager(main));

        // SaveCustomerData goes out with the token Authenticate gave (the server refuses it otherwise).
        RsaPushCampaign.addCustomerData("Ford", "Ranger", "Y", "White", "s@example.com", "Somchai", "Jaidee",
                "1กข 1234", "0812345678", "2020", "10", "ABCDEFGHJKL123456", null);
        // The customer data goes out in the background, so the test polls the stub server until it
        // has received a body.
        PushTest.waitFor(new PushTest.Condition() {
            public boolean holds() {
                return LocalServer.lastCustomerData() != null;
            }
        });
        // Checks that the Thai plate reaches the server unchanged.
        assertEquals("1กข 1234", LocalServer.lastCustomerData().get("LicensePlate"));
    }

    /** The campaign index a push carries: the number after "description=" in messageBody, else 0. */
    @Test
    public void campaignIndexIsTheNumberAfterDescription() {
        // A bare created service is enough here, because indexOf reads only the notification that
        // a push posts.
        FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();
        // Walks the parsing rules: 12 is read whole, the first of two descriptions wins (3), and a
        // non-number or a missing key both give 0.
        assertEquals(12, indexOf(service, "title=Tyres|description=12"));
        assertEquals(3, indexOf(service, "description=3|description=4"));
        assertEquals(0, indexOf(service, "title=Tyres|description=soon"));
        assertEquals(0, indexOf(service, "title=Tyres"));
    }

    private static int indexOf(FCMMessagingService service, String messageBody) {
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first leaves the new notification as the only one, so get(0) is the one this
        // push posted.
        nm.cancelAll();
        PushTest.push(service, "Offer " + messageBody, "PushCampaign", messageBody);
        Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        // The default of -1 tells a missing extra apart from a parsed 0.
        return Shadows.shadowOf(n.contentIntent).getSavedIntent().getIntExtra(FCMMessagingService.EXTRA_KEY_PUSH_CAMPAIGN_INDEX, -1);
    }
}
