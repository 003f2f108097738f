package com.melbenex.rsa.th.map;

import static org.junit.Assert.assertEquals;

import com.google.android.maps.GeoPoint;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The directions reply's overview polyline becomes the route's points. */
public class RouteManagerTest {

    @SuppressWarnings("unchecked")
    @Test
    public void decodesTheEncodedPolylineIntoE6Points() throws Exception {
        Method decode = RouteManager.class.getDeclaredMethod("decodePoly", String.class);
        decode.setAccessible(true);
        // The format's reference example (negative values, multi-chunk values, deltas), then a step
        // south-east to Bangkok (a negative latitude delta, a positive longitude delta).
        List<GeoPoint> points = (List<GeoPoint>) decode.invoke(null, "_p~iF~ps|U_ulLnnqC_mqNvxq`@~}asDwklhj@");
        assertEquals(Arrays.asList(new GeoPoint(38500000, -120200000), new GeoPoint(40700000, -120950000),
                new GeoPoint(43252000, -126453000), new GeoPoint(13745600, 100534000)), points);
    }
}
