/*
 * Logs a user in by posting a SOAP Authenticate envelope in the background and parsing the reply
 * into an Authenticate model. The user name and password are captured at construction.
 * doInBackground yields the parsed model, or null on any exception, and onPostExecute sorts that
 * into exactly one of the listener's two callbacks.
 */
package com.melbenex.rsa.pushcampaign.network;

import android.os.AsyncTask;

import com.melbenex.rsa.pushcampaign.models.Authenticate;
import com.melbenex.rsa.pushcampaign.utils.Utils;
import com.melbenex.rsa.pushcampaign.utils.XMLConverter;

import java.io.IOException;

public class AuthenticateApi extends AsyncTask<String, Integer, Authenticate> {
    private OnAuthenticateListener listener;
    private String userName;
    private String password;

    public interface OnAuthenticateListener {
        void onAuthenticateSuccess(Authenticate authenticate);
        void onAuthenticateFail(String message);
    }

    public AuthenticateApi(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Must be called before execute, because onPostExecute calls the listener without checking it
     * for null.
     */
    public void setListener(OnAuthenticateListener listener) {
        this.listener = listener;
    }

    @Override
    protected Authenticate doInBackground(String... params) {

        try {
            String soapRequest = makeRequestBody(userName, password);
            String response = WebService.authenticate(soapRequest);
            return XMLConverter.parseAuthenticate(response);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * There are four outcomes. A successful model goes to onAuthenticateSuccess; an unsuccessful
     * one passes on its error description, or a fixed message when it has none; and null, meaning
     * the background step threw, becomes "Null response".
     */
    @Override
    protected void onPostExecute(Authenticate authenticate) {
        super.onPostExecute(authenticate);

        if (authenticate != null) {
            if (authenticate.isSuccess()) {
                listener.onAuthenticateSuccess(authenticate);
            } else {
                if (authenticate.getErrorDescription() != null) {
                    listener.onAuthenticateFail(authenticate.getErrorDescription());
                } else {
                    listener.onAuthenticateFail("Failed with no error description");
                }
            }
        } else {
            listener.onAuthenticateFail("Null response");
        }
    }

    /**
     * Both credentials are XML-escaped, so a password containing '<' or '&' stays a plain text
     * value inside the envelope.
     */
    private String makeRequestBody(String userName, String password) {

        String soapRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
                " xmlns:tem=\"http://tempuri.org/\"" +
                " xmlns:rsab=\"http://schemas.datacontract.org/2004/07/RSABackend.Models.Services\">\n" +
                "   <soapenv:Header/>" +
                "   <soapenv:Body>" +
                "      <tem:Authenticate>" +
                "         <tem:creds>" +
                "            <rsab:Password>" + Utils.escapeXml(password) + "</rsab:Password>" +
                "            <rsab:User>" + Utils.escapeXml(userName) + "</rsab:User>" +
                "         </tem:creds>" +
                "      </tem:Authenticate>" +
                "   </soapenv:Body>" +
                "</soapenv:Envelope>";

        return soapRequest;
    }
}
