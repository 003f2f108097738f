package com.melbenex.rsa.th.utilities;

import com.melbenex.gateway.GatewayApi;
import com.melbenex.gateway.GatewayManager;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Transport of WSConnector: posts a finished SOAP envelope as text/xml with the SOAP action header,
 * through the shared GatewayManager client, and returns the reply body.
 */
public class SOAPConnector {

    /**
     * Blocking. Throws IOException on a transport error or a non-2xx reply.
     */
    public static String callWebService(final String url, final String soapAction, final String envelope)
            throws IOException {
        GatewayApi api = new GatewayApi() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("SOAPAction", soapAction);
                return headers;
            }

            @Override
            public String getBody() {
                return envelope;
            }
        };
        Response response = GatewayManager.getInstance().request(api);
        if (!response.isSuccessful()) {
            if (response.body() != null) {
                response.body().close();
            }
            throw new IOException("HTTP " + response.code() + " from " + url);
        }
        return response.body() != null ? response.body().string() : "";
    }
}
