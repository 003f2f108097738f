/*
 * Puts SearchAroundMeFragment into a bare MainActivity and clicks rows of the place-type list,
 * checking both each row item's selected flag and the filter saved in SharedPreferences. Row 0 is
 * All: unticking it clears every row and saves an empty filter, ticking it saves "all". Each other
 * ticked row adds its value followed by a comma; ticking all eleven other rows also ticks All, and
 * unticking any of them unticks it.
 */
package com.melbenex.rsa.th.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.melbenex.rsa.th.MainActivity;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.vo.TypesOfPlaceVO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The place-type filter the around-me map reads: rows ticked on the search screen -> saved filter. */
@RunWith(RobolectricTestRunner.class)
public class SearchAroundMeFragmentTest {

    private ActivityController<MainActivity> main;

    @After
    public void destroy() {
        main.pause().stop().destroy();
    }

    private static boolean ticked(ListView rows, int i) {
        // Reads the selected state from the row's data item, not from its view.
        return ((TypesOfPlaceVO) rows.getItemAtPosition(i)).isSelected();
    }

    @Test
    public void tickedRowsBecomeTheFilterAndAllFollowsThem() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity act = main.get();
        // commitNow adds the fragment at once, so its list can be found on the next line.
        act.getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, new SearchAroundMeFragment()).commitNow();
        ListView rows = (ListView) act.findViewById(R.id.lvTypes);
        Context c = act;
        assertEquals("all", SharedPreferencesUtil.getTypeFilter(c));
        assertEquals(12, rows.getCount());

        // A null view is enough here; the click handling uses the position.
        rows.performItemClick(null, 0, 0); // untick All: every row off, nothing shown
        assertEquals("", SharedPreferencesUtil.getTypeFilter(c));
        for (int i = 0; i < 12; i++) {
            assertFalse(ticked(rows, i));
        }

        rows.performItemClick(null, 1, 1); // Health
        rows.performItemClick(null, 2, 2); // Food
        // Values appear in click order, each followed by a comma: Health then Food gives
        // "<health>,<food>,".
        assertEquals(c.getString(R.string.poi_value_health) + "," + c.getString(R.string.poi_value_food) + ",",
                SharedPreferencesUtil.getTypeFilter(c));
        // Each type also has its own flag, set next to the filter string.
        assertTrue(SharedPreferencesUtil.getTypeFoodSelected(c));
        assertFalse(SharedPreferencesUtil.getTypeShoppingSelected(c));

        for (int i = 3; i < 12; i++) { // the rest: All is ticked with them
            rows.performItemClick(null, i, i);
        }
        assertTrue(ticked(rows, 0));
        assertTrue(SharedPreferencesUtil.getTypeAllSelected(c));
        rows.performItemClick(null, 11, 11); // one off again: All goes off
        assertFalse(ticked(rows, 0));
        assertFalse(SharedPreferencesUtil.getTypeAllSelected(c));
        // Unticking row 11 removes the "other" value from the filter.
        assertFalse(SharedPreferencesUtil.getTypeFilter(c).contains(c.getString(R.string.poi_value_other)));

        rows.performItemClick(null, 0, 0); // tick All: every type
        assertEquals("all", SharedPreferencesUtil.getTypeFilter(c));
        assertTrue(ticked(rows, 11));
        // Runs any posted work before the activity is torn down.
        ShadowLooper.idleMainLooper();
    }
}
