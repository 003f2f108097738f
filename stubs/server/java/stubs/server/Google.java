// Stand-in for Google's web services on maps.googleapis.com: Places nearby search (with page
// tokens), text search and place details (/maps/api/place/{nearbysearch,textsearch,details}/json,
// from data/places.txt, searched by distance and type), and walking/driving directions
// (/maps/api/directions/json: a stepped path between the points, as an encoded polyline).
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Google {

    private static final int PAGE = 20;
    private static final Map<String, List<String[]>> pages = new HashMap<String, List<String[]>>(); // token -> rest

    private Google() {
    }

    /**
     * No API key is read here, unlike Google's web services, which answer REQUEST_DENIED when the
     * key is missing or invalid.
     */
    static LocalServer.Reply handle(String path, Map<String, String> q) {
        switch (path) {
        case "/maps/api/place/nearbysearch/json":
        case "/maps/api/place/textsearch/json":
            return LocalServer.json(search(path.contains("text"), q));
        case "/maps/api/place/details/json":
            return LocalServer.json(details(q));
        case "/maps/api/directions/json":
            return LocalServer.json(directions(q));
        default:
            return LocalServer.notFound();
        }
    }

    private static double[] point(String s) {
        try {
            String[] p = s.split(",");
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    private static String search(boolean text, Map<String, String> q) {
        String token = q.get("pagetoken");
        List<String[]> found;
        if (token != null && !token.isEmpty()) {
            synchronized (pages) {
                // A page token here works at once and only once, whereas a next_page_token from
                // Google takes a short while after it is issued before it becomes valid.
                found = pages.remove(token);
            }
            if (found == null) {
                return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
            }
        } else {
            final double[] at = point(q.containsKey("location") ? q.get("location") : "");
            String query = text ? q.get("query") : q.get("keyword");
            if ((at == null && !text) || (text && (query == null || query.trim().isEmpty()))) {
                return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
            }
            double radius = text ? 50000 : 2000;
            try {
                radius = Math.min(50000, Double.parseDouble(q.get("radius")));
            } catch (Exception e) {
                // default radius
            }
            String type = q.get("type") != null && !q.get("type").isEmpty() ? q.get("type") : q.get("types");
            List<String> types = type == null || type.isEmpty() ? null : Arrays.asList(type.split("\\|"));
            found = new ArrayList<String[]>();
            for (String[] p : LocalServer.rows("places.txt")) {
                boolean typeOk = types == null;
                for (String t : p[2].split(",")) {
                    typeOk |= types != null && types.contains(t);
                }
                String hay = (p[1] + " " + p[5] + " " + p[2].replace('_', ' ')).toLowerCase(Locale.ROOT);
                boolean textOk = query == null || query.trim().isEmpty() || hay.contains(query.trim().toLowerCase(Locale.ROOT));
                if (typeOk && textOk && (at == null || dist(at, p) <= radius)) {
                    found.add(p);
                }
            }
            if (at != null) {
                found.sort(Comparator.comparingDouble(p -> dist(at, p)));
            }
        }
        String next = null;
        // The remaining results are paged in groups of 20 here with no total limit, whereas
        // Google's Places search returns at most 60 results across three pages.
        if (found.size() > PAGE) {
            next = UUID.randomUUID().toString().replace("-", "");
            synchronized (pages) {
                pages.put(next, new ArrayList<String[]>(found.subList(PAGE, found.size())));
            }
            found = found.subList(0, PAGE);
        }
        StringBuilder sb = new StringBuilder();
        for (String[] p : found) {
            sb.append(sb.length() == 0 ? "" : ",").append("{\"name\":").append(LocalServer.q(p[1]))
                    .append(",\"reference\":").append(LocalServer.q(p[0])).append(",\"place_id\":").append(LocalServer.q(p[0]))
                    .append(",\"types\":[\"").append(p[2].replace(",", "\",\"")).append("\"],\"vicinity\":").append(LocalServer.q(p[5]))
                    .append(",\"formatted_address\":").append(LocalServer.q(p[5])).append(",\"geometry\":{\"location\":")
                    .append(latLng(Double.parseDouble(p[3]), Double.parseDouble(p[4]))).append("}}");
        }
        return "{\"status\":\"" + (found.isEmpty() ? "ZERO_RESULTS" : "OK") + "\""
                + (next != null ? ",\"next_page_token\":\"" + next + "\"" : "") + ",\"results\":[" + sb + "]}";
    }

    private static double dist(double[] at, String[] p) {
        return LocalServer.metres(at[0], at[1], Double.parseDouble(p[3]), Double.parseDouble(p[4]));
    }

    private static String latLng(double lat, double lng) {
        return String.format(Locale.ROOT, "{\"lat\":%.6f,\"lng\":%.6f}", lat, lng);
    }

    private static String details(Map<String, String> q) {
        String ref = q.get("reference") != null ? q.get("reference") : q.get("placeid") != null ? q.get("placeid") : q.get("place_id");
        if (ref == null || ref.isEmpty()) {
            return "{\"status\":\"INVALID_REQUEST\"}";
        }
        for (String[] p : LocalServer.rows("places.txt")) {
            if (p[0].equals(ref)) {
                return "{\"status\":\"OK\",\"result\":{\"name\":" + LocalServer.q(p[1]) + ",\"reference\":" + LocalServer.q(p[0])
                        + ",\"formatted_address\":" + LocalServer.q(p[5]) + ",\"formatted_phone_number\":" + LocalServer.q(p[6])
                        + ",\"website\":" + LocalServer.q(p[7].isEmpty() ? null : p[7]) + ",\"types\":[\"" + p[2].replace(",", "\",\"")
                        + "\"],\"geometry\":{\"location\":" + latLng(Double.parseDouble(p[3]), Double.parseDouble(p[4])) + "}}}";
            }
        }
        return "{\"status\":\"NOT_FOUND\"}";
    }

    /** Origin, waypoints and destination joined by a stepped path (north-south leg, then east-west leg). */
    private static String directions(Map<String, String> q) {
        List<double[]> stops = new ArrayList<double[]>();
        // Stops must be "lat,lng" pairs here, and a place name or address gives INVALID_REQUEST,
        // whereas Google geocodes such text.
        stops.add(point(String.valueOf(q.get("origin"))));
        if (q.get("waypoints") != null) {
            for (String w : q.get("waypoints").split("\\|")) {
                stops.add(point(w));
            }
        }
        stops.add(point(String.valueOf(q.get("destination"))));
        if (stops.contains(null)) {
            return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
        List<double[]> path = new ArrayList<double[]>();
        path.add(stops.get(0));
        for (int i = 1; i < stops.size(); i++) {
            double[] a = stops.get(i - 1), b = stops.get(i);
            double midLat = a[0] + (b[0] - a[0]) / 2, midLng = a[1] + (b[1] - a[1]) / 2;
            path.add(new double[] {midLat, a[1]});
            path.add(new double[] {midLat, midLng});
            path.add(new double[] {b[0], midLng});
            path.add(b);
        }
        double metres = 0;
        for (int i = 1; i < path.size(); i++) {
            metres += LocalServer.metres(path.get(i - 1)[0], path.get(i - 1)[1], path.get(i)[0], path.get(i)[1]);
        }
        boolean walking = "walking".equals(q.get("mode"));
        // Only walking is told apart here, at a fixed 1.4 m/s against 8.3 m/s for any other mode,
        // while Google also routes bicycling and transit in their own ways.
        long seconds = Math.round(metres / (walking ? 1.4 : 8.3));
        double[] end = path.get(path.size() - 1);
        // The whole trip comes back as one leg with no steps, whereas Google gives one leg per
        // pair of consecutive stops, each with its own steps.
        return "{\"status\":\"OK\",\"routes\":[{\"summary\":\"Local route\",\"overview_polyline\":{\"points\":"
                + LocalServer.q(encode(path)) + "},\"legs\":[{\"distance\":{\"text\":\""
                + String.format(Locale.ROOT, "%.1f km", metres / 1000) + "\",\"value\":" + Math.round(metres)
                + "},\"duration\":{\"text\":\"" + Math.max(1, seconds / 60) + " mins\",\"value\":" + seconds
                + "},\"start_location\":" + latLng(path.get(0)[0], path.get(0)[1]) + ",\"end_location\":" + latLng(end[0], end[1])
                + "}]}]}";
    }

    /** Google's encoded polyline format (1e-5 degrees, zig-zag deltas, 5-bit chunks + 63). */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            chunk(sb, lat - lastLat);
            chunk(sb, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void chunk(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
