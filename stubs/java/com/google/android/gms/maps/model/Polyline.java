// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.Polyline), needs Google Play
// services and is not served: a line on a GoogleMap; its state is the PolylineOptions it was added with.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Map;

public final class Polyline {
    private final PolylineOptions state;
    private final Map<Object, Object> owner;
    private final View view;

    /** Stand-in plumbing: made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions state, Map<Object, Object> owner, View view) {
        this.state = state;
        this.owner = owner;
        this.view = view;
    }

    public void setClickable(boolean clickable) {
        state.clickable(clickable);
    }

    public void setVisible(boolean visible) {
        state.visible(visible);
        view.invalidate();
    }

    public void setZIndex(float zIndex) {
        state.zIndex(zIndex);
        view.invalidate();
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
