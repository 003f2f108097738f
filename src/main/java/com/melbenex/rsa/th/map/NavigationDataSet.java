package com.melbenex.rsa.th.map;

import java.util.ArrayList;

/**
 * Placemarks of a KML route document; the one titled "Route" is kept apart as the route.
 */
public class NavigationDataSet {

    private final ArrayList<Placemark> placemarks = new ArrayList<Placemark>();
    private Placemark currentPlacemark;
    private Placemark routePlacemark;

    public Placemark getCurrentPlacemark() {
        return currentPlacemark;
    }

    public void setCurrentPlacemark(Placemark placemark) {
        this.currentPlacemark = placemark;
    }

    /** Appends the current placemark to the list. */
    public void addCurrentPlacemark() {
        placemarks.add(currentPlacemark);
    }

    public void setRoutePlacemark(Placemark placemark) {
        this.routePlacemark = placemark;
    }
}
