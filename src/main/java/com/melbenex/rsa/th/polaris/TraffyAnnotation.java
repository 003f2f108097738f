package com.melbenex.rsa.th.polaris;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;
import com.sybevo.polaris.Annotation;

/**
 * Map annotation for a Traffy CCTV camera (type "cctv") or VMS sign (type "vms"). All values are
 * kept as the strings of the Traffy reply; list holds a camera's image URLs.
 */
public class TraffyAnnotation extends Annotation implements Parcelable {

    private String no;
    private String name;
    private String nameTH;
    private String pointLat;
    private String pointLng;
    private String available;
    private String url;
    private String lastUpdate;
    private String src;
    private String desc;
    private String pstop;
    private String type;
    private String[] list;

    public TraffyAnnotation(GeoPoint point, String title) {
        super(point, title);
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
        return nameTH;
    }

    public void setNameTH(String nameTH) {
        this.nameTH = nameTH;
    }

    public void setPointLat(String pointLat) {
        this.pointLat = pointLat;
    }

    public void setPointLng(String pointLng) {
        this.pointLng = pointLng;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPstop(String pstop) {
        this.pstop = pstop;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String[] getList() {
        return list;
    }

    public void setList(String[] list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Order: point (presence flag, then lat/lng E6), title, the string fields, list.
    // The marker drawable is not written; screens set it again when they draw.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        GeoPoint point = getPoint();
        dest.writeInt(point != null ? 1 : 0);
        if (point != null) {
            dest.writeInt(point.getLatitudeE6());
            dest.writeInt(point.getLongitudeE6());
        }
        dest.writeString(getTitle());
        dest.writeString(no);
        dest.writeString(name);
        dest.writeString(nameTH);
        dest.writeString(pointLat);
        dest.writeString(pointLng);
        dest.writeString(available);
        dest.writeString(url);
        dest.writeString(lastUpdate);
        dest.writeString(src);
        dest.writeString(desc);
        dest.writeString(pstop);
        dest.writeString(type);
        dest.writeStringArray(list);
    }

    public static final Parcelable.Creator<TraffyAnnotation> CREATOR = new Parcelable.Creator<TraffyAnnotation>() {
        @Override
        public TraffyAnnotation createFromParcel(Parcel in) {
            GeoPoint point = null;
            if (in.readInt() == 1) {
                point = new GeoPoint(in.readInt(), in.readInt());
            }
            TraffyAnnotation a = new TraffyAnnotation(point, in.readString());
            a.no = in.readString();
            a.name = in.readString();
            a.nameTH = in.readString();
            a.pointLat = in.readString();
            a.pointLng = in.readString();
            a.available = in.readString();
            a.url = in.readString();
            a.lastUpdate = in.readString();
            a.src = in.readString();
            a.desc = in.readString();
            a.pstop = in.readString();
            a.type = in.readString();
            a.list = in.createStringArray();
            return a;
        }

        @Override
        public TraffyAnnotation[] newArray(int size) {
            return new TraffyAnnotation[size];
        }
    };
}
