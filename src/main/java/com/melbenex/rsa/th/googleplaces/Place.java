package com.melbenex.rsa.th.googleplaces;

import com.google.android.maps.GeoPoint;
import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One place of a Places search or details reply (field names are the JSON keys).
 */
public class Place implements Serializable {

    private static final long serialVersionUID = 1L;

    @Key
    public String name;

    @Key
    public String reference;

    @Key
    public String[] types;

    @Key
    public String formatted_address;

    @Key
    public String formatted_phone_number;

    @Key
    public String website;

    @Key
    public Geometry geometry;

    public static class Geometry implements Serializable {
        private static final long serialVersionUID = 1L;

        @Key
        public Location location;
    }

    public static class Location implements Serializable {
        private static final long serialVersionUID = 1L;

        @Key
        public double lat;

        @Key
        public double lng;
    }

    /** The place's position in microdegrees, or null when the reply has no geometry.location. */
    public GeoPoint getGeoMetryLocationPoint() {
        if (geometry == null || geometry.location == null) {
            return null;
        }
        return new GeoPoint((int) (geometry.location.lat * 1E6), (int) (geometry.location.lng * 1E6));
    }
}
