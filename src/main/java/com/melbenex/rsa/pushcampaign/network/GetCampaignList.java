/*
 * Fetches the campaigns on offer for the app's brand through a SOAP GetCampaignList call and hands
 * the parsed list to a listener. The token comes from the constructor or setToken, the brand id
 * from RsaPushCampaign.brandId and the current time from DateTimeUtils, all read when
 * doInBackground runs. The result reaches the listener only while RsaPushCampaign.isSubscribe is
 * true at the moment the task finishes.
 */
package com.melbenex.rsa.pushcampaign.network;

import android.os.AsyncTask;

import com.melbenex.rsa.pushcampaign.RsaPushCampaign;
import com.melbenex.rsa.pushcampaign.models.Campaign;
import com.melbenex.rsa.pushcampaign.utils.DateTimeUtils;
import com.melbenex.rsa.pushcampaign.utils.XMLConverter;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class GetCampaignList extends AsyncTask<String, Integer, ArrayList<Campaign>> {
    private String token;
    private OnGetCampaignListListener listener;

    public interface OnGetCampaignListListener {
        void onLoadCampaignFinish(ArrayList<Campaign> campaigns);
    }

    public GetCampaignList() {
    }

    public GetCampaignList(String token) {
        this.token = token;
    }

    public void setListener(OnGetCampaignListListener listener) {
        this.listener = listener;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Campaign> doInBackground(String... params) {

        // Starts as an empty list, so a network or parse failure still returns a non-null, empty
        // result.
        ArrayList<Campaign> campaignList = new ArrayList<>();

        try {

            // Formatted with TIME_FORMAT_PUSH_CAMPAIGN; milliseconds take three digits and a
            // trailing 0, so 750 ms renders as ".7500".
            String currentDate = DateTimeUtils.getStartDatePushCampaign(); // Request Server API
            String soapRequest = makeRequestBody(RsaPushCampaign.brandId, currentDate);
            // XMLConverter turns the reply into Campaign objects carrying an id and the
            // StaticContentUrl link, skipping elements it does not recognise.
            String response = WebService.getCampaignList(token, soapRequest);

            campaignList = XMLConverter.parseCampaignList(response);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return campaignList;
    }

    @Override
    protected void onPostExecute(ArrayList<Campaign> campaignList) {
        super.onPostExecute(campaignList);

        // The flag is checked here rather than before the request, so a subscription turned off
        // while the call was in flight still suppresses delivery.
        if (RsaPushCampaign.isSubscribe) {
            if (listener != null && campaignList != null) {
                listener.onLoadCampaignFinish(campaignList);
            }
        }
    }

    private ArrayList<Campaign> getDummyCampaign() throws ParseException {
        ArrayList<Campaign> campaigns = new ArrayList<>();
        campaigns.add(new Campaign(1, "http://www.honda.co.th/th/home"));
        campaigns.add(new Campaign(2, "http://www.toyota.co.th/switch.php"));
        campaigns.add(new Campaign(3, "http://www.volvocars.com/th"));

        return campaigns;
    }

    /**
     * Unlike the other request builders, this one inserts its values without escaping. An int and
     * a timestamp made of digits and punctuation contain no XML special characters.
     */
    private String makeRequestBody(int brandId, String currentDate) {

        String soapRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
                " xmlns:tem=\"http://tempuri.org/\"" +
                " xmlns:rsab=\"http://schemas.datacontract.org/2004/07/RSABackend.Models.Services\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<tem:GetCampaignList>" +
                "<tem:request>" +
                "<rsab:BrandId>" + brandId + "</rsab:BrandId>" +
                "<rsab:CurrentDate>" + currentDate + "</rsab:CurrentDate>" +
                "</tem:request>" +
                "</tem:GetCampaignList>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

        return soapRequest;
    }
}
