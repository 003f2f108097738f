// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.GroundOverlay), needs Google Play
// services and is not served: an image on a GoogleMap; its state is the GroundOverlayOptions it was added with.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Map;

public final class GroundOverlay {
    private final GroundOverlayOptions state;
    private final Map<Object, Object> owner;
    private final View view;

    /** Stand-in plumbing: made by GoogleMap.addGroundOverlay. */
    public GroundOverlay(GroundOverlayOptions state, Map<Object, Object> owner, View view) {
        this.state = state;
        this.owner = owner;
        this.view = view;
    }

    public void setVisible(boolean visible) {
        state.visible(visible);
        view.invalidate();
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
