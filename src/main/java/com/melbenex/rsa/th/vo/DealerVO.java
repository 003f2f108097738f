/*
 * Holds one dealer record and lets Android pass it between components as a Parcelable. The record
 * has a company id, region, TH and EN names, addresses and provinces, a remark, a phone number and
 * a phone array, fax and coordinates. writeToParcel and the Parcel constructor handle all fourteen
 * fields in one fixed order. Android rebuilds instances and arrays through CREATOR.
 */
package com.melbenex.rsa.th.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class DealerVO implements Parcelable {

	/**
	 * Simple class name, available as a log tag; it is never written to the parcel.
	 */
	public static final String TAG = DealerVO.class.getSimpleName();
	
	private String _companyId;
	private String _region;
	private String _addressTH;
	private String _addressEN;
	private String _companyNameTH;
	private String _companyNameEN;
	private String _provinceTH;
	private String _provinceEN;
	private String _remark;
	private String _phoneNumber;
	/**
	 * A separate field from _phoneNumber; neither setter updates the other.
	 */
	private String[] _phoneNumbers;
	private String _faxNumber;
	private String _latitude;
	private String _longitude;
	
	public String getCompanyId() {
		return _companyId;
	}

	public void setCompanyId(String id) {
		_companyId = id;
	}

	public String getRegion() {
		return _region;
	}
	
	public void setRegion(String region) {
		_region = region;
	}
	
	public String getAddressTH() {
		return _addressTH;
	}

	public void setAddressTH(String addressTH) {
		_addressTH = addressTH;
	}
	
	public String getAddressEN() {
		return _addressEN;
	}

	/**
	 * Writer for _addressEN, spelled setAaddressEN; it assigns through this because the parameter
	 * has the field's name.
	 */
	public void setAaddressEN(String _addressEN) {
		this._addressEN = _addressEN;
	}

	public String getCompanyNameTH() {
		return _companyNameTH;
	}

	public void setCompanyNameTH(String companyNameTH) {
		_companyNameTH = companyNameTH;
	}

	public String getCompanyNameEN() {
		return _companyNameEN;
	}

	/**
	 * Writer for _companyNameEN, spelled with a lower-case n at the end.
	 */
	public void setCompanyNameEn(String companyNameEN) {
		_companyNameEN = companyNameEN;
	}

	public String getProvinceTH() {
		return _provinceTH;
	}

	public void setProvinceTH(String provinceTH) {
		_provinceTH = provinceTH;
	}
	
	public String getProvinceEN() {
		return _provinceEN;
	}

	public void setProvinceEN(String provinceEN) {
		_provinceEN = provinceEN;
	}
	
	public String getRemark() {
		return _remark;
	}

	public void setRemark(String remark) {
		_remark = remark;
	}

	public String getPhoneNumber() {
		return _phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		_phoneNumber = phoneNumber;
	}
	
	/**
	 * Returns the stored array itself, so a caller's element changes show up in this object.
	 */
	public String[] getPhoneNumbers() {
		return _phoneNumbers;
	}

	public void setPhoneNumbers(String[] phoneNumbers) {
		_phoneNumbers = phoneNumbers;
	}

	public String getFaxNumber() {
		return _faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		_faxNumber = faxNumber;
	}
	
	public String getLatitude() {
		return _latitude;
	}

	public void setLatitude(String latitude) {
		_latitude = latitude;
	}

	public String getLongitude() {
		return _longitude;
	}

	public void setLongitude(String longitude) {
		_longitude = longitude;
	}
	
	/* Parcelling */

	public DealerVO() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a Parcel holds no field names,
	 * so reordering or adding a field on one side only shifts every later value.
	 */
	public DealerVO(Parcel in) {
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
		// Paired with writeStringArray below; a null array comes back as null.
		_phoneNumbers = in.createStringArray();
		_faxNumber = in.readString();
		_latitude = in.readString();
		_longitude = in.readString();
	}

	/**
	 * Android looks up this static CREATOR by name to rebuild DealerVO objects from a Parcel and
	 * to allocate arrays of them.
	 */
	public static final Parcelable.Creator<DealerVO> CREATOR = new Parcelable.Creator<DealerVO>() {
		@Override
		public DealerVO createFromParcel(Parcel in) {
			return new DealerVO(in);
		}

		@Override
		public DealerVO[] newArray(int size) {
			return new DealerVO[size];
		}
	};

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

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
}
