/*
 * Holds one nearby-place result on a map annotation: string details, an array of type strings, and
 * six coordinates for a location and for the northeast and southwest corners of its viewport.
 * Constructors pass the point, title and snippet to the Annotation superclass and store an
 * optional marker and clustered list. The detail fields are filled afterwards through setters.
 * writeToParcel flattens only these detail fields, in a fixed order, so the point, title, snippet
 * and marker are not part of the parcel.
 */
package com.melbenex.rsa.th.polaris;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybevo.polaris.Annotation;
import com.google.android.maps.GeoPoint;

import java.util.List;

public class AroundMeAnnotation extends Annotation implements Parcelable 
{   public static final String TAG = "[RSA_TH]"  + AroundMeAnnotation.class.getSimpleName();
    
    private String _id;
    private String _name;
    private String _reference;
    private String _icon;
    private String _vicinity;
    private String _formatted_address;
    private String _formatted_phone_number;
    private String[] _types;
    /**
     * The six coordinates start at -1.0 until their setters run. Because the setters take a
     * primitive double, these boxed fields never hold null, so the unboxing getters and the
     * writeDouble calls cannot meet a null.
     */
    private Double _geometry_location_lat = -1.0;
    private Double _geometry_location_lng = -1.0;
    private Double _geometry_viewport_northeast_lat = -1.0;
    private Double _geometry_viewport_northeast_lng = -1.0;
    private Double _geometry_viewport_southwest_lat = -1.0;
    private Double _geometry_viewport_southwest_lng = -1.0;
    
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getReference() {
        return _reference;
    }

    public void setReference(String reference) {
        this._reference = reference;
    }

    public String getIcon() {
        return _icon;
    }

    public void setIcon(String icon) {
        this._icon = icon;
    }
    
    public String getVicinity() {
        return _vicinity;
    }

    public void setVicinity(String vicinity) {
        this._vicinity = vicinity;
    }

    public String getFormattedAddress() {
        return _formatted_address;
    }

    public void setFormattedAddress(String address) {
        this._formatted_address = address;
    }

    public String getFormattedPhoneNumber() {
        return _formatted_phone_number;
    }

    public void setFormattedPhoneNumber(String phoneNumber) {
        this._formatted_phone_number = phoneNumber;
    }
    
    /**
     * Returns the stored array itself, so changes made through the returned reference are seen by
     * this annotation.
     */
    public String[] getTypes() {
		return _types;
	}

	public void setTypes(String[] _types) {
		this._types = _types;
	}

	public double getGeometryLocationLat() {
        return _geometry_location_lat;
    }

    public void setGeometryLocationLat(double geometry_location_lat) {
        this._geometry_location_lat = geometry_location_lat;
    }
    
    public double getGeometryLocationLng() {
        return _geometry_location_lng;
    }

    public void setGeometryLocationLng(double geometry_location_lng) {
        this._geometry_location_lng = geometry_location_lng;
    }
    
    public double getGeometryViewportNortheastLat() {
        return _geometry_viewport_northeast_lat;
    }

    public void setGeometryViewportNortheastLat(double geometry_viewport_northeast_lat) {
        this._geometry_viewport_northeast_lat = geometry_viewport_northeast_lat;
    }
    
    public double getGeometryViewportNortheastLng() {
        return _geometry_viewport_northeast_lng;
    }

    public void setGeometryViewportNortheastLng(double geometry_viewport_northeast_lng) {
        this._geometry_viewport_northeast_lng = geometry_viewport_northeast_lng;
    }
    
    public double getGeometryViewportSouthwestLat() {
        return _geometry_viewport_southwest_lat;
    }

    public void setGeometryViewportSouthwestLat(double geometry_viewport_southwest_lat) {
        this._geometry_viewport_southwest_lat = geometry_viewport_southwest_lat;
    }
    
    public double getGeometryViewportSouthwestLng() {
        return _geometry_viewport_southwest_lng;
    }

    public void setGeometryViewportSouthwestLng(double geometry_viewport_southwest_lng) {
        this._geometry_viewport_southwest_lng = geometry_viewport_southwest_lng;
    }
    
    /**
     * Chains to the four-argument constructor with a null snippet and a null marker.
     */
    public AroundMeAnnotation(final GeoPoint geoPoint, final String title) {
        this(geoPoint, title, null, null);
    }

    public AroundMeAnnotation(final GeoPoint geoPoint, final String title, final String snippet) {
        this(geoPoint, title, snippet, null);
    }
    
    /**
     * Assigns the inherited mMarker field directly rather than through a setter, and stores a null
     * marker as given.
     */
    public AroundMeAnnotation(final GeoPoint geoPoint, final String title, final String snippet, final Drawable marker) {
        super(geoPoint, title, snippet);
        mMarker = marker;
    }
    
    /**
     * Does the same as the four-argument form, then attaches the annotations grouped under this
     * one.
     */
    public AroundMeAnnotation(final GeoPoint geoPoint, final String title, final String snippet, final Drawable marker, final List<Annotation> clusteredList) {
        super(geoPoint, title, snippet);
        mMarker = marker;
        setClusteredAnnotations(clusteredList);
    }

	/**
	 * Returns 0 because the parcel carries only strings, a string array and doubles, and no file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes seven strings, then the types array, then six doubles: location lat and lng,
	 * northeast lat and lng, southwest lat and lng. Anything reading this parcel must read the
	 * same kinds in the same order, with an array read coming right after the seventh string.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_id);
		dest.writeString(_name);
		dest.writeString(_reference);
		dest.writeString(_icon);
		dest.writeString(_vicinity);
		dest.writeString(_formatted_address);
		dest.writeString(_formatted_phone_number);
		dest.writeStringArray(_types);
		dest.writeDouble(_geometry_location_lat);
        dest.writeDouble(_geometry_location_lng);
        dest.writeDouble(_geometry_viewport_northeast_lat);
        dest.writeDouble(_geometry_viewport_northeast_lng);
        dest.writeDouble(_geometry_viewport_southwest_lat);
        dest.writeDouble(_geometry_viewport_southwest_lng);
	}
}
