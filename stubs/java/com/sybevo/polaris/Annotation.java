// Stand-in for the Polaris map library (com.sybevo.polaris), not served on Maven Central:
// a point on the map with a title, a snippet, an optional marker and, for a cluster, its members.
package com.sybevo.polaris;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

import java.util.List;

public class Annotation {
    protected Drawable mMarker;
    private final GeoPoint mPoint;
    private final String mTitle;
    private final String mSnippet;
    private List<Annotation> mClustered;

    public Annotation(GeoPoint point, String title) {
        this(point, title, null);
    }

    public Annotation(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** A marker without bounds is drawn with its bottom centre on the point. */
    public void setMarker(Drawable marker) {
        mMarker = marker;
    }

    public boolean isCluster() {
        return mClustered != null && mClustered.size() > 1;
    }

    public List<Annotation> getClusteredAnnotations() {
        return mClustered;
    }

    public void setClusteredAnnotations(List<Annotation> annotations) {
        mClustered = annotations;
    }
}
