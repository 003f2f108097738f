/*
 * Formats and parses timestamps in two fixed patterns: a second-precision pattern used for stored
 * skip times and comparisons, and a push-campaign pattern sent to the backend.
 */
package com.melbenex.rsa.pushcampaign.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_FORMAT_PUSH_CAMPAIGN = "yyyy-MM-dd'T'HH:mm:ss.SSS'0'";

    /**
     * These are shared static instances that every caller uses; they format in the device's
     * default locale and time zone.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
    public static SimpleDateFormat pushCampaignFormat = new SimpleDateFormat(TIME_FORMAT_PUSH_CAMPAIGN, Locale.getDefault());

    public static Date getCurrentDate() throws ParseException {
        // Formatting and then re-parsing drops the milliseconds, so the result compares at the
        // same second precision as dates read by convertToDate.
        return sdf.parse(sdf.format(Calendar.getInstance().getTime()));
    }

    public static String getStartDatePushCampaign(){
        return pushCampaignFormat.format(Calendar.getInstance().getTime());
    }

    public static String getEndDatePushCampaign(){
        return pushCampaignFormat.format(Calendar.getInstance().getTime());
    }

    public static Date convertToDate(String dateTime) throws ParseException {
        return sdf.parse(dateTime);
    }
}
