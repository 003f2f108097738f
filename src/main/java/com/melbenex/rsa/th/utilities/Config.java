package com.melbenex.rsa.th.utilities;

/**
 * App-wide settings.
 */
public class Config {
    /** Maps API key given to every map view; the keys themselves live in LocalConfig. */
    public static final String GOOGLE_MAPS_API_KEY = LocalConfig.GOOGLE_MAPS_API_KEY_RELEASE;
}
