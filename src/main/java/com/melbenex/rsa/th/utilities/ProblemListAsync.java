package com.melbenex.rsa.th.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

public class ProblemListAsync extends AsyncTask<Void, Void, String> {

    private Context mContext;

    public ProblemListAsync(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = ConstantsUtil.URL_PROBLEM_LIST;
        String response = null;
        try {
            response = Utils.requestApiWithGet(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        Log.e("", "ProblemListAsync : " + response);
        if (Utils.isJsonObjectValid(response)) {
            Utils.saveProblemListToLocal(mContext, response);
        }
    }
}
