/*
 * Asks the gateway web service whether a policy exists for a vehicle and reports the answer as a
 * boolean. The vehicle is identified by VIN and licence plate, sent together with the device GUID
 * and app constants. Call setListener before execute; onCheckPolicyFinish then fires on the UI
 * thread, and without a listener the result is dropped. The inputs come from the constructor, not
 * from execute's arguments.
 */
package com.melbenex.rsa.th.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class CheckPolicyAsync extends
        AsyncTask<String, Void, Boolean> {
    private static final String TAG = CheckPolicyAsync.class.getSimpleName();

    private Context context;
    private String vinNumber;
    private String licensePlate;
    private OnCheckPolicyListener listener;

    public CheckPolicyAsync(Context context, String vinNumber,
                            String licensePlate) {
        this.context = context;
        this.vinNumber = vinNumber;
        this.licensePlate = licensePlate;
    }

    public void setListener(OnCheckPolicyListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Log.d(TAG, "Check Policy with Gateway");
        // Starts false. Only a parsed reply equal to "true" sets it, and every other reply or
        // failure leaves it false.
        boolean isGetPolicy = false;
        String mobileDeviceId = SharedPreferencesUtil.getGuid(context);
        String businessPartnerID = ConstantsUtil.BUSINESS_PARTNER_ID;
        String countryId = null;
        // ParseNull is applied to both the plate and the VIN before they are logged and sent.
        String licencePlate = HelperUtil.ParseNull(licensePlate);
        String vin = HelperUtil.ParseNull(this.vinNumber);
        String applicationID = ConstantsUtil.APP_ID;
        String countryCode = ConstantsUtil.COUNTRY_CODE;

        Log.d(TAG, mobileDeviceId);
        Log.d(TAG, businessPartnerID);
        Log.d(TAG, licencePlate);
        Log.d(TAG, vin);
        Log.d(TAG, applicationID);
        Log.d(TAG, countryCode);

        try {
            String checkPolicyResponse = WSConnector.CheckPolicy(null,
                    mobileDeviceId, businessPartnerID, countryId,
                    licencePlate, vin, applicationID, countryCode);

            Log.d(TAG, "checkPolicyResponse: " + checkPolicyResponse);

            String res = XMLResourceManager
                    .ParseCheckPolicyResponse(checkPolicyResponse);
            Log.d(TAG, "Success to check policy with Gateway");
            // The comparison is exact and case-sensitive, so "TRUE" counts as not found. A null
            // result throws here and lands in the catch, which also gives false.
            if (res.equals("true")) {
                isGetPolicy = true;
                Log.d(TAG, "Policy was found");
            } else {
                isGetPolicy = false;
                Log.d(TAG, "Policy was not found [" + res + "]");
            }
        } catch (Exception ex) {
            // Any exception, from the request or from parsing, is logged and reported as false,
            // the same value as a policy that was not found.
            isGetPolicy = false;
            Log.e(TAG, "Fail to check policy with Gateway", ex);
        }
        return isGetPolicy;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the UI thread after doInBackground.
        if (listener != null) {
            listener.onCheckPolicyFinish(success);
        }
    }

    public interface OnCheckPolicyListener {
        void onCheckPolicyFinish(boolean checked);
    }
}
