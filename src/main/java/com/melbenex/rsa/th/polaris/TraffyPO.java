package com.melbenex.rsa.th.polaris;

import com.google.android.maps.GeoPoint;

import java.util.List;

/**
 * A Traffy CCTV camera or VMS sign as read by TraffyAPIManager.
 */
public class TraffyPO {

    public enum Type {
        CCTV, VMS
    }

    private GeoPoint point;
    private String name;
    private String nameTH;
    private String available;
    private String desc;
    private String lastUpdate;
    private String src;
    private String url;
    private List<String> list;
    private Type type;
    private int pstop = -1;

    public TraffyPO(GeoPoint point, String name, String nameTH) {
        this.point = point;
        this.name = name;
        this.nameTH = nameTH;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameTH(String nameTH) {
        this.nameTH = nameTH;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Image URLs of a CCTV camera. */
    public void setList(List<String> list) {
        this.list = list;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /** VMS pstop value; -1 when none was given. */
    public void setPstop(int pstop) {
        this.pstop = pstop;
    }
}
