/*
 * Builds the SOAP request that checks a policy for a vehicle. The Builder takes the licence plate,
 * application ID and country code in its constructor and the other values through chained setters.
 * build copies every value into a new request, and getBody wraps getParameter's elements in a
 * CheckPolicy_In envelope sent to a fixed URL with one soapaction header.
 */
package com.melbenex.gateway.api;

import com.melbenex.gateway.GatewayApi;
import com.melbenex.rsa.th.utilities.ConstantsUtil;

import java.util.HashMap;
import java.util.Map;

public class CheckPolicyApi extends GatewayApi {
        /**
         * Sent as the only header, under the lower-case name soapaction.
         */
        private final String SOAP_ACTION = "MATP_SW_RSAGateway_webServicesDescriptors_AGARSAGateway_Binder_CheckPolicy";

        //optional
        private String imei;

        //optional
        private String mobileDeviceId;

        //optional
        private String businessPartnerId;

        //optional
        private String policyNumber;

        private String licencePlate;

        //optional
        private String vinNumber;

        private String applicationId;

        private String countryCode;

        //optional
        private String make;




    /**
     * Copies the builder's values one by one, so later setter calls on the builder leave this
     * request unchanged.
     */
    public CheckPolicyApi(Builder builder) {
        imei = builder.imei;
        mobileDeviceId = builder.mobileDeviceId;
        businessPartnerId = builder.businessPartnerId;
        policyNumber = builder.policyNumber;
        licencePlate = builder.licencePlate;
        vinNumber = builder.vinNumber;
        applicationId = builder.applicationId;
        countryCode = builder.countryCode;
        make = builder.make;
    }

    @Override
        public String getUrl() {
            return ConstantsUtil.WS_URL_RSAGateway;
        }

        @Override
        public Map<String, String> getHeaders() {
            // A new map is made on each call, so a caller can change it without affecting later
            // requests.
            Map<String, String> headers =  new HashMap<String, String>();
            headers.put("soapaction", SOAP_ACTION);
            return headers;
        }

        @Override
        public String getBody() {
            StringBuilder sb = new StringBuilder();
            // Only the CheckPolicy_In wrapper carries the agar prefix; the parameter elements
            // inside it are written without a prefix.
            sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:agar=\"http://soap-gateway.example/MATP_SW_RSAGateway/webServicesDescriptors/AGARSAGateway\">")
                    .append("<soapenv:Header/>")
                    .append("<soapenv:Body>")
                    .append("<agar:CheckPolicy_In>")
                    .append(getParameter())
                    .append("</agar:CheckPolicy_In>")
                    .append("</soapenv:Body>")
                    .append("</soapenv:Envelope>");
            return sb.toString();
        }

        /**
         * Writes the elements in this fixed order and leaves out each null or empty field, so a
         * request with only the three required values has just LicencePlate, ApplicationID and
         * CountryCode. For example, plate "AB123CD" gives "<LicencePlate>AB123CD</LicencePlate>".
         * Element names are written as given, including "MoibleDeviceID".
         */
        public String getParameter() {
            StringBuilder sb = new StringBuilder();
            sb.append(createParamIfNotNullOrEmpty("IMEI", imei));
            sb.append(createParamIfNotNullOrEmpty("MoibleDeviceID", mobileDeviceId));
            sb.append(createParamIfNotNullOrEmpty("BusinessPartnerID", businessPartnerId));
            sb.append(createParamIfNotNullOrEmpty("PolicyNumber", policyNumber));
            sb.append(createParamIfNotNullOrEmpty("LicencePlate", licencePlate));
            sb.append(createParamIfNotNullOrEmpty("VinNumber", vinNumber));
            sb.append(createParamIfNotNullOrEmpty("ApplicationID", applicationId));
            sb.append(createParamIfNotNullOrEmpty("CountryCode", countryCode));
            sb.append(createParamIfNotNullOrEmpty("Make", make));
	        return sb.toString();
    }

    public static class Builder {
        //optional
        private String imei;

        //optional
        private String mobileDeviceId;

        //optional
        private String businessPartnerId;

        //optional
        private String policyNumber;

        private String licencePlate;

        //optional
        private String vinNumber;

        private String applicationId;

        private String countryCode;

        //optional
        private String make;

        /**
         * These three arguments are the values not marked optional. Passing null or "" is not
         * checked here; it just drops that element from the body.
         */
        public Builder(String licencePlate, String applicationId, String countryCode) {
            this.licencePlate = licencePlate;
            this.applicationId = applicationId;
            this.countryCode = countryCode;
        }

        public Builder imei(String imei) {
            this.imei = imei;
            return this;
        }

        public Builder mobileDeviceId(String mobileDeviceId) {
            this.mobileDeviceId = mobileDeviceId;
            return this;
        }

        public Builder businessPartnerId(String businessPartnerId) {
            this.businessPartnerId = businessPartnerId;
            return this;
        }

        public Builder policyNumber(String policyNumber) {
            this.policyNumber = policyNumber;
            return this;
        }

        public Builder vinNumber(String vinNumber) {
            this.vinNumber = vinNumber;
            return this;
        }

        public Builder make(String make) {
            this.make = make;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values, so one builder can
         * produce several requests.
         */
        public CheckPolicyApi build() {
            return new CheckPolicyApi(this);
        }
    }
}
