/*
 * Remembers, in private shared preferences, a moment until which campaigns stay hidden.
 * saveTimeForShowCampaignAgain stores now plus a number of days as text, and
 * isCustomerSkipCampaign reads that text back and compares it with the current time.
 */
package com.melbenex.rsa.pushcampaign.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SkipCampaign {

    public static final String PRE_SKIP_CAMPAIGN = "PRE_SKIP_CAMPAIGN";
    public static final String PRE_TIME_FOR_SHOW_AGAIN = "PRE_TIME_FOR_SHOW_AGAIN";

    public static void saveTimeForShowCampaignAgain(Context context, int skipDay) {
        String timeForShowCampaignAgain = addDateToSkip(skipDay);

        SharedPreferences preferences = context.getSharedPreferences(PRE_SKIP_CAMPAIGN, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(PRE_TIME_FOR_SHOW_AGAIN, timeForShowCampaignAgain);
        edit.commit();
    }

    /**
     * Calendar.add rolls into the next month or year as needed, so adding 3 days near a month's
     * end still gives a valid date. A negative count gives a time in the past.
     */
    private static String addDateToSkip(int skipDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(DateTimeUtils.TIME_FORMAT, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, skipDate); // plus skipDate
        return sdf.format(calendar.getTime());
    }

    public static boolean isCustomerSkipCampaign(Context context) {
        boolean isSkip = false;
        String timeForShowAgain;

        SharedPreferences preferences = context.getSharedPreferences(PRE_SKIP_CAMPAIGN, Context.MODE_PRIVATE);
        timeForShowAgain = preferences.getString(PRE_TIME_FOR_SHOW_AGAIN, null);

        // With no saved value, parsing null throws NullPointerException; an unparsable value
        // throws ParseException. Both are caught, so each case reports not skipping.
        try {
            Date currentDate = DateTimeUtils.getCurrentDate();
            Date dateForShowAgain = DateTimeUtils.convertToDate(timeForShowAgain);
            isSkip = currentDate.before(dateForShowAgain);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return isSkip;
    }
}
