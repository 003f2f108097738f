// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.Marker), needs Google Play services
// and is not served: a marker on a GoogleMap; its state is the MarkerOptions it was added with.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Map;

public final class Marker {
    private final MarkerOptions state;
    private final Map<Object, Object> owner;
    private final View view;
    private boolean infoWindowShown;

    /** Stand-in plumbing: made by GoogleMap.addMarker; owner maps the map's shapes to their options. */
    public Marker(MarkerOptions state, Map<Object, Object> owner, View view) {
        this.state = state;
        this.owner = owner;
        this.view = view;
    }

    public LatLng getPosition() {
        return state.getPosition();
    }

    public void setPosition(LatLng position) {
        state.position(position);
        view.invalidate();
    }

    public String getTitle() {
        return state.getTitle();
    }

    public void setTitle(String title) {
        state.title(title);
        view.invalidate();
    }

    public String getSnippet() {
        return state.getSnippet();
    }

    public void setSnippet(String snippet) {
        state.snippet(snippet);
        view.invalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        state.icon(icon);
        view.invalidate();
    }

    public void setVisible(boolean visible) {
        state.visible(visible);
        if (!visible) {
            infoWindowShown = false;
        }
        view.invalidate();
    }

    public boolean isVisible() {
        return state.isVisible();
    }

    public void setZIndex(float zIndex) {
        state.zIndex(zIndex);
        view.invalidate();
    }

    /** Only one info window is open at a time. */
    public void showInfoWindow() {
        for (Object shape : owner.keySet()) {
            if (shape instanceof Marker) {
                ((Marker) shape).infoWindowShown = false;
            }
        }
        infoWindowShown = owner.containsKey(this);
        view.invalidate();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        view.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    // One handle per marker, so identity is equality.
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    public void remove() {
        owner.remove(this);
        infoWindowShown = false;
        view.invalidate();
    }
}
