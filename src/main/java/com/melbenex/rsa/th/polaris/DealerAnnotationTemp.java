/*
 * Holds a dealer record on a map annotation: id, region, Thai and English address, name and
 * province, one remark, phone, fax, a phone array, and latitude and longitude as strings. It can
 * make a full round trip through an Android Parcel. writeToParcel writes fourteen entries in a
 * fixed order, and the CREATOR hands a parcel to the private constructor, which reads the same
 * fourteen entries back in that order. That constructor starts from this(null, null), so a
 * restored object carries only the dealer fields, without point, title, snippet, marker or
 * clustered list.
 */
package com.melbenex.rsa.th.polaris;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.sybevo.polaris.Annotation;
import com.google.android.maps.GeoPoint;

import java.util.List;

public class DealerAnnotationTemp extends Annotation implements Parcelable 
{   public static final String TAG = "[RSA_TH]"  + DealerAnnotationTemp.class.getSimpleName();
    
    private String _companyId;
    private String _companyNameTH;
    private String _companyNameEN;
    private String _addressTH;
    private String _addressEN;
    /**
     * Coordinates are kept as text; nothing here parses them or ties them to the GeoPoint passed
     * to the superclass.
     */
    private String _latitude;
    private String _longitude;
    private String _provinceTH;
    private String _provinceEN;
    private String _region;
    private String _phoneNumber;
    private String _faxNumber;
    private String _remark;
    private String[] _phoneNumbers;
    
    public String[] getPhoneNumbers() {
		return _phoneNumbers;
	}

	public void setPhoneNumbers(String[] _phoneNumbers) {
		this._phoneNumbers = _phoneNumbers;
	}

	public String getCompanyId() {
        return _companyId;
    }

    public void setCompanyId(String id) {
        this._companyId = id;
    }

    public String getRegion() {
        return _region;
    }

    public void setRegion(String region) {
        this._region = region;
    }
    
    public String getAddressTH() {
        return _addressTH;
    }

    public void setAddressTH(String addressTH) {
        this._addressTH = addressTH;
    }

    public String getAddressEN() {
        return _addressEN;
    }

    public void setAddressEN(String _addressEN) {
        this._addressEN = _addressEN;
    }
    
    public String getCompanyNameTH() {
        return _companyNameTH;
    }

    public void setCompanyNameTH(String companyNameTH) {
        this._companyNameTH = companyNameTH;
    }
    
    public String getCompanyNameEN() {
        return _companyNameEN;
    }

    public void setCompanyNameEn(String companyNameEN) {
        this._companyNameEN = companyNameEN;
    }
    
    public String getProvinceTH() {
        return _provinceTH;
    }

    public void setProvinceTH(String _provinceTH) {
        this._provinceTH = _provinceTH;
    }
    
    public String getProvinceEN() {
        return _provinceEN;
    }

    public void setProvinceEN(String _provinceEN) {
        this._provinceEN = _provinceEN;
    }
    
    public String getRemark() {
        return _remark;
    }

    public void setRemark(String _remark) {
        this._remark = _remark;
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this._phoneNumber = phoneNumber;
    }
    
    public String getFaxNumber() {
        return _faxNumber;
    }

    public void setFaxNumber(String _faxNumber) {
        this._faxNumber = _faxNumber;
    }
    
    public String getLatitude() {
        return _latitude;
    }

    public void setLatitude(String _latitude) {
        this._latitude = _latitude;
    }
    
    public String getLongitude() {
        return _longitude;
    }

    public void setLongitude(String _longitude) {
        this._longitude = _longitude;
    }
        
    /**
     * Chains to the four-argument constructor with a null snippet and a null marker. The parcel
     * constructor also enters here, with a null point and title.
     */
    public DealerAnnotationTemp(final GeoPoint geoPoint, final String title) {
        this(geoPoint, title, null, null);
    }

    public DealerAnnotationTemp(final GeoPoint geoPoint, final String title, final String snippet) {
        this(geoPoint, title, snippet, null);
    }
    
    /**
     * Assigns the inherited mMarker field directly, and stores null as given.
     */
    public DealerAnnotationTemp(final GeoPoint geoPoint, final String title, final String snippet, final Drawable marker) {
        super(geoPoint, title, snippet);
        mMarker = marker;
    }
    
    public DealerAnnotationTemp(final GeoPoint geoPoint, final String title, final String snippet, final Drawable marker, final List<Annotation> clusteredList) {
        super(geoPoint, title, snippet);
        mMarker = marker;
        setClusteredAnnotations(clusteredList);
    }

    /**
     * Here the clustered list comes before the marker, unlike the five-argument constructor, and
     * the marker goes through setMarker.
     */
    public DealerAnnotationTemp(final GeoPoint p, final String title, final String snippet, final List<Annotation> clusteredList, final Drawable marker
	    		, final String formatted_address, final String icon, final String id, final String name, final String phoneNumber
	    		, final String reference, final String[] types, final String vicinity, final String website) {
        super(p, title, snippet);

        setClusteredAnnotations(clusteredList);
        setMarker(marker);
        // Only the id and the phone number have a dealer field of their own.
        setCompanyId(id);
        setPhoneNumber(phoneNumber);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * This sequence is the contract with the parcel constructor below: id, region, address TH,
	 * address EN, name TH, name EN, province TH, province EN, remark, phone, phone array, fax,
	 * latitude, longitude. Any field that is reordered or added must change in both places.
	 * Otherwise every later value is read into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_companyId); 
		dest.writeString(_region);
		dest.writeString(_addressTH);
		dest.writeString(_addressEN);
		dest.writeString(_companyNameTH);
		dest.writeString(_companyNameEN);
		dest.writeString(_provinceTH);
		dest.writeString(_provinceEN);
		dest.writeString(_remark);
		dest.writeString(_phoneNumber);
		dest.writeStringArray(_phoneNumbers);
		dest.writeString(_faxNumber);
		dest.writeString(_latitude);
		dest.writeString(_longitude);
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances and arrays of this type from a
	 * parcel.
	 */
	public static final Parcelable.Creator<DealerAnnotationTemp> CREATOR = new Parcelable.Creator<DealerAnnotationTemp>() {
		@Override
		public DealerAnnotationTemp createFromParcel(Parcel in) {
			return new DealerAnnotationTemp(in);
		}

		@Override
		public DealerAnnotationTemp[] newArray(int size) {
			return new DealerAnnotationTemp[size];
		}
	};

	/**
	 * Reads entries in exactly the order writeToParcel wrote them. The eleventh entry uses
	 * createStringArray to match the writeStringArray call on the writing side.
	 */
	private DealerAnnotationTemp(Parcel in) {
		this(null, null);
		_companyId = in.readString();
		_region = in.readString();
		_addressTH = in.readString();
		_addressEN = in.readString();
		_companyNameTH = in.readString();
		_companyNameEN = in.readString();
		_provinceTH = in.readString();
		_provinceEN = in.readString();
		_remark = in.readString();
		_phoneNumber = in.readString();
		_phoneNumbers = in.createStringArray();
		_faxNumber = in.readString();
		_latitude = in.readString();
		_longitude = in.readString();
	}
}
