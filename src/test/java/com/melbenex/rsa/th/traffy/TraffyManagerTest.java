/*
 * Checks two parts of the traffic-camera code under Robolectric. The private ParseCCTV parser is
 * reached by reflection and must turn a JSON array of objects, each keyed by camera number, into
 * TraffyAnnotation objects. TraffyAPIManager.RequestSession must hand back a session key already
 * saved through SharedPreferencesUtil.
 */
package com.melbenex.rsa.th.traffy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.melbenex.rsa.th.polaris.TraffyAnnotation;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;
import com.melbenex.rsa.th.utilities.TraffyAPIManager;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The getCCTV reply: an array of objects keyed by camera number; the day's session key. */
@RunWith(RobolectricTestRunner.class)
public class TraffyManagerTest {

    /**
     * Builds one camera object. lat is inserted raw, so the caller decides whether it is a JSON
     * string (quoted) or a number. extra is appended just before the closing brace and must bring
     * its own leading comma.
     */
    private static String camera(String name, String lat, String extra) {
        return "{\"name\":\"" + name + "\",\"name_th\":\"th " + name + "\",\"point\":{\"lat\":" + lat
                + ",\"lng\":100.5383},\"available\":\"t\",\"url\":\"http://x/" + name + "\",\"lastupdate\":\"2024-05-01\","
                + "\"desc\":\"\",\"list\":\"http://x/a.jpg,http://x/b.jpg\"" + extra + "}";
    }

    @SuppressWarnings("unchecked")
    @Test
    public void readsEveryCameraOfEveryObjectAndSkipsOnlyAnIncompleteOne() throws Exception {
        // ParseCCTV is private, so it is looked up by name and opened with setAccessible; renaming
        // it fails only when the test runs.
        Method parse = TraffyManager.class.getDeclaredMethod("ParseCCTV", String.class);
        parse.setAccessible(true);
        // The first object holds cameras 101 and 102, the second holds 103; 102 has no src field
        // and gives lat as a number, and the test expects only that camera to be dropped.
        String json = "[{\"101\":" + camera("Victory", "\"13.7649\"", ",\"src\":\"BMA\"") + ",\"102\":"
                + camera("NoSource", "13.7", "") + "},{\"103\":" + camera("Siam", "13.7456", ",\"src\":\"BMA\"") + "}]";

        List<TraffyAnnotation> cameras = (List<TraffyAnnotation>) parse.invoke(new TraffyManager(), json);

        assertEquals(2, cameras.size());
        TraffyAnnotation victory = cameras.get(0);
        assertEquals("Victory", victory.getTitle());
        assertEquals("th Victory", victory.getNameTH());
        // Degrees become microdegrees: 13.7649 × 1e6 = 13764900 and 100.5383 × 1e6 = 100538300,
        // although lat arrived as the string "13.7649".
        assertEquals(new GeoPoint(13764900, 100538300), victory.getPoint());
        assertEquals("cctv", victory.getType());
        // The comma-separated list field is expected split into its two URLs, in order.
        assertArrayEquals(new String[] {"http://x/a.jpg", "http://x/b.jpg"}, victory.getList());
        assertEquals("Siam", cameras.get(1).getName());
    }

    @Test
    public void aSessionKeySavedTodayIsUsedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.saveTraffyId(context, "K7f3a");

        // The key saved just above must come back unchanged rather than a new one being requested.
        assertEquals("K7f3a", TraffyAPIManager.RequestSession(context));
    }
}
