/*
 * Builds one GetUnreadMessageList SOAP request for the push gateway. A Builder collects the device
 * id and the optional serviceType, the constructor copies them, and the caller reads getUrl,
 * getHeaders and getBody. getBody puts getParameter's elements inside the GetUnreadMessageList
 * element of a SOAP envelope, so the elements appear in the order getParameter appends them. The
 * endpoint and the header layout match GetMessageDetailByIdApi; only the action string and the
 * parameters differ.
 */
package com.melbenex.gateway.api;

import com.melbenex.gateway.GatewayApi;
import com.melbenex.rsa.th.utilities.ConstantsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * GetUnreadMessageList request on the push endpoint. An empty serviceType asks for the normal
 * messages; "MDCSelectProvider" asks for the provider-tracking ones. Empty values are omitted.
 */
public class GetUnreadMessageListApi extends GatewayApi {
    /**
     * getHeaders sends this value as the "soapaction" header, and every instance uses the same
     * one.
     */
    private final String SOAP_ACTION = "MATP_SW_RSAGateway_PushNotification_webServicesDescriptors_PushNotification_Binder_GetUnreadMessageList";

    private String deviceId;

    //optional
    private String serviceType;

    /**
     * Copies both values from the builder as given; null is allowed for either and is not checked
     * here.
     */
    public GetUnreadMessageListApi(Builder builder) {
        deviceId = builder.deviceId;
        serviceType = builder.serviceType;
    }

    @Override
    public String getUrl() {
        return ConstantsUtil.WS_URL_RSAGateway_PUSH;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("soapaction", SOAP_ACTION);
        return headers;
    }

    @Override
    public String getBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pus=\"http://push.gateway.example/MATP_SW_RSAGateway_PushNotification/webServicesDescriptors/PushNotification\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<pus:GetUnreadMessageList>")
                .append(getParameter())
                .append("</pus:GetUnreadMessageList>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        return sb.toString();
    }

    /**
     * Appends deviceId first, then serviceType. Which serviceType value is passed decides which
     * message list the gateway returns.
     */
    public String getParameter() {
        StringBuilder sb = new StringBuilder();
        sb.append(createParamIfNotNullOrEmpty("deviceId", deviceId));
        sb.append(createParamIfNotNullOrEmpty("serviceType", serviceType));
        return sb.toString();
    }

    public static class Builder {
        private String deviceId;

        //optional
        private String serviceType;

        /**
         * serviceType is positional but optional: pass null when the normal list is wanted. The
         * value is handed on unchanged.
         */
        public Builder(String deviceId, String serviceType) {
            this.deviceId = deviceId;
            this.serviceType = serviceType;
        }

        public GetUnreadMessageListApi build() {
            return new GetUnreadMessageListApi(this);
        }
    }
}
