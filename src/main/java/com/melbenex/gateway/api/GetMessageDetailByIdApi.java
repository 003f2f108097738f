/*
 * Builds one GetMessageDetailById SOAP request for the push gateway. The Builder collects the
 * device id and the message id, the constructor copies them, and the caller reads getUrl,
 * getHeaders and getBody to send the request. getBody wraps getParameter's output in the SOAP
 * envelope and the operation element, so the child elements keep the order in which getParameter
 * appends them. No state is shared between instances.
 */
package com.melbenex.gateway.api;

import com.melbenex.gateway.GatewayApi;
import com.melbenex.rsa.th.utilities.ConstantsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * GetMessageDetailById request on the push endpoint: the detail of one message of this device.
 * Empty values are omitted.
 */
public class GetMessageDetailByIdApi extends GatewayApi {
    /**
     * getHeaders sends this value as the "soapaction" header, and every instance uses the same
     * one.
     */
    private final String SOAP_ACTION = "MATP_SW_RSAGateway_PushNotification_webServicesDescriptors_PushNotification_Binder_GetMessageDetailById";

    private String deviceId;

    private String messageId;

    /**
     * Both ids are taken from the builder exactly as given, null included; nothing is checked
     * here.
     */
    public GetMessageDetailByIdApi(Builder builder) {
        deviceId = builder.deviceId;
        messageId = builder.messageId;
    }

    @Override
    public String getUrl() {
        return ConstantsUtil.WS_URL_RSAGateway_PUSH;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // A new map is built on each call, so a caller that adds headers does not change later
        // calls.
        headers.put("soapaction", SOAP_ACTION);
        return headers;
    }

    @Override
    public String getBody() {
        StringBuilder sb = new StringBuilder();
        sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:pus=\"http://push.gateway.example/MATP_SW_RSAGateway_PushNotification/webServicesDescriptors/PushNotification\">")
                .append("<soapenv:Header/>")
                .append("<soapenv:Body>")
                .append("<pus:GetMessageDetailById>")
                .append(getParameter())
                .append("</pus:GetMessageDetailById>")
                .append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        return sb.toString();
    }

    /**
     * Appends deviceId first and messageId second, and that order is the order of the elements
     * inside the request body.
     */
    public String getParameter() {
        StringBuilder sb = new StringBuilder();
        sb.append(createParamIfNotNullOrEmpty("deviceId", deviceId));
        sb.append(createParamIfNotNullOrEmpty("messageId", messageId));
        return sb.toString();
    }

    public static class Builder {
        private String deviceId;

        private String messageId;

        /**
         * Both ids are required by position; either may be null and is passed on unchanged to
         * createParamIfNotNullOrEmpty.
         */
        public Builder(String deviceId, String messageId) {
            this.deviceId = deviceId;
            this.messageId = messageId;
        }

        public GetMessageDetailByIdApi build() {
            return new GetMessageDetailByIdApi(this);
        }
    }
}
