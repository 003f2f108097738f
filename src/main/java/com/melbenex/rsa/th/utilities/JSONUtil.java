/*
 * Reads typed values from an org.json JSONObject without throwing. Each getter tries the strict
 * JSONObject accessor, and on any exception it returns a fixed default (-1, -1.0 or null) after
 * passing the exception to an optional OnParsingError. The two-argument overloads pass a null
 * handler, so for them a failure shows only as the default value.
 */
package com.melbenex.rsa.th.utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {
    private static final String TAG = JSONUtil.class.getSimpleName();

    /**
     * Returned when a key is missing or its value cannot be converted, so a stored -1 looks the
     * same to the caller.
     */
    public static final int DEFAULT_INT = -1;
    public static final double DEFAULT_DOUBLE = -1.0;
    public static final String DEFAULT_STRING = null;


    /**
     * Receives the exception a getter caught; a null handler is skipped.
     */
    private interface OnParsingError {
        void onParseError(Exception exception);
    }

    public static int GetInt(JSONObject jo, String key) {
        return GetInt(jo,key,null);
    }

    public static int GetInt(JSONObject jo, String key,OnParsingError errorHandler) {
        int result = DEFAULT_INT;
        try {
            // Catching Exception covers a missing key, a non-numeric value and a null jo; in each
            // case result keeps DEFAULT_INT.
            result = jo.getInt(key);
        } catch (Exception e) {
            if (errorHandler!=null) {
                errorHandler.onParseError(e);
            }
        }
        return result;
    }

    public static double GetDouble(JSONObject jo, String key) {
        return GetDouble(jo, key, null);
    }
    public static double GetDouble(JSONObject jo, String key,OnParsingError errorHandler) {
        double result = DEFAULT_DOUBLE;
        try {
            result = jo.getDouble(key);
        } catch (Exception e) {
            if (errorHandler!=null) {
                errorHandler.onParseError(e);
            }
        }
        return result;
    }

    public static String GetString(JSONObject jo, String key) {
        return GetString(jo, key, null);
    }

    public static String GetString(JSONObject jo, String key,OnParsingError errorHandler) {
        String result = DEFAULT_STRING;
        try {
            // getString turns non-string values such as numbers into text, so a stored 5 comes
            // back as "5".
            result = jo.getString(key);
        } catch (Exception e) {
            if (errorHandler!=null) {
                errorHandler.onParseError(e);
            }
        }
        return result;
    }

    public static JSONArray GetArray(JSONObject jo, String key) {
        return GetArray(jo, key, null);
    }

    public static JSONArray GetArray(JSONObject jo, String key,OnParsingError errorHandler) {
        // A null result means the key was missing or its value was not a JSON array.
        JSONArray result = null;
        try {
            result = jo.getJSONArray(key);
        } catch (Exception e) {
            if (errorHandler!=null) {
                errorHandler.onParseError(e);
            }
        }
        return result;
    }
}
