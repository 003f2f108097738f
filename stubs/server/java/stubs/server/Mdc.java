// Stand-in for the MDC provider-tracking service (http://mdc.roadside-portal.example), in the wire
// format of MDCServConnector: GET /mdc/provider and /mdc/provider/location with deviceId, messageId
// and providerId; one JSON object of strings with code S000/E50x. Each case file gets a provider
// from data/providers.txt (and an MDCSelectProvider message on the gateway); the provider starts
// some km away and moves 1 km towards the incident on every location poll, ETA at 30 km/h.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Mdc {

    static final class Job {
        String messageId, deviceId, fileId;
        String[] provider; // id|name|company|type|serviceType|bearing degrees|distance km
        double lat, lng, targetLat, targetLng;
        String end; // E504 or E505 once the job is over
    }

    private static final double STEP_M = 1000;
    private static final List<Job> jobs = new ArrayList<Job>();
    private static int dispatched;

    private Mdc() {
    }

    static synchronized void reset() {
        jobs.clear();
        dispatched = 0;
    }

    static void dispatch(String fileId, String deviceId, double lat, double lng) {
        Job j = new Job();
        List<String[]> providers = LocalServer.rows("providers.txt");
        synchronized (Mdc.class) {
            j.provider = providers.get(dispatched++ % providers.size());
        }
        double bearing = Math.toRadians(Double.parseDouble(j.provider[5]));
        double km = Double.parseDouble(j.provider[6]);
        j.fileId = fileId;
        j.deviceId = deviceId;
        j.targetLat = lat;
        j.targetLng = lng;
        j.lat = lat + km / 111.32 * Math.cos(bearing);
        j.lng = lng + km / (111.32 * Math.cos(Math.toRadians(lat))) * Math.sin(bearing);
        j.messageId = Gateway.addMessage(deviceId, "MDCSelectProvider",
                "esito=OK|errorCode=000|FileID=" + fileId + "|ProviderId=" + j.provider[0]);
        synchronized (Mdc.class) {
            jobs.add(j);
        }
    }

    static synchronized void end(String fileId, String code) {
        for (Job j : jobs) {
            if (j.fileId.equals(fileId)) {
                j.end = code;
                Gateway.markRead(j.messageId);
            }
        }
    }

    static synchronized LocalServer.Reply handle(String path, Map<String, String> q) {
        boolean location = path.equals("/mdc/provider/location");
        if (!location && !path.equals("/mdc/provider")) {
            return LocalServer.notFound();
        }
        Job job = null;
        for (Job j : jobs) {
            if (j.messageId.equals(q.get("messageId")) && j.deviceId.equals(q.get("deviceId"))) {
                job = j;
            }
        }
        if (job == null) {
            return LocalServer.json(LocalServer.obj("code", "E501"));
        }
        String[] p = job.provider;
        String providerId = q.get("providerId");
        if (providerId != null && !providerId.isEmpty() && !providerId.equals(p[0])) {
            return LocalServer.json(location ? LocalServer.obj("code", "E502") : LocalServer.obj("code", "E502", "providerId", p[0]));
        }
        double left = LocalServer.metres(job.lat, job.lng, job.targetLat, job.targetLng);
        if (location && job.end == null && left > 0) {
            double f = Math.min(1, STEP_M / left);
            job.lat += (job.targetLat - job.lat) * f;
            job.lng += (job.targetLng - job.lng) * f;
            left = LocalServer.metres(job.lat, job.lng, job.targetLat, job.targetLng);
        }
        String code = job.end != null ? job.end : "S000";
        String lat = String.format(Locale.ROOT, "%.6f", job.lat), lng = String.format(Locale.ROOT, "%.6f", job.lng);
        if (location) {
            return LocalServer.json(LocalServer.obj("code", code, "lat", lat, "lng", lng));
        }
        String eta = String.valueOf((int) Math.ceil(left / 1000 / 30 * 60));
        return LocalServer.json(LocalServer.obj("code", code, "providerId", p[0], "name", p[1], "company", p[2], "type", p[3],
                "serviceType", p[4], "eta", eta, "lat", lat, "lng", lng));
    }
}
