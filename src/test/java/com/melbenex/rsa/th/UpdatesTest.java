/*
 * Checks the updates screen against the stub server. Opening it from the bottom menu fetches
 * entries into SQLite and lists them; refresh fetches again after the table is emptied; tapping a
 * row opens the detail fragment with the same title and its content page. The table holds three
 * entries while the list shows two, so entries are filtered between storage and display, and the
 * newer one is listed first.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbenex.rsa.th.db.DBController;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.HondaUpdateDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LocalServer;

/** Updates from the bottom menu, kept in SQLite, refreshed, opened in detail. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    /**
     * Used only to call destroyStarted after the test; the list it clears is static.
     */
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

    /**
     * Counts through the adapter rather than laid-out children, so it works before the list has
     * been measured.
     */
    static void waitForRows(final ListView list, final int n) throws Exception {
        PushTest.waitFor(new PushTest.Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() == n;
            }
        });
    }

    @Test
    public void updatesComeFromTheCampaignServiceAndOpenInDetail() throws Exception {
        StartTest.registerProfileAndVehicle(RuntimeEnvironment.getApplication());
        final MainActivity main = StartTest.startFromLauncher();
        main.findViewById(R.id.btnMenuUpdate).performClick();
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) main.findViewById(R.id.lvHondaUpdate);
        waitForRows(list, 2); // published and current: 101, 102 (103 ended in 2020, 104 is a draft)
        // The table keeps three entries even though only two are listed.
        assertEquals(3, new DBController().GetAllHondaUpdates(main).size());

        // Refresh fetches the list again into the emptied table.
        new DBController().deleteHondaUpdateAll(main);
        main.getAbsRefreshButton().performClick();
        // Waits for the table first, then the list, since the list is refreshed from what was
        // stored.
        PushTest.waitFor(new PushTest.Condition() {
            public boolean holds() throws Exception {
                return new DBController().GetAllHondaUpdates(main).size() == 3;
            }
        });
        waitForRows(list, 2);

        // A ListView only creates child views when laid out, so without measuring and laying out
        // at 480x800 getChildAt(1) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(1);
        String title = ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
        assertEquals("Free 30-point service check", title); // newest first: 102, 101
        // Passing the row, its position and its id calls the item click listener as a tap on that
        // row would.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        ShadowLooper.idleMainLooper();

        Fragment detail = main.getSupportFragmentManager().findFragmentByTag(HondaUpdateDetailFragment.TAG);
        assertTrue(detail instanceof HondaUpdateDetailFragment);
        View view = detail.getView();
        assertEquals(title, ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        String url = Shadows.shadowOf((android.webkit.WebView) view.findViewById(R.id.webHondaUpdate)).getLastLoadedUrl();
        // Row 1 is entry 101, so the detail loads that entry's content page.
        assertEquals("http://webservice.roadside-portal.example/content/update-101.html", url);
    }
}
