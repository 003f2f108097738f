/*
 * Builds the SOAP request that opens a file from a person's, a vehicle's and a location's details.
 * Every value is a string set through an optional chained Builder setter, and build copies them
 * into a new request. getBody wraps getParameter's elements in a CreateFile_In envelope, and the
 * request is posted with a CreateFile soapaction header. None of the values is required, so a
 * builder with nothing set still produces a request, with an empty CreateFile_In element.
 */
package com.melbenex.gateway.api;

import com.melbenex.gateway.GatewayApi;
import com.melbenex.rsa.th.utilities.ConstantsUtil;

import java.util.HashMap;
import java.util.Map;

public class CreateFileApi extends GatewayApi {
    /**
     * The soapaction header value that names the CreateFile operation.
     */
    private final String SOAP_ACTION = "MATP_SW_RSAGateway_webServicesDescriptors_AGARSAGateway_Binder_CreateFile";

    /**
     * Defaults to true here and in the Builder, so a request built without calling flagForSync
     * keeps true.
     */
    private boolean flagForSync = true;
    private String name;
    private String sureName;
    private String productId;
    private String mobilePhone;
    private String imeiDeviceId;
    private String licencePlate;
    private String chassisNumber;
    private String make;
    private String model;
    private String countryCode;
    private String applicationId;
    private String gpsUsage;
    private String latitude;
    private String longitude;
    private String requestType;
    private String damageId;
    private String languageCode;
    private String notes;
    private String actualKm;
    private String registrationDate;
    private String gearboxId;
    private String deviceId;
    private String year;
    private String color;
    private String email;

    /**
     * Values are copied, so later setter calls on the builder leave this request unchanged.
     */
    public CreateFileApi(Builder builder) {
        name = builder.name;
        sureName = builder.sureName;
        productId = builder.productId;
        mobilePhone = builder.mobilePhone;
        imeiDeviceId = builder.imeiDeviceId;
        licencePlate = builder.licencePlate;
        chassisNumber = builder.chassisNumber;
        make = builder.make;
        model = builder.model;
        countryCode = builder.countryCode;
        applicationId = builder.applicationId;
        gpsUsage = builder.gpsUsage;
        latitude = builder.latitude;
        longitude = builder.longitude;
        requestType = builder.requestType;
        damageId = builder.damageId;
        languageCode = builder.languageCode;
        notes = builder.notes;
        actualKm = builder.actualKm;
        registrationDate = builder.registrationDate;
        gearboxId = builder.gearboxId;
        deviceId = builder.deviceId;
        year = builder.year;
        color = builder.color;
        email = builder.email;
	    flagForSync = builder.flagForSync;
    }

    @Override
    public String getUrl() {
        // This is the same constant CheckPolicyApi uses, so both operations post to one endpoint
        // and differ only in their soapaction header and body.
        return ConstantsUtil.WS_URL_RSAGateway;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is made on each call with the single soapaction entry, and GatewayManager
        // turns it into request headers with Headers.of.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("soapaction", SOAP_ACTION);
        return headers;
    }

    @Override
    public String getBody() {
        // The body is built again on each call, so GatewayManager's log line and the body it sends
        // come from separate calls that give equal text. The envelope markup is fixed; only
        // getParameter's output differs between requests.
        StringBuilder sb = new StringBuilder();
        sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:agar=\"http://soap-gateway.example/MATP_SW_RSAGateway/webServicesDescriptors/AGARSAGateway\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<agar:CreateFile_In>")
                .append(getParameter())
                .append("</agar:CreateFile_In>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        return sb.toString();
    }

    /**
     * Element order is fixed here. Some element names differ from the field names: sureName goes
     * to "Surname", productId to "IDProduct", imeiDeviceId to "IMEIDeviceID". Numeric values are
     * sent exactly as the caller formatted them, so latitude "45.07" gives
     * "<Latitude>45.07</Latitude>". Notes "A & B" goes out as "A &amp; B".
     */
    public String getParameter() {
        StringBuilder sb = new StringBuilder();
        // A missing value is skipped and leaves no placeholder: with only licencePlate "AB123CD"
        // and countryCode "IT" set, the result is
        // "<LicencePlate>AB123CD</LicencePlate><CountryCode>IT</CountryCode>".
        sb.append(createParamIfNotNullOrEmpty("Name", name));
        sb.append(createParamIfNotNullOrEmpty("Surname", sureName));
        sb.append(createParamIfNotNullOrEmpty("IDProduct", productId));
        sb.append(createParamIfNotNullOrEmpty("MobilePhone", mobilePhone));
        sb.append(createParamIfNotNullOrEmpty("IMEIDeviceID", imeiDeviceId));
        sb.append(createParamIfNotNullOrEmpty("LicencePlate", licencePlate));
        sb.append(createParamIfNotNullOrEmpty("ChassisNumber", chassisNumber));
        sb.append(createParamIfNotNullOrEmpty("Make", make));
        sb.append(createParamIfNotNullOrEmpty("Model", model));
        sb.append(createParamIfNotNullOrEmpty("CountryCode", countryCode));
        sb.append(createParamIfNotNullOrEmpty("ApplicationID", applicationId));
        sb.append(createParamIfNotNullOrEmpty("GPSUsage", gpsUsage));
        sb.append(createParamIfNotNullOrEmpty("Latitude", latitude));
        sb.append(createParamIfNotNullOrEmpty("Longitude", longitude));
        sb.append(createParamIfNotNullOrEmpty("RequestType", requestType));
        sb.append(createParamIfNotNullOrEmpty("DamageID", damageId));
        sb.append(createParamIfNotNullOrEmpty("LanguageCode", languageCode));
        sb.append(createParamIfNotNullOrEmpty("Notes", notes));
        sb.append(createParamIfNotNullOrEmpty("ActualKm", actualKm));
        sb.append(createParamIfNotNullOrEmpty("RegistrationDate", registrationDate));
        sb.append(createParamIfNotNullOrEmpty("GearboxID", gearboxId));
        // DeviceId is a separate element from IMEIDeviceID, and both appear when both builder
        // values are set.
        sb.append(createParamIfNotNullOrEmpty("DeviceId", deviceId));
        sb.append(createParamIfNotNullOrEmpty("Year", year));
        sb.append(createParamIfNotNullOrEmpty("Color", color));

        sb.append(createParamIfNotNullOrEmpty("Email", email));
        return sb.toString();
    }

