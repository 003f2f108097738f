package com.melbenex.rsa.th.map;

/**
 * One KML Placemark: name, description and the raw coordinates text.
 */
public class Placemark {

    private String title;
    private String description;
    private String coordinates;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }
}
