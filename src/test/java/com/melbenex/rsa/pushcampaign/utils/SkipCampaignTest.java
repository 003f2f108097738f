/*
 * Checks SkipCampaign's stored show-again time by reading the same SharedPreferences file it
 * writes. With nothing saved there is no skip, and saving seven days ahead turns the skip on. A
 * past time or an unparseable string turns it off again.
 */
package com.melbenex.rsa.pushcampaign.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "Skip for a while": campaigns stay hidden until the saved time, and only until then. */
@RunWith(RobolectricTestRunner.class)
public class SkipCampaignTest {

    @Test
    public void campaignsAreSkippedUntilTheSavedTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(SkipCampaign.PRE_SKIP_CAMPAIGN, Context.MODE_PRIVATE);
        assertFalse(SkipCampaign.isCustomerSkipCampaign(context)); // nothing saved

        // The two calendars are taken before and after the save call, so the parsed stored time is
        // bounded on both sides even if the clock moves during the call.
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.DAY_OF_MONTH, 7);
        SkipCampaign.saveTimeForShowCampaignAgain(context, 7);
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.DAY_OF_MONTH, 7);
        long saved = DateTimeUtils.convertToDate(prefs.getString(SkipCampaign.PRE_TIME_FOR_SHOW_AGAIN, null)).getTime();
        // Saved to the second: a week from the save, however long the save took.
        assertTrue(saved > earliest.getTimeInMillis() - 1000 && saved <= latest.getTimeInMillis());
        assertTrue(SkipCampaign.isCustomerSkipCampaign(context));

        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        // Writes a time one minute in the past in the same DateTimeUtils.sdf format. commit writes
        // synchronously, so the next read already sees it.
        prefs.edit().putString(SkipCampaign.PRE_TIME_FOR_SHOW_AGAIN, DateTimeUtils.sdf.format(past.getTime())).commit();
        assertFalse(SkipCampaign.isCustomerSkipCampaign(context));
        // A string the date format cannot parse must also count as no skip, not as an exception.
        prefs.edit().putString(SkipCampaign.PRE_TIME_FOR_SHOW_AGAIN, "next week").commit();
        assertFalse(SkipCampaign.isCustomerSkipCampaign(context));
    }
}
