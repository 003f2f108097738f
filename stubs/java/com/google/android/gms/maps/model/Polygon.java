// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.Polygon), needs Google Play
// services and is not served: a filled shape on a GoogleMap; its state is the PolygonOptions it was added with.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Map;

public final class Polygon {
    private final PolygonOptions state;
    private final Map<Object, Object> owner;
    private final View view;

    /** Stand-in plumbing: made by GoogleMap.addPolygon. */
    public Polygon(PolygonOptions state, Map<Object, Object> owner, View view) {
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
