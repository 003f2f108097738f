/*
 * Holds the vehicle details received from the partner app, together with boolean flags for steps
 * of the hand-over, as a plain bean of getters and setters. It is Serializable so it can be
 * written out and read back whole, and any field added here becomes part of that stored form.
 */
package com.melbenex.rsa.th.external.honda;

import java.io.Serializable;

/**
 * Vehicle data handed over by the partner app, plus the flags of the hand-over workflow. Kept in
 * preferences as a serialized object (SharedPreferencesUtil.saveHondaLinkObj).
 */
public class HondaLinkData implements Serializable {

    /**
     * Fixed version id: copies saved earlier still deserialize after compatible changes, while
     * changing this value makes them fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Vehicle details are kept as strings and stay null until set; nothing here checks their
     * format.
     */
    private String licensePlate;
    private String vin;
    private String year;
    private String carModel;
    private String bodyColor;
    private String provinceCode;
    private String provinceName;

    /**
     * Workflow flags are false on a new object, and also on a stored copy that was written before
     * a flag existed.
     */
    private boolean needToBackToHome;
    private boolean hasANewCar;
    private boolean firstTimeWithVehicleComplete;
    private boolean justAddedNewCar;
    private boolean needBackToProfile;

    /**
     * No-argument constructor; callers fill the object through the setters.
     */
    public HondaLinkData() {
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getBodyColor() {
        return bodyColor;
    }

    public void setBodyColor(String bodyColor) {
        this.bodyColor = bodyColor;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public boolean isNeedToBackToHome() {
        return needToBackToHome;
    }

    public void setNeedToBackToHome(boolean needToBackToHome) {
        this.needToBackToHome = needToBackToHome;
    }

    public boolean isHasANewCar() {
        return hasANewCar;
    }

    public void setHasANewCar(boolean hasANewCar) {
        this.hasANewCar = hasANewCar;
    }

    public boolean isFirstTimeWithVehicleComplete() {
        return firstTimeWithVehicleComplete;
    }

    public void setFirstTimeWithVehicleComplete(boolean firstTimeWithVehicleComplete) {
        this.firstTimeWithVehicleComplete = firstTimeWithVehicleComplete;
    }

    public boolean isJustAddedNewCar() {
        return justAddedNewCar;
    }

    public void setJustAddedNewCar(boolean justAddedNewCar) {
        this.justAddedNewCar = justAddedNewCar;
    }

    public void setNeedBackToProfile(boolean needBackToProfile) {
        this.needBackToProfile = needBackToProfile;
    }
}