    private String appIdBeforeTranscode;



    /**
     * Collects the values for one request. Each setter stores its argument unchanged, replacing
     * any earlier value, and returns the builder for chaining. Passing null clears a value, so its
     * element is left out.
     */
    public static class Builder {
        private String name;
        private String sureName;
        private String productId;
        private String mobilePhone;
        private String imeiDeviceId;
        private String licencePlate;
        private String chassisNumber;
        private String make;
        private String model;
        private String countryCode;
        private String applicationId;
        private String gpsUsage;
        private String latitude;
        private String longitude;
        private String requestType;
        private String damageId;
        private String languageCode;
        private String notes;
        private String actualKm;
        private String registrationDate;
        private String gearboxId;
        private String deviceId;
        private String year;
        private String color;
        private String email;
        private String appIdBeforeTranscode;
	    /**
	     * Starts true; only flagForSync(false) changes what the request receives.
	     */
	    private boolean flagForSync = true;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder sureName(String sureName) {
            this.sureName = sureName;
            return this;
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder mobilePhone(String mobilePhone) {
            this.mobilePhone = mobilePhone;
            return this;
        }

        /**
         * imeiDeviceId is sent as IMEIDeviceID and deviceId as DeviceId; setting one does not fill
         * the other.
         */
        public Builder imeiDeviceId(String imeiDeviceId) {
            this.imeiDeviceId = imeiDeviceId;
            return this;
        }

        public Builder licencePlate(String licencePlate) {
            this.licencePlate = licencePlate;
            return this;
        }

        public Builder chassisNumber(String chassisNumber) {
            this.chassisNumber = chassisNumber;
            return this;
        }

        public Builder make(String make) {
            this.make = make;
            return this;
        }

        public Builder model(String model) {
            this.model = model;
            return this;
        }

        /**
         * CheckPolicyApi's Builder requires countryCode and applicationId in its constructor, but
         * here they are optional; leaving them unset drops their elements.
         */
        public Builder countryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder applicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder gpsUsage(String gpsUsage) {
            this.gpsUsage = gpsUsage;
            return this;
        }

        /**
         * Latitude and longitude are taken as text, so the caller decides the decimal separator
         * and precision; "45,07" would be sent as it stands.
         */
        public Builder latitude(String latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(String longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder requestType(String requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder damageId(String damageId) {
            this.damageId = damageId;
            return this;
        }

        public Builder languageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        /**
         * Notes may hold free text; markup characters in it are escaped when the body is built,
         * not here.
         */
        public Builder notes(String notes) {
            this.notes = notes;
            return this;
        }

        /**
         * actualKm and year are strings too, and no range or format check is made before sending.
         */
        public Builder actualKm(String actualKm) {
            this.actualKm = actualKm;
            return this;
        }

        /**
         * The registration date is sent in whatever format the caller passes.
         */
        public Builder registrationDate(String registrationDate) {
            this.registrationDate = registrationDate;
            return this;
        }

        public Builder gearboxId(String gearboxId) {
            this.gearboxId = gearboxId;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder year(String year) {
            this.year = year;
            return this;
        }

        public Builder color(String color) {
            this.color = color;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

	    /**
	     * The constructor copies this value into the request.
	     */
	    public Builder flagForSync(boolean flagForSync) {
		    this.flagForSync = flagForSync;
		    return this;
	    }


        public Builder appIdBeforeTranscode(String appIdBeforeTranscode) {
            this.appIdBeforeTranscode = appIdBeforeTranscode;
            return this;
        }

        /**
         * Builds a new request from the current values on each call, so building twice from one
         * builder gives two separate requests.
         */
        public CreateFileApi build() {
            return new CreateFileApi(this);
        }
    }
}
