/*
 * Checks Utils.getDealerListFromJson, which turns the dealer_list array into a map of
 * DealerAnnotation. Each entry is keyed by the dealer's latitude and longitude in microdegrees,
 * written one after the other. Coordinates may arrive as JSON strings or numbers, phones are split
 * on commas, and the title follows the default Locale.
 */
package com.melbenex.rsa.th.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.maps.GeoPoint;
import com.melbenex.rsa.th.polaris.DealerAnnotation;

import java.util.Map;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dealer list reply (Utils.getDealerListFromJson) read by the dealer screens. */
@RunWith(RobolectricTestRunner.class)
public class DealerJsonTest {

    /**
     * D001 gives its coordinates as quoted strings and D004 as bare numbers, so both forms are
     * parsed in one reply.
     */
    private static final String JSON = "{\"dealer_list\":["
            + dealer("D001", "\"13.7224\"", "\"100.553\"", "02-555-1000,02-555-1002") + ","
            + dealer("D004", "18.7961", "98.9793", "053-555-400") + "]}";

    private static String dealer(String id, String lat, String lon, String phone) {
        return "{\"CompanyId\":\"" + id + "\",\"CompanyName_Th\":\"ศูนย์ " + id + "\",\"CompanyName_En\":\"Centre " + id
                + "\",\"Address_Th\":\"ที่อยู่\",\"Address_En\":\"1 Road\",\"Fax\":\"02-1\",\"Phone\":\"" + phone
                + "\",\"Province_En\":\"Bangkok\",\"Province_Th\":\"กรุงเทพมหานคร\",\"Region\":\"Central\",\"Remark_Th\":\"-\""
                + ",\"Remark_En\":\"Open daily\",\"lat\":" + lat + ",\"lon\":" + lon + "}";
    }

    /**
     * The test switches the JVM-wide default Locale to Thai, so it is set back to English after
     * each test; later tests would otherwise read Thai titles.
     */
    @After
    public void englishAgain() {
        Locale.setDefault(new Locale("en"));
    }

    @Test
    public void dealersAreKeyedByTheirMicrodegreesWithEveryPhoneAndATitleInTheDeviceLanguage() throws Exception {
        Map<String, DealerAnnotation> dealers = Utils.getDealerListFromJson(JSON);

        assertEquals(2, dealers.size());
        // Key worked out: 13.7224 → 13722400 and 100.553 → 100553000, joined as "13722400" +
        // "100553000".
        DealerAnnotation rama4 = dealers.get("13722400100553000"); // coordinates as strings
        assertEquals(new GeoPoint(13722400, 100553000), rama4.getPoint());
        assertEquals("13722400", rama4.getLat());
        assertEquals("100553000", rama4.getLon());
        assertArrayEquals(new String[] {"02-555-1000", "02-555-1002"}, rama4.getPhones());
        assertEquals("Centre D001", rama4.getTitle());
        assertEquals("Open daily", rama4.getRemarkEn());
        // 18.7961 → 18796100 and 98.9793 → 98979300 give a key one digit shorter, since this
        // longitude has only two integer digits.
        assertEquals("D004", dealers.get("1879610098979300").getCompanyId()); // coordinates as numbers

        Locale.setDefault(new Locale("th"));
        // The same JSON is parsed again under Thai, and the title is then expected from
        // CompanyName_Th.
        assertEquals("ศูนย์ D001", Utils.getDealerListFromJson(JSON).get("13722400100553000").getTitle());
    }
}
