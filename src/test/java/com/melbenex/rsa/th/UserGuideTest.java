/*
 * Opens the user guide from settings, pages through it and closes it. The settings row only
 * records an intent, which the test then uses to build UserGuidelineActivity; each page's title is
 * read from the page fragment the pager created. It checks eight pages, a dot indicator that
 * follows the current page, and a SharedPreferences flag that stays false until the close button
 * is pressed.
 */
package com.melbenex.rsa.th;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The user guide pages through, and closing it marks it seen. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

    @After
    public void destroy() {
        // The guide itself is not in StartTest's list; this only destroys the MainActivity that
        // started it.
        new StartTest().destroyStarted();
    }

    private static String pageTitle(UserGuidelineActivity guide, int position) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>"; a
        // page the pager has not yet created has no fragment, and this throws
        // NullPointerException.
        String tag = "android:switcher:" + R.id.pagerUserGuideline + ":" + position;
        return ((TextView) guide.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void pagesPageThroughAndClosingMarksTheGuideSeen() throws Exception {
        HandOverTest.registerWithVehicle(RuntimeEnvironment.getApplication());
        MainActivity main = StartTest.startFromLauncher();
        RegistrationTest.tap(main, R.id.btnMenuSettings);
        // The label comes from the string resource, so the row is found in whichever language is
        // active.
        RegistrationTest.tapRow(main, R.id.lvSetting, R.id.tvSetting, main.getString(R.string.user_guideline));
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        ActivityController<UserGuidelineActivity> controller = Robolectric.buildActivity(UserGuidelineActivity.class, next).setup();
        UserGuidelineActivity guide = controller.get();

        ViewPager pager = (ViewPager) guide.findViewById(R.id.pagerUserGuideline);
        android.view.ViewGroup dots = (android.view.ViewGroup) guide.findViewById(R.id.indicatorUserGuideline);
        // One dot per page, so the guide has eight pages.
        assertEquals(8, dots.getChildCount());
        assertEquals(guide.getString(R.string.wGeneralGuideHeader1), pageTitle(guide, 0));
        pager.setCurrentItem(1);
        // Idling lets the page-change handling and the creation of the new page fragment run
        // before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(guide.getString(R.string.wGeneralGuideHeader2), pageTitle(guide, 1));
        assertTrue(dots.getChildAt(1).isSelected());
        pager.setCurrentItem(7);
        ShadowLooper.idleMainLooper();
        assertEquals(guide.getString(R.string.wGeneralGuideHeader8), pageTitle(guide, 7));
        assertTrue(dots.getChildAt(7).isSelected());
        // Reaching the last page does not set the flag; only closing does.
        assertFalse(SharedPreferencesUtil.getIsOpenedUserGuideline(guide));

        guide.findViewById(R.id.btnCloseUserGuideline).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(SharedPreferencesUtil.getIsOpenedUserGuideline(guide));
        // This controller was built here, not by startFromLauncher, so it is torn down here.
        controller.pause().stop().destroy();
    }
}
