/*
 * Attaches a place search result to a map annotation. It holds nine place fields (address, icon,
 * id, name, phone, reference, types, vicinity, website) and two GeoPoints for the northeast and
 * southwest corners of a viewport. The long constructor copies every place argument into its field
 * after setting the clustered list and marker. The shorter constructors leave the place fields
 * null for setters to fill. The class is not Parcelable.
 */
package com.melbenex.rsa.th.polaris;

import android.graphics.drawable.Drawable;

import com.sybevo.polaris.Annotation;
import com.google.android.maps.GeoPoint;

import java.util.List;

public class PlaceAnnotation extends Annotation
{
    private String place_formatted_address;
    private String place_icon;
    private String place_id;
    private String place_name;
    private String place_phoneNumber;
    private String place_reference;
    private String[] place_types;
    private String place_vicinity;
    private String place_website;

    /**
     * The viewport corners are set only through their setters; no constructor assigns them, so
     * they stay null until then.
     */
    private GeoPoint viewportNE;
    private GeoPoint viewportSW;
    
    public GeoPoint getViewportNE() {
		return viewportNE;
	}

	public void setViewportNE(GeoPoint viewportNE) {
		this.viewportNE = viewportNE;
	}

	public GeoPoint getViewportSW() {
		return viewportSW;
	}

	public void setViewportSW(GeoPoint viewportSW) {
		this.viewportSW = viewportSW;
	}
    
    public String getPlace_icon() {
		return place_icon;
	}

	public void setPlace_icon(String place_icon) {
		this.place_icon = place_icon;
	}
	
	public String getPlace_id() {
		return place_id;
	}

	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}

	public String getPlace_name() {
		return place_name;
	}

	public void setPlace_name(String place_name) {
		this.place_name = place_name;
	}

	public String getPlace_reference() {
		return place_reference;
	}

	public void setPlace_reference(String place_reference) {
		this.place_reference = place_reference;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getPlace_types() {
		return place_types;
	}

	public void setPlace_types(String[] place_types) {
		this.place_types = place_types;
	}

	public String getPlace_vicinity() {
		return place_vicinity;
	}

	public void setPlace_vicinity(String place_vicinity) {
		this.place_vicinity = place_vicinity;
	}

	public String getPlace_formatted_address() {
        return place_formatted_address;
    }

    public void setPlace_formatted_address(String address) {
        this.place_formatted_address = address;
    }

    public String getPlace_phoneNumber() {
        return place_phoneNumber;
    }

    public void setPlace_phoneNumber(String phoneNumber) {
        this.place_phoneNumber = phoneNumber;
    }
    
    public String getPlace_website() {
        return place_website;
    }

    public void setPlace_website(String website) {
        this.place_website = website;
    }

    /**
     * Chains to the four-argument constructor with a null snippet and a null marker.
     */
    public PlaceAnnotation(final GeoPoint geoPoint, final String title) {
        this(geoPoint, title, null, null);
    }

    public PlaceAnnotation(final GeoPoint geoPoint, final String title, final String snippet) {
        this(geoPoint, title, snippet, null);
    }
    
    /**
     * Writes the inherited mMarker directly, and stores a null marker as given.
     */
    public PlaceAnnotation(final GeoPoint geoPoint, final String title, final String snippet, final Drawable marker) {
        super(geoPoint, title, snippet);
        mMarker = marker;
    }
    
    /**
     * Handles the point, title, snippet and marker as the four-argument form does, then attaches
     * the clustered annotations.
     */
    public PlaceAnnotation(final GeoPoint geoPoint, final String title, final String snippet, final Drawable marker, final List<Annotation> clusteredList) {
        super(geoPoint, title, snippet);
        mMarker = marker;
        setClusteredAnnotations(clusteredList);
    }

    /**
     * Each place argument goes into its matching field, so a null for any of them leaves that
     * field null. In this argument list the clustered list comes before the marker.
     */
    public PlaceAnnotation(final GeoPoint p, final String title, final String snippet, final List<Annotation> clusteredList, final Drawable marker
    		, final String formatted_address, final String icon, final String id, final String name, final String phoneNumber
    		, final String reference, final String[] types, final String vicinity, final String website) {
        super(p, title, snippet);

        setClusteredAnnotations(clusteredList);
        setMarker(marker);
        setPlace_formatted_address(formatted_address);
        setPlace_icon(icon);
        setPlace_id(id);
        setPlace_name(name);
        setPlace_phoneNumber(phoneNumber);
        setPlace_reference(reference);
        setPlace_types(types);
        setPlace_vicinity(vicinity);
        setPlace_website(website);
	}
}
