/*
 * Sends the campaign SOAP calls. Each of the three public methods fixes a SOAP action and hands
 * off to post, which opens a new connection for every call, writes the envelope as UTF-8, checks
 * the HTTP status, reads the whole reply as UTF-8 and disconnects. Only authenticate sends no
 * token; the other two expect the token that authenticate's reply yields. No state is kept between
 * calls apart from the constants.
 */
package com.melbenex.rsa.pushcampaign.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SOAP transport of the campaign calls: POSTs the envelope to UrlWebService.URL_END_POINT_RSA_CAMPAIGN
 * and returns the reply body. The token from Authenticate goes in the Authorization header.
 */
public class WebService {

    /**
     * In milliseconds: the connection attempt may take up to 20 seconds.
     */
    private static final int CONNECT_TIMEOUT = 20000;
    /**
     * A 30-second limit on each wait for data, not on the whole reply.
     */
    private static final int READ_TIMEOUT = 30000;

    public static String authenticate(String soapRequest) throws IOException {
        // Passes a null token so that no Authorization header is sent, because this call is the
        // one that obtains the token.
        return post(UrlWebService.SOAP_ACTION_AUTHENTICATE, null, soapRequest);
    }

    public static String addCustomerData(String token, String soapRequest) throws IOException {
        return post(UrlWebService.SOAP_ACTION_ADD_CUSTOMER_DATA, token, soapRequest);
    }

    public static String getCampaignList(String token, String soapRequest) throws IOException {
        return post(UrlWebService.SOAP_ACTION_GET_CAMPAIGN_LIST, token, soapRequest);
    }

    /**
     * Throws IOException on a transport error or a non-2xx reply (a SOAP fault comes as 500).
     */
    private static String post(String soapAction, String token, String soapRequest) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlWebService.URL_END_POINT_RSA_CAMPAIGN).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The action is sent wrapped in double quotes; for example, action X goes out as "X"
            // with the quote marks.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            OutputStream out = connection.getOutputStream();
            // The bytes are encoded in UTF-8 to match the charset declared in Content-Type.
            out.write(soapRequest.getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // Accepts only statuses from 200 to 299. For example, 204 returns an empty string, and
            // 500 throws before any reply body is read.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + soapAction);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads the reply in 4 KB chunks until the end of the stream and keeps the whole reply
            // in memory.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, including the status check's IOException.
            connection.disconnect();
        }
    }
}
