/*
 * Stateless helpers used across the app. They cover timestamp strings built from the current
 * Calendar and zero-padded by FormatDigitZeroPreceed, null-tolerant string checks, min and max
 * over varargs, and keyboard and toast wrappers. There is also a recursive font applier for view
 * trees, a connectivity check, and a call-confirmation dialog that goes through PermissionActivity
 * when CALL_PHONE is not granted. Each method works only from its arguments and platform services,
 * and the only shared value is the log TAG.
 */
package com.melbenex.rsa.th.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melbenex.rsa.th.PermissionActivity;
import com.melbenex.rsa.th.ford.R;

import java.util.Calendar;

public class HelperUtil {
    private static final String TAG = "[RSA_TH]" + HelperUtil.class.getSimpleName();

    /**
     * Builds a 14-character yyyyMMddHHmmss stamp in the device's default time zone. Each field is
     * padded on its own and joined without separators, so the strings sort in time order.
     */
    public static String GetDatetimeString() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); //Get the year
        // Calendar.MONTH counts from zero, so March reads as 2, becomes 3, and is padded to "03".
        int month = c.get(Calendar.MONTH) +1; //Get the current month
        int date = c.get(Calendar.DAY_OF_MONTH); //Get the day of month

        int hour = c.get(Calendar.HOUR_OF_DAY); //Get the hour of day
        int min = c.get(Calendar.MINUTE); //Get the minute
        int sec = c.get(Calendar.SECOND); //Get the second

        // A four-digit year is left as is, while the two-digit fields turn a value such as 7 into
        // "07".
        String strYear = HelperUtil.FormatDigitZeroPreceed(4, year + "");
        String strMonth = HelperUtil.FormatDigitZeroPreceed(2, month + "");
        String strDay = HelperUtil.FormatDigitZeroPreceed(2, date + "");
        String strHour = HelperUtil.FormatDigitZeroPreceed(2, hour + "");
        String strMin = HelperUtil.FormatDigitZeroPreceed(2, min + "");
        String strSec = HelperUtil.FormatDigitZeroPreceed(2, sec + "");

        return strYear + strMonth + strDay + strHour + strMin + strSec;
    }

    /**
     * Same construction limited to the date, which gives an 8-character yyyyMMdd string.
     */
    public static String GetDateString() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); //Get the year
        int month = c.get(Calendar.MONTH) + 1; //Get the current month
        int date = c.get(Calendar.DAY_OF_MONTH); //Get the day of month

        String strYear = HelperUtil.FormatDigitZeroPreceed(4, year + "");
        String strMonth = HelperUtil.FormatDigitZeroPreceed(2, month + "");
        String strDay = HelperUtil.FormatDigitZeroPreceed(2, date + "");

        return strYear + strMonth + strDay;
    }

    /**
     * Turns null into an empty string and trims anything else, so callers can chain string calls
     * on the result without a null check.
     */
    public static String ParseNull(String input) {
        if (input == null) return "";
        else
            return input.trim();
    }

    /**
     * A string of only whitespace counts as empty, so "  " gives false.
     */
    public static boolean IsNotNullOrEmpty(String input) {
        if (input == null || "".equals(input.trim())) return false;
        else
            return true;
    }

    /**
     * Exact negation of IsNotNullOrEmpty: null and whitespace-only strings give true.
     */
    public static boolean IsEmpty(String input) {
        return input == null || input.trim().equals("");
    }

    /**
     * Prepends zeros one at a time until the length reaches noOfDigits. Input of that length or
     * longer is returned unchanged: (2, "7") gives "07" and (2, "123") stays "123". A null input
     * throws when length() is called.
     */
    public static String FormatDigitZeroPreceed(int noOfDigits, String input) {
        for (int i = input.length(); i < noOfDigits; i++) {
            input = "0" + input;
        }
        return input;
    }

    /**
     * Sends a broadcast with the action com.melbenex.rsa.th.DISPLAY_MESSAGE and the text under the
     * "message" extra; only receivers registered for that action see it.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent("com.melbenex.rsa.th.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    /**
     * Takes a string resource id rather than text and shows it for the short toast duration.
     */
    public static void showToastMessage(Context context, int string_id) {
        Toast.makeText(context, string_id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the view's window token to showSoftInputFromInputMethod, then asks for the keyboard
     * again with toggleSoftInput using SHOW_FORCED.
     */
    public static void showKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(v == null ? null : v.getWindowToken(), 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Hides the keyboard attached to v's window. The one-argument overload passes null for v,
     * which sends a null token.
     */
    public static void hideKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v == null ? null : v.getWindowToken(),0);
    }

    public static void hideKeyboard(Context context) {
        HelperUtil.hideKeyboard(context, null);
    }

    /**
     * Seeds the result from the first element and keeps the smallest value; with no arguments or a
     * null array it returns -1. Example: GetMin(5, 2, 9) starts at 5, replaces it with 2 and
     * returns 2.
     */
    public static int GetMin(int... input) {
        int result = -1;
        boolean first = true;
        if (input != null) {
            for (Integer value : input) {
                if (first) { result = value; first = false; }
                if (value < result) result = value;
            }
        }
        return result;

    }

    /**
     * Mirror of GetMin that keeps the largest value: GetMax(5, 2, 9) returns 9, and empty or null
     * input returns -1.
     */
    public static int GetMax(int... input) {
        int result = -1;
        boolean first = true;
        if (input != null) {
            for (Integer value : input) {
                if (first) { result = value; first = false; }
                if (value > result) result = value;
            }
        }
        return result;

    }

    /**
     * Accepts only a BitmapDrawable, since any other Drawable fails the cast with a
     * ClassCastException. The bitmap is scaled to exactly width by height, without keeping its
     * aspect ratio, and is wrapped with the context's resources; filter selects smoothed scaling.
     */
    public static Drawable resizeDrawable(Context context,Drawable imgDrawable, int width, int height, boolean filter) {
        Bitmap bitmap = ((BitmapDrawable) imgDrawable).getBitmap();
        Drawable result = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, filter));
        return result;
    }

    /**
     * Walks the view tree depth-first and replaces the typeface of views whose class is exactly
     * TextView or EditText. Because the test compares simple class names, subclasses are left
     * alone. Bold views get fontNameBold and the rest get fontNameNormal, both asset paths loaded
     * afresh for each view. Any failure is logged and ends only the call for that one view, so
     * sibling views are still processed.
     */
    public static void applyFont(Context context, View root, String fontNameNormal, String fontNameBold) {
        try {
            if (root instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) root;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    applyFont(context, viewGroup.getChildAt(i), fontNameNormal, fontNameBold);
                }
            } else if (root.getClass().getSimpleName().equals(TextView.class.getSimpleName())) {
                TextView textView = (TextView) root;
                // Boldness is read from the current typeface before it is replaced, so a bold view
                // is given the bold asset font.
                if (textView.getTypeface().isBold()) {
                    textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontNameBold));
                } else {
                    textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontNameNormal));
                }
            } else if (root.getClass().getSimpleName().equals(EditText.class.getSimpleName())) {
                EditText editText = (EditText) root;
                if (editText.getTypeface().isBold()) {
                    editText.setTypeface(Typeface.createFromAsset(context.getAssets(), fontNameBold));
                } else {
                    editText.setTypeface(Typeface.createFromAsset(context.getAssets(), fontNameNormal));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, String.format("Error occured when trying to apply font for %s view", root), e);
        }
    }

    /**
     * Returns true whenever the ConnectivityManager reports an active network; the connected state
     * of that network is not queried.
     */
    public static boolean IsNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null;

        return isConnected;
    }

    /**
     * Shows a dialog offering to call strPhoneNumber. Choosing Call dials straight away below
     * Android 6.0, or when CALL_PHONE is already granted. Otherwise, unless the stored
     * call-permission result equals PERMISSION_GRANTED, it opens PermissionActivity with
     * REQUEST_CALL_PERMISSION and places no call on that tap. Cancel only dismisses the dialog.
     */
    public static void confirmCall(final Activity activity , String strPhoneNumber) {
        // A single-entry array declared final so the click listener can capture it and index it
        // with which.
        final CharSequence[] strPhoneNumbers = {strPhoneNumber};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.text_call) + " " + strPhoneNumber)
                .setCancelable(true)
                .setPositiveButton(R.string.text_call, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button reports which as DialogInterface.BUTTON_POSITIVE
                        // (-1), so it is raised to 0 to select the only number.
                        if (which < 0) which = 0;
                        // Runtime permission checks exist only from API 23 (M); older devices
                        // grant CALL_PHONE at install time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            Log.i("CallPermissionResult: ", "" + SharedPreferencesUtil.getCallPermissionResult(activity));
                            if (SharedPreferencesUtil.getCallPermissionResult(activity) != ConstantsUtil.PERMISSION_GRANTED) {

                                Intent permissionActivity = new Intent(activity, PermissionActivity.class);
                                permissionActivity.putExtra(ConstantsUtil.REQUEST_PERMISSION, ConstantsUtil.REQUEST_CALL_PERMISSION);
                                activity.startActivity(permissionActivity);
                            }

                        } else {
                            // ACTION_CALL starts dialling immediately instead of opening the
                            // dialer, and it needs the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPhoneNumbers[which]));
                            activity.startActivity(intent);
                        }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPhoneNumbers[which]));
                            activity.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
