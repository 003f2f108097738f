/*
 * Filled by field name from the details JSON in GooglePlacesManager.getPlaceDetails; result holds
 * the one Place.
 */
package com.melbenex.rsa.th.googleplaces;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Reply of a Places details request.
 */
public class PlaceDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    @Key
    public String status;

    @Key
    public Place result;
}
