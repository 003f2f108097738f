/*
 * Carries a dealer's company record on a map annotation: company id, Thai and English names,
 * addresses, provinces and remarks, plus region, phone, fax and a phone array. Latitude and
 * longitude are kept as strings, separate from the GeoPoint given to the superclass. Constructors
 * set the point, title and snippet through Annotation, and optionally a marker and a clustered
 * list. The long constructor also keeps the id and phone number from a place-style argument list.
 * writeToParcel flattens the dealer fields into a parcel in a fixed order.
 */
package com.melbenex.rsa.th.polaris;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybevo.polaris.Annotation;
import com.google.android.maps.GeoPoint;

import java.util.List;

public class DealerAnnotation extends Annotation implements Parcelable 
{   public static final String TAG = "[RSA_TH]"  + DealerAnnotation.class.getSimpleName();
    
    private String companyId;
    private String companyNameTh;
    private String companyNameEn;
    private String addressTh;
    private String addressEn;
    /**
     * Coordinates are stored as the text they were set with; nothing here parses them or keeps
     * them in step with the GeoPoint.
     */
    private String lat;
    private String lon;
    private String provinceTh;
    private String provinceEn;
    private String region;
    private String phone;
    private String fax;
    private String remarkTh;
    private String remarkEn;
    /**
     * Kept alongside the single phone string; the two are set independently, and neither is
     * derived from the other.
     */
    private String[] phones;
    
    public String[] getPhones() {
		return phones;
	}

	public void setPhones(String[] phones) {
		this.phones = phones;
	}

	public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String id) {
        this.companyId = id;
    }

    public String getCompanyNameTh() {
        return companyNameTh;
    }

    public void setCompanyNameTh(String companyNameTh) {
        this.companyNameTh = companyNameTh;
    }

    public String getCompanyNameEn() {
    	return companyNameEn;
    }

    public void setCompanyNameEn(String companyNameEn) {
        this.companyNameEn = companyNameEn;
    }

    public String getAddressTh() {
        return addressTh;
    }

    public void setAddressTh(String address) {
        this.addressTh = address;
    }

    public String getAddressEn() {
        return addressEn;
    }

    public void setAddressEn(String address) {
        this.addressEn = address;
    }

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getProvinceTh() {
		return provinceTh;
	}

	public void setProvinceTh(String provinceTh) {
		this.provinceTh = provinceTh;
	}

	public String getProvinceEn() {
		return provinceEn;
	}

	public void setProvinceEn(String provinceEn) {
		this.provinceEn = provinceEn;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getRemarkTh() {
		return remarkTh;
	}

	public void setRemarkTh(String remarkTh) {
		this.remarkTh = remarkTh;
	}

	public String getRemarkEn() {
		return remarkEn;
	}

	public void setRemarkEn(String remarkEn) {
		this.remarkEn = remarkEn;
	}

	/**
	 * Chains to the four-argument constructor with a null snippet and a null marker.
	 */
	public DealerAnnotation(final GeoPoint geoPoint, final String title) {
        this(geoPoint, title, null, null);
    }

    public DealerAnnotation(final GeoPoint geoPoint, final String title, final String snippet) {
        this(geoPoint, title, snippet, null);
    }
    
    /**
     * Writes the inherited mMarker field directly, and stores null as given.
     */
    public DealerAnnotation(final GeoPoint geoPoint, final String title, final String snippet, final Drawable marker) {
        super(geoPoint, title, snippet);
        mMarker = marker;
    }
    
    public DealerAnnotation(final GeoPoint geoPoint, final String title, final String snippet, final Drawable marker, final List<Annotation> clusteredList) {
        super(geoPoint, title, snippet);
        mMarker = marker;
        setClusteredAnnotations(clusteredList);
    }

    /**
     * The argument order differs from the five-argument constructor: here the clustered list comes
     * before the marker, and the marker is set through setMarker.
     */
    public DealerAnnotation(final GeoPoint p, final String title, final String snippet, final List<Annotation> clusteredList, final Drawable marker
	    		, final String formatted_address, final String icon, final String id, final String name, final String phoneNumber
	    		, final String reference, final String[] types, final String vicinity, final String website) {
        super(p, title, snippet);

        setClusteredAnnotations(clusteredList);
        setMarker(marker);
        // Only the id and the phone number have a dealer field of their own.
        setCompanyId(id);
        setPhone(phoneNumber);
	}
    
	/**
	 * Returns 0 because only strings and a string array are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes in this order: id, Thai and English names, Thai and English addresses, lat, lon, Thai
	 * and English provinces, phone, the phones array, fax, then Thai and English remarks. A reader
	 * must take them in exactly this sequence, using an array read for the eleventh entry.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(companyId);
		dest.writeString(companyNameTh);
		dest.writeString(companyNameEn);
		dest.writeString(addressTh);
		dest.writeString(addressEn);
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(provinceTh);
		dest.writeString(provinceEn);
		dest.writeString(phone);
		dest.writeStringArray(phones);
		dest.writeString(fax);
		dest.writeString(remarkTh);
		dest.writeString(remarkEn);
	}
}
