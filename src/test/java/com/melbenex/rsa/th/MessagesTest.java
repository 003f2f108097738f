/*
 * Checks that unread gateway messages for a registered device reach Home, are marked read on the
 * local server, and open in a detail fragment. Both messages are queued before launch. The banner
 * is expected to show the later message's file id, and the detail its file id and status text.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.MessageDetailFragment;
import com.melbenex.rsa.th.utilities.ObjHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;

/** Unread gateway messages show on Home, the detail opens, the gateway marks them read. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * A per-instance field; JUnit makes a new instance for every test, so tearDown does not need
     * to clear it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        LocalServer.start();
        LocalServer.reset();
        // Both static fields outlive a test, so each one is set back to its starting value before
        // launch.
        ObjHolder.MsgLatest = null;
        ObjHolder.isRequireDelayForGetMsgFromAppServ = false;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void unreadMessagesShowOnHomeOpenAndAreMarkedRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartTest.registerProfileAndVehicle(app);
        String deviceId = AssistanceRequestTest.registerDevice(app);
        // The body is pipe-separated key=value pairs; the two messages differ in FileID, status
        // and eventId.
        String older = LocalServer.addMessage(deviceId,
                "esito=OK|errorCode=000|errorDescription=Success|FileID=TH0000011|statusMessage=Assigned|eventId=1");
        String newer = LocalServer.addMessage(deviceId,
                "esito=OK|errorCode=000|errorDescription=Success|FileID=TH0000012|statusMessage=On the way|eventId=2");

        MainActivity main = AssistanceRequestTest.launch(started);

        View msgControl = main.findViewById(R.id.msg_control);
        TextView homeFileId = (TextView) msgControl.findViewById(R.id.tvFileId);
        // Home prefixes the file id with "File ID: ", while the detail view below shows it bare.
        AssistanceRequestTest.waitFor(() -> homeFileId.getText().toString().equals("File ID: TH0000012"), 10000);
        assertEquals(View.VISIBLE, msgControl.getVisibility());
        // Both messages end up read, not only the one on show.
        AssistanceRequestTest.waitFor(() -> LocalServer.isRead(older) && LocalServer.isRead(newer), 10000);

        msgControl.performClick();
        ShadowLooper.idleMainLooper();
        View detail = main.getSupportFragmentManager().findFragmentByTag(MessageDetailFragment.TAG).getView();
        assertEquals("TH0000012", ((TextView) detail.findViewById(R.id.tvFileId)).getText().toString());
        // The description is the app's own success string, not the server's errorDescription text.
        assertEquals(main.getString(R.string.appserv_res_success_full),
                ((TextView) detail.findViewById(R.id.tvDesc)).getText().toString());
    }
}
