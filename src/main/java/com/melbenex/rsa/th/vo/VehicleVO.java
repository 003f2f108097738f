/*
 * Holds one vehicle record and lets Android pass it as a Parcelable. The record has a numeric id,
 * brand, model, year, chassis number, color, license plate, province, and create and update times.
 * The id is a long and the other nine fields are strings. The Parcel constructor and writeToParcel
 * move all ten in one shared order.
 */
package com.melbenex.rsa.th.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleVO implements Parcelable {
	
	public static final String TAG = VehicleVO.class.getSimpleName();

	// ID
	private long _id;

	// Brand
	private String _brand;

	// Model
	private String _model;

	// Registration Year
	private String _year;

	// Chassis Number
	private String _chassisNumber;

	// Color
	private String _color;	
	
	// License Number
	private String _licensePlate;

	// Province
	private String _province;
	
	// Create Datetime
	private String _createDatetime;
	
	// Last Update Datetime
	private String _lastUpdateDatetime;

	/**
	 * Primitive long, so it is 0 until setId runs or a parcel supplies it.
	 */
	public long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}

	public String getBrand() {
		return _brand;
	}

	public void setBrand(String brand) {
		_brand = brand;
	}

	public String getModel() {
		return _model;
	}

	public void setModel(String model) {
		_model = model;
	}
	
	/**
	 * The year is kept as a string; nothing parses it or checks its range.
	 */
	public String getYear() {
		return _year;
	}

	public void setYear(String year) {
		_year = year;
	}
	
	public String getChassisNumber() {
		return _chassisNumber;
	}

	public void setChassisNumber(String chassisNumber) {
		_chassisNumber = chassisNumber;
	}
	
	public String getColor() {
		return _color;
	}

	/**
	 * The parameter is named province but its value goes to _color; only setProvince sets the
	 * province field.
	 */
	public void setColor(String province) {
		_color = province;
	}

	public String getLicensePlate() {
		return _licensePlate;
	}

	public void setLicensePlate(String licenseNumber) {
		_licensePlate = licenseNumber;
	}

	public String getProvince() {
		return _province;
	}

	public void setProvince(String province) {
		_province = province;
	}
	
	public String getCreateDatetime() {
		return _createDatetime;
	}

	public void setCreateDatetime(String createDatetime) {
		_createDatetime = createDatetime;
	}

	public String getLastUpdateDatetime() {
		return _lastUpdateDatetime;
	}

	public void setLastUpdateDatetime(String lastUpdateDatetime) {
		_lastUpdateDatetime = lastUpdateDatetime;
	}

	public VehicleVO() {
	}

	/**
	 * Reads in the order writeToParcel writes, the long and then nine strings; changing one side
	 * alone shifts every later field.
	 */
	public VehicleVO(Parcel in) {
		_id = in.readLong();
		_brand = in.readString();
		_model = in.readString();
		_year = in.readString();
		_chassisNumber = in.readString();
		_color = in.readString();
		_licensePlate = in.readString();
		_province = in.readString();
		_createDatetime = in.readString();
		_lastUpdateDatetime = in.readString();
	}

	/**
	 * Zero: the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeString(_brand);
		dest.writeString(_model);
		dest.writeString(_year);
		dest.writeString(_chassisNumber);
		dest.writeString(_color);
		dest.writeString(_licensePlate);
		dest.writeString(_province);
		dest.writeString(_createDatetime);
		dest.writeString(_lastUpdateDatetime);
	}
	
	/**
	 * Android rebuilds VehicleVO objects and arrays from a Parcel through this static CREATOR.
	 */
	public static final Parcelable.Creator<VehicleVO> CREATOR = new Creator<VehicleVO>() {

		@Override
		public VehicleVO createFromParcel(Parcel source) {
			return new VehicleVO(source);
		}

		@Override
		public VehicleVO[] newArray(int size) {
			return new VehicleVO[size];
		}
	};

}
