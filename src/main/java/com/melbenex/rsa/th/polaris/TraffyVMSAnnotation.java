/*
 * A map annotation that carries a numbered entry: English and Thai names, a url, a pstop value and
 * coordinates, all as strings set after construction. It declares Parcelable, but writeToParcel
 * writes nothing, so none of these fields pass through a parcel.
 */
package com.melbenex.rsa.th.polaris;

import android.os.Parcel;
import android.os.Parcelable;

import com.sybevo.polaris.Annotation;
import com.google.android.maps.GeoPoint;

public class TraffyVMSAnnotation extends Annotation implements Parcelable
{
	/**
	 * Lists the two kinds, CCTV and VMS; no field of this class stores a Type.
	 */
	public enum Type{
		CCTV, VMS;
	}
	
    private String no;
	private String name;
    private String name_th;
    private String url;
    private String point_lat;
    private String point_lng;
    private String pstop;
    
    public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameTH() {
		return name_th;
	}

	public void setNameTH(String name_th) {
		this.name_th = name_th;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPointLat() {
		return point_lat;
	}

	public void setPointLat(String point_lat) {
		this.point_lat = point_lat;
	}

	public String getPointLng() {
		return point_lng;
	}

	public void setPointLng(String point_lng) {
		this.point_lng = point_lng;
	}

	public String getPstop() {
		return pstop;
	}

	public void setPstop(String pstop) {
		this.pstop = pstop;
	}

	/**
	 * Uses the superclass's two-argument constructor, so no snippet or marker is set here.
	 */
	public TraffyVMSAnnotation(final GeoPoint geoPoint, final String title) {
        super(geoPoint, title);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {}
}
