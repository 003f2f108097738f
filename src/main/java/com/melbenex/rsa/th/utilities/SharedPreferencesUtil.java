/*
 * Keeps the app's small settings and flags in one private SharedPreferences file, with a static
 * getter and setter pair for each key. Each call opens the file through the given Context. A
 * getter reads one value and falls back to a per-key default when nothing is stored. A setter
 * writes one value through an Editor and commit(). Nothing is cached here, so every method sees
 * the last committed value for its key. One object, HondaLinkData, is stored as Base64 text of its
 * Java serialization and decoded back on read.
 */
package com.melbenex.rsa.th.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.melbenex.rsa.th.external.honda.HondaLinkData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class SharedPreferencesUtil {
    private static final String TAG = SharedPreferencesUtil.class.getSimpleName();

    /**
     * Name of the file every method opens. Renaming it, or any key string below, leaves earlier
     * saved values unreachable, and reads then fall back to their defaults.
     */
    private static final String PREFS_NAME = "RSA_THAILAND";

    private static final String IS_REGISTERED_PROFILE = "IS_REGISTERED_PROFILE";

    private static final String IS_REGISTERED_VEHICLE = "IS_REGISTERED_VEHICLE";

    private static final String IS_OPENED_USER_GUIDELINE = "IS_OPENED_USER_GUIDELINE";

    private static final String REGISTRATION_ID = "REGISTRATION_ID";

    private static final String GUID = "GUID";

    private static final String PUSH_ENABLE = "PUSH_ENABLE";

    private static final String TRAFFY_SESSION_KEY = "TRAFFY_SESSION_KEY";

    private static final String MY_CAR_POINT = "MY_CAR_POINT";

    private static final String SELECTED_LANGUAGE_CODE = "SELECTED_LANGUAGE_CODE";

    /**
     * The category flags below are independent booleans and each getter defaults to true, so on a
     * fresh install every category reads as selected. Saving TYPE_ALL here changes none of the
     * others.
     */
    private static final String TYPE_ALL = "TYPE_ALL";
    private static final String TYPE_HEALTH = "TYPE_HEALTH";
    private static final String TYPE_FOOD = "TYPE_FOOD";
    private static final String TYPE_ENTERTAINMENT = "TYPE_ENTERTAINMENT";
    private static final String TYPE_SHOPPING = "TYPE_SHOPPING";
    private static final String TYPE_LANDMARK = "TYPE_LANDMARK";
    private static final String TYPE_GOVERNMENT = "TYPE_GOVERNMENT";
    private static final String TYPE_FINANCE = "TYPE_FINANCE";
    private static final String TYPE_TRANSPORT = "TYPE_TRANSPORT";
    private static final String TYPE_BUSINESS = "TYPE_BUSINESS";
    private static final String TYPE_ACCOMMODATION = "TYPE_ACCOMMODATION";
    private static final String TYPE_OTHER = "TYPE_OTHER";
    private static final String TYPE_FILTER = "TYPE_FILTER";

    /**
     * The Traffy flags also default to true and are stored separately from TYPE_TRAFFY_ALL, so
     * nothing here keeps them in step.
     */
    private static final String TYPE_TRAFFY_CCTV = "TYPE_TRAFFY_CCTV";
    private static final String TYPE_TRAFFY_VMS = "TYPE_TRAFFY_VMS";
    private static final String TYPE_TRAFFY_ALL = "TYPE_TRAFFY_ALL";

    private static final String IS_OPENED_MDC_USER_GUIDELINE = "IS_OPENED_MDC_USER_GUIDELINE";
    private static final String HONDA_LINK_OBJ = "HONDA_LINK_OBJ";

    /**
     * The campaign message defaults to "" and the campaign time to 0 when unset.
     */
    private static final String SAVE_PUSH_CAMPAIGN_MESSAGE = "SAVE_PUSH_CAMPAIGN_MESSAGE";
    private static final String SAVE_PUSH_CAMPAIGN_TIME = "SAVE_PUSH_CAMPAIGN_TIME";

    /**
     * This key and the two permission keys below hold ints that read as 0 when unset, so a stored
     * 0 cannot be told apart from nothing saved.
     */
    private static final String SAVE_PROBLEM_MAP = "SAVE_PROBLEM_MAP";

    private static final String SAVE_LOCATIION_PERMISSION = "SAVE_LOCATIION_PERMISSION";

    private static final String SAVE_CALL_PERMISSION = "SAVE_CALL_PERMISSION";


    public static boolean getIsRegisteredProfile(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file. Each method repeats
        // this lookup rather than holding the instance.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Reads false until setIsRegisteredProfile(context, true) has committed.
        return settings.getBoolean(IS_REGISTERED_PROFILE, false);
    }

    public static void setIsRegisteredProfile(Context context, boolean state) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_REGISTERED_PROFILE, state);
        // commit() applies the change in memory and writes the file before returning, so a read
        // made right after this call already sees the new value.
        editor.commit();
    }

    public static boolean getIsRegisteredVehicle(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Defaults to false, like the profile flag, until a true value is committed.
        return settings.getBoolean(IS_REGISTERED_VEHICLE, false);
    }

    public static void setIsRegisteredVehicle(Context context, boolean state) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_REGISTERED_VEHICLE, state);
        editor.commit();
    }

    public static boolean getIsOpenedUserGuideline(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Reads false on a fresh install, so the guideline counts as not yet opened.
        return settings.getBoolean(IS_OPENED_USER_GUIDELINE, false);
    }

    public static void setIsOpenedUserGuideline(Context context, boolean state) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_OPENED_USER_GUIDELINE, state);
        editor.commit();
    }

    public static String getRegistrationId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // An unsaved id reads as "" rather than null.
        return settings.getString(REGISTRATION_ID, "");
    }

    public static void saveRegistrationId(Context context, String regId) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // A null regId removes the key, as putString with null does, so the next read returns ""
        // again.
        editor.putString(REGISTRATION_ID, regId);
        editor.commit();
    }


    public static String getGuid(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Defaults to "", the same as the registration id.
        return settings.getString(GUID, "");
    }

    public static void saveGUID(Context context, String guid) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(GUID, guid);
        editor.commit();
    }

    public static void savePushStatus(Context context, boolean usePush) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PUSH_ENABLE, usePush);
        editor.commit();
    }

    public static boolean getPushStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Push reads as off until savePushStatus(context, true) has committed.
        return settings.getBoolean(PUSH_ENABLE, false);
    }

    /**
     * An id without ";" is stored as "id;yyyyMMdd" with today's date, the form that
     * TraffyAPIManager.RequestSession reads back. Passing null to putString removes the key, so
     * getTraffyId then returns null again. TextUtils.isEmpty accepts null, so the check below does
     * not throw for a null id.
     */
    public static void saveTraffyId(Context context, String id) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        if (!TextUtils.isEmpty(id) && !id.contains(";")) {
            // An id such as "abc" becomes "abc;" followed by the date string. An id that already
            // holds ";" is saved unchanged, so re-saving a value read back from getTraffyId does
            // not append a second date.
            id = id.concat(";" + HelperUtil.GetDateString());
        }
        editor.putString(TRAFFY_SESSION_KEY, id);
        editor.commit();
    }

    public static String getTraffyId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Unlike the other string getters this defaults to null, so an unset session differs from
        // a stored empty string.
        return settings.getString(TRAFFY_SESSION_KEY, null);
    }

    public static String getMyCarPoint(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Returns "" when no point has been saved. The string is stored exactly as given, with no
        // format check here.
        return settings.getString(MY_CAR_POINT, "");
    }

    public static void saveMyCarPoint(Context context, String myCarPoint) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MY_CAR_POINT, myCarPoint);
        editor.commit();
    }

    public static String getSelectedLanguage(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // A stored choice always wins. The device language counts only when nothing is saved, and
        // anything other than "en" or "th", including null, becomes "en". A device reporting "fr"
        // yields "en", and one reporting "th" yields "th".
        String defaultLanguage = Utils.getDeviceLanguage();
        if (defaultLanguage == null || (!defaultLanguage.equals("en") && !defaultLanguage.equals("th"))) {
            defaultLanguage = "en";
        }
        return settings.getString(SELECTED_LANGUAGE_CODE, defaultLanguage);
    }

    public static String getSelectedLanguageOfCurrentDevice(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // The fallback here is the default locale's raw language with no en/th limit. On a French
        // device with no saved choice this returns "fr", while getSelectedLanguage returns "en".
        return settings.getString(SELECTED_LANGUAGE_CODE, Locale.getDefault().getLanguage());
    }

    public static void saveSelectedLanguage(Context context, String langCode) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // The code is stored with no check, so a value other than "en" or "th" saved here comes
        // back unchanged from both getters.
        editor.putString(SELECTED_LANGUAGE_CODE, langCode);
        editor.commit();
    }

    public static boolean getTypeAllSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_ALL, true);
    }

    public static void saveTypeAllSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_ALL, isSelected);
        editor.commit();
    }

    public static boolean getTypeHealthSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_HEALTH, true);
    }

    public static void saveTypeHealthSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_HEALTH, isSelected);
        editor.commit();
    }

    public static boolean getTypeFoodSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_FOOD, true);
    }

    public static void saveTypeFoodSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_FOOD, isSelected);
        editor.commit();
    }

    public static boolean getTypeEntertainmentSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_ENTERTAINMENT, true);
    }

    public static void saveTypeEntertainmentSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_ENTERTAINMENT, isSelected);
        editor.commit();
    }

    public static boolean getTypeShoppingSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_SHOPPING, true);
    }

    public static void saveTypeShoppingSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_SHOPPING, isSelected);
        editor.commit();
    }

    public static boolean getTypeLandmarkSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_LANDMARK, true);
    }

    public static void saveTypeLandmarkSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_LANDMARK, isSelected);
        editor.commit();
    }

    public static boolean getTypeGovernmentSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_GOVERNMENT, true);
    }

    public static void saveTypeGovernmentSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_GOVERNMENT, isSelected);
        editor.commit();
    }

    public static boolean getTypeFinanceSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_FINANCE, true);
    }

    public static void saveTypeFinanceSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_FINANCE, isSelected);
        editor.commit();
    }

    public static boolean getTypeTransportSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_TRANSPORT, true);
    }

    public static void saveTypeTransportSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_TRANSPORT, isSelected);
        editor.commit();
    }

    public static boolean getTypeBusinessSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_BUSINESS, true);
    }

    public static void saveTypeBusinessSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_BUSINESS, isSelected);
        editor.commit();
    }

    public static boolean getTypeAccommodationSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_ACCOMMODATION, true);
    }

    public static void saveTypeAccommodationSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_ACCOMMODATION, isSelected);
        editor.commit();
    }

    public static boolean getTypeOtherSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_OTHER, true);
    }

    public static void saveTypeOtherSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_OTHER, isSelected);
        editor.commit();
    }

    public static String getTypeFilter(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // The string filter defaults to "all" and is kept apart from the TYPE_ALL boolean; neither
        // setter updates the other.
        return settings.getString(TYPE_FILTER, "all");
    }

    public static void saveTypeFilter(Context context, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TYPE_FILTER, value);
        editor.commit();
    }

    public static boolean getTypeTraffyCCTVSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // A fresh install shows CCTV as selected because of the true default.
        return settings.getBoolean(TYPE_TRAFFY_CCTV, true);
    }

    public static void saveTypeTraffyCCTVSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_TRAFFY_CCTV, isSelected);
        editor.commit();
    }

    public static boolean getTypeTraffyVMSSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_TRAFFY_VMS, true);
    }

    public static void saveTypeTraffyVMSSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_TRAFFY_VMS, isSelected);
        editor.commit();
    }

    public static boolean getTypeTraffyALLSelected(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(TYPE_TRAFFY_ALL, true);
    }

    public static void saveTypeTraffyALLSelected(Context context, boolean isSelected) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TYPE_TRAFFY_ALL, isSelected);
        editor.commit();
    }

    public static boolean getIsOpenedMDCUserGuideline(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Defaults to false, like the main guideline flag, but is kept under its own key.
        return settings.getBoolean(IS_OPENED_MDC_USER_GUIDELINE, false);
    }

    public static void setIsOpenedMDCUserGuideline(Context context, boolean state) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_OPENED_MDC_USER_GUIDELINE, state);
        editor.commit();
    }


    public static void saveHondaLinkObj(Context context, HondaLinkData hondaLink) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor ed = settings.edit();
        // This uses Java object serialization, so HondaLinkData and every field it holds must be
        // Serializable. Otherwise writeObject throws NotSerializableException, an IOException that
        // is caught below.
        if (hondaLink != null) {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            try {
                ObjectOutputStream objectOutput = new ObjectOutputStream(arrayOutputStream);
                objectOutput.writeObject(hondaLink);
                byte[] data = arrayOutputStream.toByteArray();
                objectOutput.close();
                arrayOutputStream.close();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // With Base64.DEFAULT, long output is split by line breaks. The reader decodes
                // with the same flag, so the flag must change on both sides together.
                Base64OutputStream b64 = new Base64OutputStream(out, android.util.Base64.DEFAULT);
                b64.write(data);
                b64.close();
                out.close();
                // Base64 output is ASCII, so the default-charset conversion here and getBytes in
                // the reader return the same bytes.
                ed.putString(HONDA_LINK_OBJ, new String(out.toByteArray()));
                ed.commit();
            } catch (IOException e) {
                // On failure the commit above is skipped, so whatever object was stored before
                // stays in place.
                e.printStackTrace();
            }
        } else {
            // Clearing writes "" instead of removing the key, and getHondaLinkObj maps that empty
            // string back to null.
            ed.putString(HONDA_LINK_OBJ, "");
            ed.commit();
        }
    }

    public static HondaLinkData getHondaLinkObj(Context context) {
        HondaLinkData myObject = null;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // A missing key and a cleared one both give "" and so zero bytes, which takes the null
        // branch.
        byte[] bytes = settings.getString(HONDA_LINK_OBJ, "").getBytes();
        if (bytes.length == 0) {
            myObject = null;
        } else {
            ByteArrayInputStream byteArray = new ByteArrayInputStream(bytes);
            // Decoding is streamed: Base64InputStream turns the stored text back into serialized
            // bytes as ObjectInputStream pulls them.
            Base64InputStream base64InputStream = new Base64InputStream(byteArray, android.util.Base64.DEFAULT);
            try {
                ObjectInputStream in = new ObjectInputStream(base64InputStream);
                myObject = (HondaLinkData) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return myObject;
    }

    public static void savePushCampaignMessage(Context context, String message) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putString(SAVE_PUSH_CAMPAIGN_MESSAGE, message);
        settingsEditor.commit();
    }

    public static String getPushCampaignMessage(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Returns "" when no campaign message has been saved.
        return settings.getString(SAVE_PUSH_CAMPAIGN_MESSAGE, "");
    }

    public static void savePushCampaignTime(Context context, int time) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putInt(SAVE_PUSH_CAMPAIGN_TIME, time);
        settingsEditor.commit();
    }

    public static int getPushCampaignTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Returns 0 when no time has been saved.
        return settings.getInt(SAVE_PUSH_CAMPAIGN_TIME, 0);
    }

    public static void saveProblemMap(Context context, int status) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putInt(SAVE_PROBLEM_MAP, status);
        settingsEditor.commit();
    }

    public static int getProblemMap(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // An unsaved status reads as 0, the same as a saved 0.
        return settings.getInt(SAVE_PROBLEM_MAP, 0);
    }

    public static void saveLocationPermissionResult(Context context, int status) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putInt(SAVE_LOCATIION_PERMISSION, status);
        settingsEditor.commit();
    }

    public static int getLocationPermissionResult(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // The result is whatever int the caller saved. This class gives it no meaning beyond
        // storing it.
        return settings.getInt(SAVE_LOCATIION_PERMISSION, 0);
    }

    public static void saveCallPermissionResult(Context context, int status) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putInt(SAVE_CALL_PERMISSION, status);
        settingsEditor.commit();
    }

    public static int getCallPermissionResult(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getInt(SAVE_CALL_PERMISSION, 0);
    }
}
