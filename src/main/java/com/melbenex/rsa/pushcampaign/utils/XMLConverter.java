/*
 * Turns the backend's SOAP replies into model objects by walking them with a namespace-aware pull
 * parser. Each parse method remembers the local name of the latest start tag and, on each text
 * event, assigns the text to the field that tag names. End tags are not tracked, so text between
 * elements is still credited to the last opened tag and relies on the blank checks to be filtered
 * out.
 */
package com.melbenex.rsa.pushcampaign.utils;

import com.melbenex.rsa.pushcampaign.models.Authenticate;
import com.melbenex.rsa.pushcampaign.models.Campaign;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLConverter {
    public static Authenticate parseAuthenticate(String response) throws XmlPullParserException, IOException {

        // Fields whose tags never appear with text keep the model's defaults.
        Authenticate authenticate = new Authenticate();

        String tag_expire = "Expiry";
        String tag_token = "Token";
        String tag_is_success = "IsSuccess";
        String tag_error_description = "ErrorDescription";

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespace awareness on, getName returns the local name without its prefix, so
        // matching works whatever prefix the server uses.
        factory.setNamespaceAware(true);
        XmlPullParser xmlParser = factory.newPullParser();

        xmlParser.setInput(new StringReader(response));

        String currentTag = "";
        // The loop reads the current event first and advances at the bottom, so END_DOCUMENT ends
        // it before any further next call.
        while (xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                currentTag = xmlParser.getName();
            } else if (xmlParser.getEventType() == XmlPullParser.TEXT) {
                String content = xmlParser.getText();

                if (tag_expire.equals(currentTag) && Utils.IsNotNullOrEmpty(content)) {
                    authenticate.setExpireStr(content);
                } else if (tag_token.equals(currentTag) && Utils.IsNotNullOrEmpty(content)) {
                    authenticate.setToken(content);
                } else if (tag_is_success.equals(currentTag) && !xmlParser.isWhitespace()) {
                    // Only a case-insensitive "true" sets success; whitespace-only text is ignored.
                    if (Utils.IsNotNullOrEmpty(content)) {
                        if(content.equalsIgnoreCase("true"))
                            authenticate.setSuccess(true);
                        else
                            authenticate.setSuccess(false);
                    }else
                        authenticate.setSuccess(false);
                } else if (tag_error_description.equals(currentTag) && Utils.IsNotNullOrEmpty(content)) {
                    authenticate.setErrorDescription(content);
                }
            } else if (xmlParser.getEventType() == XmlPullParser.END_TAG) {
                // do nothing on end tag
            }
            xmlParser.next();
        }
        return authenticate;
    }

    public static ArrayList<Campaign> parseCampaignList(String response) throws XmlPullParserException, IOException {

        // A response without any matching root element yields an empty list, not null.
        ArrayList<Campaign> listOfCampaign = new ArrayList<>();
        Campaign campaign = null;

        String tag_root = "GetCampaignListResponse.FeaturedCampaign";
        String tag_campaign_id = "CampaignId";
        String tag_content_url = "StaticContentUrl";

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xmlParser = factory.newPullParser();
        xmlParser.setInput(new StringReader(response));

        String currentTag = "";
        while (xmlParser.getEventType() != XmlPullParser.END_DOCUMENT) {

            if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                currentTag = xmlParser.getName();
                // Each start tag with this name opens a new Campaign and appends it at once, so
                // the CampaignId and StaticContentUrl texts that follow fill the most recent
                // entry. Two featured campaigns therefore give two objects, in document order.
                if (currentTag.equals(tag_root)) {
                    campaign = new Campaign();
                    listOfCampaign.add(campaign);
                }
            } else if (xmlParser.getEventType() == XmlPullParser.TEXT) {
                String content = xmlParser.getText();

                if (tag_campaign_id.equals(currentTag) && Utils.IsNotNullOrEmpty(content)) {
                    // parseInt accepts only an optionally signed integer; any other text throws,
                    // and the exception propagates to the caller.
                    campaign.setId(Integer.parseInt(content));
                } else if (tag_content_url.equals(currentTag) && Utils.IsNotNullOrEmpty(content)) {
                    campaign.setLink(content);
                }

            } else if (xmlParser.getEventType() == XmlPullParser.END_TAG) {
                // do nothing on end tag
            }
            xmlParser.next();
        }
        return listOfCampaign;
    }

    public static boolean parseAddCustomerData(String response){
        return true;
    }
}
