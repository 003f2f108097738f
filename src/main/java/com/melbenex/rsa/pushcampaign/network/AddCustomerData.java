/*
 * Sends one customer's car and contact details to the backend as a SOAP SaveCustomerData call off
 * the main thread, then reports whether it worked. The constructor captures the twelve field
 * values, setToken supplies the session token passed to WebService.addCustomerData, and
 * setListener registers the callback. Both setters must run before execute so that the background
 * step and onPostExecute see them. doInBackground builds the envelope, posts it and turns the
 * reply into a boolean, and onPostExecute hands that boolean to the listener on the main thread.
 */
package com.melbenex.rsa.pushcampaign.network;

import android.os.AsyncTask;

import com.melbenex.rsa.pushcampaign.utils.Utils;
import com.melbenex.rsa.pushcampaign.utils.XMLConverter;

import java.io.IOException;

public class AddCustomerData extends AsyncTask<String, Void, Boolean> {
    /**
     * Optional; when it is null, the result is dropped after the call finishes.
     */
    private OnAddCustomerListener listener;
    private String token;

    private String carBrand;
    private String carModel;
    private String checkWithPVE;
    private String color;
    private String email;
    private String firstName;
    private String lastName;
    private String licensePlate;
    private String mobileNo;
    private String modelYear;
    private String province;
    private String vinNo;

    public interface OnAddCustomerListener {
        void onAddCustomerFinish(boolean success);
    }

    public AddCustomerData(String carBrand, String carModel, String checkWithPVE, String color, String email
            , String firstName, String lastName, String licensePlate, String mobileNo
            , String modelYear, String province, String vinNo) {
        this.carBrand = carBrand;
        this.carModel = carModel;
        this.checkWithPVE = checkWithPVE;
        this.color = color;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.licensePlate = licensePlate;
        this.mobileNo = mobileNo;
        this.modelYear = modelYear;
        this.province = province;
        this.vinNo = vinNo;
    }

    public void setListener(OnAddCustomerListener listener) {
        this.listener = listener;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Any exception from building, sending or parsing is printed and turned into false, so the
     * listener sees a failure rather than the task crashing.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String soapRequest = makeRequestBody(carBrand, carModel, checkWithPVE, color, email
                    , firstName, lastName, licensePlate, mobileNo, modelYear, province, vinNo);
            // If setToken was never called, the token passed along here is null.
            String response = WebService.addCustomerData(token, soapRequest);
            return XMLConverter.parseAddCustomerData(response);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onAddCustomerFinish(result);
    }

    /**
     * Each value goes through Utils.escapeXml before it is spliced between tags, so a first name
     * such as "A&B" is sent as "A&amp;B" and cannot break the envelope. Element names, namespaces
     * and their order are fixed text, so adding a field means adding both a tag here and a
     * constructor parameter.
     */
    private String makeRequestBody(String carBrand, String carModel, String checkWithPVE, String color, String email
            , String firstName, String lastName, String licensePlate, String mobileNo
            , String modelYear, String province, String vinNo) {

        // The rsab prefix wraps the CustomerData object, while the rsab2 prefix qualifies each of
        // its fields. Pairing a prefix with a different namespace would change the element names
        // the service receives.
        String soapRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:tem=\"http://tempuri.org/\" " +
                "xmlns:rsab=\"http://schemas.datacontract.org/2004/07/RSABackend.Models.Services\" " +
                "xmlns:rsab1=\"http://schemas.datacontract.org/2004/07/RSABackend.Models\" " +
                "xmlns:rsab2=\"http://schemas.datacontract.org/2004/07/RSABackend.Models.Rsa\">\n" +
                "   <soapenv:Header/>\n" +
                "   <soapenv:Body>\n" +
                "      <tem:SaveCustomerData>" +
                "         <tem:customerData>" +
                "            <rsab:CustomerData>" +
                "                 <rsab2:CarBrand>" + Utils.escapeXml(carBrand) + "</rsab2:CarBrand>" +
                "                 <rsab2:CarModel>" + Utils.escapeXml(carModel) + "</rsab2:CarModel>" +
                "                 <rsab2:CheckWithPVE>" + Utils.escapeXml(checkWithPVE) + "</rsab2:CheckWithPVE>" +
                "                 <rsab2:Color>" + Utils.escapeXml(color) + "</rsab2:Color>" +
                "                 <rsab2:Email>" + Utils.escapeXml(email) + "</rsab2:Email>" +
                "                 <rsab2:FirstName>" + Utils.escapeXml(firstName) + "</rsab2:FirstName>" +
                "                 <rsab2:LastName>" + Utils.escapeXml(lastName) + "</rsab2:LastName>" +
                "                 <rsab2:LicensePlate>" + Utils.escapeXml(licensePlate) + "</rsab2:LicensePlate>" +
                "                 <rsab2:MobileNo>" + Utils.escapeXml(mobileNo) + "</rsab2:MobileNo>" +
                "                 <rsab2:ModelYear>" + Utils.escapeXml(modelYear) + "</rsab2:ModelYear>" +
                "                 <rsab2:Province>" + Utils.escapeXml(province) + "</rsab2:Province>" +
                "                 <rsab2:VinNumber>" + Utils.escapeXml(vinNo) + "</rsab2:VinNumber>" +
                "            </rsab:CustomerData>" +
                "         </tem:customerData>" +
                "      </tem:SaveCustomerData>" +
                "   </soapenv:Body>\n" +
                "</soapenv:Envelope>";

        return soapRequest;
    }
}
