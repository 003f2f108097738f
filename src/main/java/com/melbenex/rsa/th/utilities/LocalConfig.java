package com.melbenex.rsa.th.utilities;

/**
 * Keep your API Key in here.
 */
public class LocalConfig {
    /**
     * Compile-time constants are inlined, so changing a key means recompiling every class that
     * reads it.
     */
    public static final String GOOGLE_MAPS_API_KEY_DEBUG = "YOUR_GOOGLE_MAPS_API_KEY_DEBUG";
    public static final String GOOGLE_MAPS_API_KEY_RELEASE = "YOUR_GOOGLE_MAPS_API_KEY_RELEASE";

}
