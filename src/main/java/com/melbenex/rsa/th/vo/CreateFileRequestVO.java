/*
 * Collects the inputs for a create-file request: references to profile, vehicle and problem
 * objects, location and other caller-set strings, and six values fixed in the constructor. The
 * getters for the fixed values return string literals directly and never read the final fields, so
 * both places must change together to alter one. Nothing is validated, and unset fields stay null.
 */
package com.melbenex.rsa.th.vo;

public class CreateFileRequestVO {

    private String _imeiDeviceID;
    private ProfileVO _profile;
    private final String _countryCode;
    private VehicleVO _vehicle;
    private ProblemVO _problem;
    private final String _applicationID;
    private final String _languageCode;
    private String _idProduct;
    private String _latitude;
    private String _longitude;
    private final String _gpsUsage;
    private final String _make;
    private final String _actualKm;
    private String _damageID;
    private String _note;
    private String _registrationDate;
    private String _gearboxID;
    private String _deviceId;

    /**
     * Assigns each final field once; no setter exists for any of them.
     */
    public CreateFileRequestVO() {
        _countryCode = "THA";
        _applicationID = "FRD";
        _languageCode = "7";
        _gpsUsage = "1";
        _make = "Ford";
        _actualKm = "0";
    }

    /**
     * Stores the reference as given, so later changes to that ProfileVO show through this request.
     */
    public void setProfile(ProfileVO inProfile) {
        _profile = inProfile;
    }

    public ProfileVO getProfile() {
        return _profile;
    }

    public void setVehicle(VehicleVO inVehicle) {
        _vehicle = inVehicle;
    }

    public VehicleVO getVehicle() {
        return _vehicle;
    }

    public void setProblem(ProblemVO inProblem) {
        _problem = inProblem;
    }

    public ProblemVO getProblem() {
        return _problem;
    }

    /**
     * The only writer of _idProduct, named _setIDProduct with a leading underscore; the reader is
     * getIDProduct.
     */
    public void _setIDProduct(String inString) {
        _idProduct = inString;
    }

    public String getIDProduct() {
        return _idProduct;
    }

    /**
     * _imeiDeviceID and _deviceId are separate fields with their own accessors; setting one leaves
     * the other untouched.
     */
    public void setImeiDeviceID(String inString) {
        _imeiDeviceID = inString;
    }

    public String getImeiDeviceID() {
        return _imeiDeviceID;
    }

    public void setLatitude(String inLatitude) {
        _latitude = inLatitude;
    }

    public String getLatitude() {
        return _latitude;
    }

    public void setLongitude(String inLongitude) {
        _longitude = inLongitude;
    }

    public String getLongitude() {
        return _longitude;
    }

    public void setDamageID(String inString) {
        _damageID = inString;
    }

    public String getDamageID() {
        return _damageID;
    }

    public void setNote(String inString) {
        _note = inString;
    }

    public String getNote() {
        return _note;
    }

    /**
     * Returns the literal directly, the same text the constructor puts in _actualKm.
     */
    public String getActualKm() {
        return "0";
    }

    public void setRegistrationDate(String inString) {
        _registrationDate = inString;
    }

    public String getRegistrationDate() {
        return _registrationDate;
    }

    public void setGearboxID(String inString) {
        _gearboxID = inString;
    }

    public String getGearboxID() {
        return _gearboxID;
    }

    public void setDeviceId(String inString) {
        _deviceId = inString;
    }

    public String getDeviceId() {
        return _deviceId;
    }

    /**
     * Like getActualKm, this getter and those below return literals, so changing only the
     * constructor does not change what they return.
     */
    public String getCountryCode() {
        return "THA";
    }

    public String getApplicationID() {
        return "FRD";
    }

    public String getLanguageCode() {
        return "7";
    }

    public String getGpsUsage() {
        return "1";
    }

    public String getMake() {
        return "Ford";
    }
}
