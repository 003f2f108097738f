/*
 * Checks XMLConverter's parsing of the campaign backend's list and authenticate replies. reply
 * builds the SOAP envelope with the operation's Response and Result elements in their namespaces,
 * and featured builds one campaign entry. Each case compares the parsed models with the values put
 * in.
 */
package com.melbenex.rsa.pushcampaign.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbenex.rsa.pushcampaign.models.Authenticate;
import com.melbenex.rsa.pushcampaign.models.Campaign;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The campaign backend's replies as the campaign pages read them. */
@RunWith(RobolectricTestRunner.class)
public class XMLConverterTest {

    /**
     * For op "GetCampaignList" the body is GetCampaignListResponse holding GetCampaignListResult.
     * The a: prefix is declared on the Result element, so the inner elements must use it.
     */
    private static String reply(String op, String inner) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + op + "Response xmlns=\"http://tempuri.org/\"><"
                + op + "Result xmlns:a=\"http://schemas.datacontract.org/2004/07/RSABackend.Models.Services\">" + inner
                + "</" + op + "Result></" + op + "Response></s:Body></s:Envelope>";
    }

    private static String featured(String id, String url) {
        return "<a:GetCampaignListResponse.FeaturedCampaign><a:CampaignId>" + id + "</a:CampaignId><a:StaticContentUrl>" + url
                + "</a:StaticContentUrl></a:GetCampaignListResponse.FeaturedCampaign>";
    }

    @Test
    public void campaignListGivesEachFeaturedCampaignItsIdAndPage() throws Exception {
        // CampaignId text "7" must become the int 7. The second URL carries &amp; in the XML and
        // must come back with a plain &.
        List<Campaign> list = XMLConverter.parseCampaignList(reply("GetCampaignList", "<a:FeaturedCampaigns>"
                + featured("7", "https://backend.example/content/campaign-7.html")
                + featured("12", "https://backend.example/content/campaign-12.html?a=1&amp;b=2") + "</a:FeaturedCampaigns>"));
        assertEquals(2, list.size());
        assertEquals(7, list.get(0).getId());
        assertEquals("https://backend.example/content/campaign-7.html", list.get(0).getLink());
        assertEquals(12, list.get(1).getId());
        assertEquals("https://backend.example/content/campaign-12.html?a=1&b=2", list.get(1).getLink());

        // A self-closed FeaturedCampaigns element must give an empty list, not null and not an
        // exception.
        assertTrue(XMLConverter.parseCampaignList(reply("GetCampaignList", "<a:FeaturedCampaigns/>")).isEmpty());
    }

    @Test
    public void authenticateGivesTheTokenOrTheError() throws Exception {
        // Expiry is kept as the raw string returned by getExpireStr, not parsed into a date.
        Authenticate ok = XMLConverter.parseAuthenticate(reply("Authenticate",
                "<a:Expiry>2031-01-01T10:00:00</a:Expiry><a:IsSuccess>true</a:IsSuccess><a:Token>t-1</a:Token>"));
        assertTrue(ok.isSuccess());
        assertEquals("t-1", ok.getToken());
        assertEquals("2031-01-01T10:00:00", ok.getExpireStr());
        // Line breaks between the elements leave the success as it is.
        assertTrue(XMLConverter.parseAuthenticate(reply("Authenticate",
                "\n <a:IsSuccess>true</a:IsSuccess>\n <a:Token>t-1</a:Token>\n")).isSuccess());

        // The refused reply has an ErrorDescription and IsSuccess false but no Token element.
        Authenticate refused = XMLConverter.parseAuthenticate(reply("Authenticate",
                "<a:ErrorDescription>Wrong password</a:ErrorDescription><a:IsSuccess>false</a:IsSuccess>"));
        assertFalse(refused.isSuccess());
        assertEquals("Wrong password", refused.getErrorDescription());
    }
}
