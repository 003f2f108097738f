/*
 * Holds the backend's fixed SOAP addresses as constants. There is one action URI for each of the
 * Authenticate, SaveCustomerData and GetCampaignList operations whose envelopes the network tasks
 * build, plus the service endpoint URL.
 */
package com.melbenex.rsa.pushcampaign.network;

public class UrlWebService {
    public static final String SOAP_ACTION_AUTHENTICATE = "http://tempuri.org/IMobileService/Authenticate";
    public static final String SOAP_ACTION_ADD_CUSTOMER_DATA = "http://tempuri.org/IMobileService/SaveCustomerData";
    public static final String SOAP_ACTION_GET_CAMPAIGN_LIST = "http://tempuri.org/IMobileService/GetCampaignList";

    private static final String SOAP_ACTION = "http://tempuri.org";

    public static final String URL_END_POINT_RSA_CAMPAIGN = "https://backend.example/MobileService.svc";
}
