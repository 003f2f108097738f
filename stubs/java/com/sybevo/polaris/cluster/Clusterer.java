// Stand-in for the Polaris map library (com.sybevo.polaris.cluster), not served on Maven Central:
// groups the annotations whose markers fall close together at the map's current zoom. Each call of
// getClusters() groups again, so zooming in splits clusters and zooming out merges them.
package com.sybevo.polaris.cluster;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;
import com.sybevo.polaris.Annotation;
import com.sybevo.polaris.PolarisMapView;

import java.util.ArrayList;
import java.util.List;

public class Clusterer {
    private final PolarisMapView map;
    private final ClusterConfig config;
    private final List<Annotation> annotations = new ArrayList<Annotation>();

    public Clusterer(PolarisMapView map) {
        this(map, new ArrayList<Annotation>(), new ClusterConfig(4, 8));
    }

    public Clusterer(PolarisMapView map, ClusterConfig config) {
        this(map, new ArrayList<Annotation>(), config);
    }

    public Clusterer(PolarisMapView map, List<Annotation> annotations) {
        this(map, annotations, new ClusterConfig(4, 8));
    }

    public Clusterer(PolarisMapView map, List<Annotation> annotations, ClusterConfig config) {
        this.map = map;
        this.config = config;
        add(annotations);
    }

    public void add(Annotation annotation) {
        if (annotation != null && annotation.getPoint() != null) {
            annotations.add(annotation);
        }
    }

    public void add(List<? extends Annotation> list) {
        for (Annotation a : list) {
            add(a);
        }
    }

    public void clearAnnotations() {
        annotations.clear();
    }

    /**
     * A lone annotation is returned as it is; a group becomes a new Annotation at the members'
     * mean position, titled with their count, whose getClusteredAnnotations() lists them.
     */
    public List<Annotation> getClusters() {
        DisplayMetrics dm = map.getResources().getDisplayMetrics();
        int w = map.getWidth() > 0 ? map.getWidth() : dm.widthPixels;
        int h = map.getHeight() > 0 ? map.getHeight() : dm.heightPixels;
        float reachX = w / (2f * config.columns), reachY = h / (2f * config.rows);
        Projection projection = map.getProjection();
        int n = annotations.size();
        Point[] px = new Point[n];
        for (int i = 0; i < n; i++) {
            px[i] = projection.toPixels(annotations.get(i).getPoint(), null);
        }
        boolean[] used = new boolean[n];
        List<Annotation> clusters = new ArrayList<Annotation>();
        for (int i = 0; i < n; i++) {
            if (used[i]) {
                continue;
            }
            List<Annotation> members = new ArrayList<Annotation>();
            long lat = 0, lng = 0;
            for (int j = i; j < n; j++) {
                if (!used[j] && Math.abs(px[j].x - px[i].x) < reachX && Math.abs(px[j].y - px[i].y) < reachY) {
                    used[j] = true;
                    Annotation a = annotations.get(j);
                    members.add(a);
                    lat += a.getPoint().getLatitudeE6();
                    lng += a.getPoint().getLongitudeE6();
                }
            }
            if (members.size() == 1) {
                clusters.add(members.get(0));
            } else {
                int count = members.size();
                Annotation cluster = new Annotation(new GeoPoint((int) (lat / count), (int) (lng / count)),
                        String.valueOf(count));
                cluster.setClusteredAnnotations(members);
                clusters.add(cluster);
            }
        }
        return clusters;
    }
}
