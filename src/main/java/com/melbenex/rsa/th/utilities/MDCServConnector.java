package com.melbenex.rsa.th.utilities;

/*
 * Client of the MDC provider-tracking service (base ConstantsUtil.MDC_DOMAIN).
 *
 * Request: HTTP GET, no body, parameters URL-encoded (UTF-8) in the query string:
 *   getProvider:         GET http://mdc.roadside-portal.example/mdc/provider?deviceId={GUID}&messageId={id}&providerId={id}
 *   getProviderLocation: GET http://mdc.roadside-portal.example/mdc/provider/location?deviceId={GUID}&messageId={id}&providerId={id}
 *   A null value is sent as an empty parameter ("providerId=").
 * Reply: HTTP 200, one JSON object (UTF-8), all values strings; absent keys stay null:
 *   provider: {"code":"S000","providerId":"P-17","name":"..","company":"..","type":"..",
 *              "serviceType":"3","eta":"25","lat":"13.7400","lng":"100.5200"}
 *   location: {"code":"S000","lat":"13.7410","lng":"100.5210"}
 *   code: S000 ok, E501 message id unknown, E502 provider not found (provider reply carries the
 *   replacement "providerId"), E503 location not available, E504 cancelled, E505 towing completed,
 *   E506 location not available (keep the last one).
 * Any transport error, non-200 status or unparsable body gives null.
 */

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.melbenex.rsa.th.vo.ProviderVO;

import java.net.URLEncoder;

public class MDCServConnector {

    private static final String TAG = "MDCServConnector";
    private static final String URL_PROVIDER = ConstantsUtil.MDC_DOMAIN + "/mdc/provider";
    private static final String URL_PROVIDER_LOCATION = ConstantsUtil.MDC_DOMAIN + "/mdc/provider/location";

    /** The context is not needed for the HTTP calls; callers pass their screen. */
    public MDCServConnector(Context context) {
    }

    /** Blocking: provider details (name, company, type, eta, serviceType, providerId). */
    public ProviderVO getProvider(String deviceId, String messageId, String providerId) {
        return call(URL_PROVIDER, deviceId, messageId, providerId);
    }

    /** Blocking: the provider's current position (lat, lng). */
    public ProviderVO getProviderLocation(String deviceId, String messageId, String providerId) {
        return call(URL_PROVIDER_LOCATION, deviceId, messageId, providerId);
    }

    private ProviderVO call(String baseUrl, String deviceId, String messageId, String providerId) {
        try {
            String url = baseUrl + "?deviceId=" + encode(deviceId) + "&messageId=" + encode(messageId)
                    + "&providerId=" + encode(providerId);
            String response = Utils.requestApiWithGet(url);
            if (HelperUtil.IsEmpty(response)) {
                return null;
            }
            return new Gson().fromJson(response, ProviderVO.class);
        } catch (Exception e) {
            Log.e(TAG, "Error calling " + baseUrl, e);
            return null;
        }
    }

    private static String encode(String value) throws Exception {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
