/*
 * Downloads the call-center list off the main thread and, back on the UI thread, stores it locally
 * through Utils only when the reply is a valid JSON object.
 */
package com.melbenex.rsa.th.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

public class CallCenterListAsync extends AsyncTask<Void, Void, String> {

    private Context mContext;

    public CallCenterListAsync(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = ConstantsUtil.URL_CALL_CENTER_LIST;
        String response = null;
        try {
            // An IOException is printed and leaves response null for onPostExecute.
            response = Utils.requestApiWithGet(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        Log.e("", "CallCenterListAsync : " + response);
        if (Utils.isJsonObjectValid(response)) {
            Utils.saveCallCenterListToLocal(mContext, response);
        }
    }
}
