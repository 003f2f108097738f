/*
 * Holds one campaign entry and makes it Parcelable so Android can pass it between components. The
 * entry has a numeric id, campaign id and type, schema id, title, name, start and end dates, last
 * publish state and URL. The Parcel constructor and writeToParcel move these ten fields in one
 * fixed order, the id as a long and the rest as strings, so dates stay as text.
 */
package com.melbenex.rsa.th.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class HondaUpdateVO implements Parcelable {
	
	public static final String TAG = HondaUpdateVO.class.getSimpleName();

	// ID
	private long _id;
	
	// CampaignID
	private String _campaignId;
	
	private String _campaignType;
	
	// SchemaID
	private String _schemaId;
	
	// Title
	private String _title;

	// Name
	private String _name;

	// StartDate
	private String _startDate;

	// EndDate
	private String _endDate;

	/**
	 * Stored as given, like the other string fields; no accessor here reads meaning from it or
	 * checks it.
	 */
	private String _lastPublishState;

	// Url
	private String _url;

	/**
	 * Primitive long, so it is 0 until setId is called or a parcel supplies it.
	 */
	public long getId() {
		return _id;
	} 
	
	public void setId(long id) {
		_id = id;
	}
	
	public String getCampaignId() {
		return _campaignId;
	}

	public void setCampaignId(String campaignId) {
		_campaignId = campaignId;
	}

	public String getCampaignType() {
		return _campaignType;
	}
	
	public void setCampaignType(String campaignType) {
		_campaignType = campaignType;
	}
	
	public String getSchemaId() {
		return _schemaId;
	}

	public void setSchemaId(String SchemaId) {
		_schemaId = SchemaId;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getStartDate() {
		return _startDate;
	}

	public void setStartDate(String startDate) {
		_startDate = startDate;
	}

	public String getEndDate() {
		return _endDate;
	}

	public void setEndDate(String endDate) {
		_endDate = endDate;
	}

	public String getLastPublishState() {
		return _lastPublishState;
	}

	public void setLastPublishState(String lastPublishState) {
		_lastPublishState = lastPublishState;
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public HondaUpdateVO() {
	}

	/**
	 * Mirrors writeToParcel: the long comes first, then the nine strings in the same order; a
	 * mismatch would put values into the wrong fields.
	 */
	public HondaUpdateVO(Parcel in) {
		_id = in.readLong();
		_campaignId = in.readString();
		_campaignType = in.readString();
		_schemaId = in.readString();
		_title = in.readString();
		_name = in.readString();
		_startDate = in.readString();
		_endDate = in.readString();
		_lastPublishState = in.readString();
		_url = in.readString();
	}

	/**
	 * Zero: no file descriptors are written to the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeString(_campaignId);
		dest.writeString(_campaignType);
		dest.writeString(_schemaId);
		dest.writeString(_title);
		dest.writeString(_name);
		dest.writeString(_startDate);
		dest.writeString(_endDate);
		dest.writeString(_lastPublishState);
		dest.writeString(_url);
	}
	
	/**
	 * Android finds this static CREATOR by name when rebuilding objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<HondaUpdateVO> CREATOR = new Creator<HondaUpdateVO>() {

		@Override
		public HondaUpdateVO createFromParcel(Parcel source) {
			return new HondaUpdateVO(source);
		}

		@Override
		public HondaUpdateVO[] newArray(int size) {
			return new HondaUpdateVO[size];
		}
	};

}
