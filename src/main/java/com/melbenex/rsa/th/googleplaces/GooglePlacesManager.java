package com.melbenex.rsa.th.googleplaces;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melbenex.rsa.th.exception.RSAException;
import com.melbenex.rsa.th.utilities.JSONConnector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Google Places web service: nearby search (with result pages), text search and details.
 * Blocking; call from a background thread.
 */
public class GooglePlacesManager {

    private static final String API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";

    private static final String PLACES_BASE_URL = "https://maps.googleapis.com/maps/api/place/";
    private static final String PLACES_SEARCH_URL = PLACES_BASE_URL + "nearbysearch/json?";
    private static final String PLACES_TEXT_SEARCH_URL = PLACES_BASE_URL + "textsearch/json?";
    private static final String PLACES_DETAILS_URL = PLACES_BASE_URL + "details/json?";

    /** Places within radius metres of (latitude, longitude); types is a "|" list or null for all. */
    public PlacesList search(double latitude, double longitude, double radius, String types)
            throws RSAException {
        StringBuilder url = new StringBuilder(PLACES_SEARCH_URL);
        url.append("key=").append(API_KEY);
        appendLocation(url, latitude, longitude, radius);
        appendParam(url, "types", types);
        url.append("&sensor=false");
        return request(url.toString(), PlacesList.class);
    }

    /** The next page of an earlier search, for its next_page_token. */
    public PlacesList getNextPageToken(String pageToken) throws RSAException {
        StringBuilder url = new StringBuilder(PLACES_SEARCH_URL);
        url.append("key=").append(API_KEY);
        appendParam(url, "pagetoken", pageToken);
        url.append("&sensor=false");
        return request(url.toString(), PlacesList.class);
    }

    /** Places matching keyword, preferring those near (latitude, longitude). */
    public PlacesList searchByKeyWord(double latitude, double longitude, double radius, String types,
            String keyword) throws RSAException {
        StringBuilder url = new StringBuilder(PLACES_TEXT_SEARCH_URL);
        url.append("key=").append(API_KEY);
        appendParam(url, "query", keyword);
        appendLocation(url, latitude, longitude, radius);
        appendParam(url, "types", types);
        url.append("&sensor=false");
        return request(url.toString(), PlacesList.class);
    }

    public PlaceDetails getPlaceDetails(String reference) throws RSAException {
        StringBuilder url = new StringBuilder(PLACES_DETAILS_URL);
        url.append("key=").append(API_KEY);
        appendParam(url, "reference", reference);
        url.append("&sensor=false");
        return request(url.toString(), PlaceDetails.class);
    }

    private static void appendLocation(StringBuilder url, double latitude, double longitude, double radius) {
        url.append("&location=").append(latitude).append(',').append(longitude);
        url.append("&radius=").append(Math.round(radius));
    }

    private static void appendParam(StringBuilder url, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            url.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GETs url and parses the JSON reply; an empty reply is an error, never a null result. */
    private static <T> T request(String url, Class<T> type) throws RSAException {
        T result = new Gson().fromJson(JSONConnector.CallGoogleAPI(url), type);
        if (result == null) {
            throw new RSAException("Empty reply from " + url);
        }
        return result;
    }
}
