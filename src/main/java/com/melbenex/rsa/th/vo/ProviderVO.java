package com.melbenex.rsa.th.vo;

/**
 * Provider of an MDC job, filled by Gson from the MDCServConnector replies (keys as the field
 * names). code is S000 on success, else an E50x code. lastUpdate is the device time of the last
 * location reply, set by the map screens, never read from the server.
 */
public class ProviderVO {

    private String code;
    private String providerId;
    private String name;
    private String company;
    private String type;
    private String serviceType;
    private String eta;
    private String lat;
    private String lng;
    private transient String lastUpdate;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getType() {
        return type;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getEta() {
        return eta;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
