/*
 * Parses fixed Places search and detail replies with Gson into PlacesList and PlaceDetails,
 * checking the fields GooglePlacesManager reads from them. Gson fills fields named like the JSON
 * keys, such as next_page_token and formatted_address. getGeoMetryLocationPoint turns degrees into
 * microdegrees, so 13.7448 becomes 13744800, and gives null when a result has no geometry.
 */
package com.melbenex.rsa.th.googleplaces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.maps.GeoPoint;
import com.google.gson.Gson;

import org.junit.Test;

/** The Places replies as GooglePlacesManager reads them (Gson into PlacesList / PlaceDetails). */
public class PlacesJsonTest {

    @Test
    public void searchAndDetailRepliesGivePlacesWithTypesPointsAndContacts() {
        // The second result has no geometry or address, only a name, a reference and types.
        PlacesList list = new Gson().fromJson("{\"status\":\"OK\",\"next_page_token\":\"tok2\",\"results\":["
                + "{\"name\":\"Square Coffee\",\"reference\":\"ref-1\",\"types\":[\"cafe\",\"food\"],"
                + "\"formatted_address\":\"254 Siam Square\",\"geometry\":{\"location\":{\"lat\":13.7448,\"lng\":100.5346}}},"
                + "{\"name\":\"Nowhere\",\"reference\":\"ref-2\",\"types\":[\"cafe\"]}]}", PlacesList.class);

        assertEquals("OK", list.status);
        assertEquals("tok2", list.next_page_token);
        Place cafe = list.results.get(0);
        assertEquals("ref-1", cafe.reference);
        assertArrayEquals(new String[] {"cafe", "food"}, cafe.types);
        assertEquals("254 Siam Square", cafe.formatted_address);
        assertEquals(new GeoPoint(13744800, 100534600), cafe.getGeoMetryLocationPoint());
        assertNull(list.results.get(1).getGeoMetryLocationPoint()); // no geometry: not pinned

        PlaceDetails details = new Gson().fromJson("{\"status\":\"OK\",\"result\":{\"name\":\"Square Coffee\","
                + "\"formatted_address\":\"254 Siam Square\",\"formatted_phone_number\":\"02-555-7011\","
                + "\"website\":\"http://cafe.example\"}}", PlaceDetails.class);
        assertEquals("OK", details.status);
        // The phone number and website come from the details reply's result object.
        assertEquals("02-555-7011", details.result.formatted_phone_number);
        assertEquals("http://cafe.example", details.result.website);
    }
}
