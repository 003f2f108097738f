/*
 * Checks how XmlParserUtils turns SOAP replies into CreateFile, CheckPolicy and message-detail
 * result objects. Each case wraps a body in the same envelope through soap, parses it, and
 * compares the getters with the values written into the XML. Elements left out of the XML must
 * come back null, and a fault body must give no result object at all.
 */
package com.melbenex.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melbenex.gateway.response.ResponseCheckPolicy;
import com.melbenex.gateway.response.ResponseCreateFile;
import com.melbenex.gateway.response.ResponseMessageDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XmlParserUtils: the gateway replies the assistance request reads. */
@RunWith(RobolectricTestRunner.class)
public class GatewayParserTest {

    /**
     * Puts newlines and indentation between the envelope elements, so the parser sees whitespace
     * text between them and not only compact XML.
     */
    private static String soap(String body) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n <soapenv:Body>\n  "
                + body + "\n </soapenv:Body>\n</soapenv:Envelope>";
    }

    @Test
    public void createFileReplyGivesEachResultCode() {
        // Builds one reply per code. Only 000 carries a FileID and esito OK; the others carry
        // esito KO and no FileID. For example, 002 must give errorCode 002, statusMessage "Status
        // 002" and a null file id.
        for (String code : new String[] {"000", "001", "002", "004", "500"}) {
            String fileId = code.equals("000") ? "<FileID>TH0000007</FileID>\n   " : "";
            ResponseCreateFile r = XmlParserUtils.parseCreateFile(soap("<agar:CreateFile_Out xmlns:agar=\"urn:g\">\n   "
                    + "<esito>" + (fileId.isEmpty() ? "KO" : "OK") + "</esito>\n   <errorCode>" + code + "</errorCode>\n   "
                    + fileId + "<statusMessage>Status " + code + "</statusMessage>\n  </agar:CreateFile_Out>"));
            assertEquals(code, r.getErrorCode());
            assertEquals("Status " + code, r.getStatusMessage());
            assertEquals(fileId.isEmpty() ? null : "TH0000007", r.getFileId());
        }
        // A SOAP fault has no CreateFile_Out: no result, and the request falls back to the messages.
        assertNull(XmlParserUtils.parseCreateFile(soap("<soapenv:Fault><faultstring>500</faultstring></soapenv:Fault>")));
    }

    @Test
    public void checkPolicyIsValidOnlyForTrueAndOtherwiseKeepsTheCode() {
        // Upper-case TRUE must give isValid true, so the parser's check on this value cannot be a
        // case-sensitive match on lower-case true.
        ResponseCheckPolicy valid = XmlParserUtils.parseCheckPolicy(soap(
                "<a:CheckPolicy_Out xmlns:a=\"urn:g\"><isValid>TRUE</isValid><errorCode>000</errorCode></a:CheckPolicy_Out>"));
        assertTrue(valid.isValid());
        ResponseCheckPolicy refused = XmlParserUtils.parseCheckPolicy(soap("<a:CheckPolicy_Out xmlns:a=\"urn:g\">"
                + "<isValid>false</isValid><errorCode>002</errorCode><errorDescription>No policy</errorDescription></a:CheckPolicy_Out>"));
        assertFalse(refused.isValid());
        assertEquals("002", refused.getErrorCode());
        assertEquals("No policy", refused.getErrorDescription());
    }

    @Test
    public void messageDetailSplitsKeyValuePairs() {
        // The messageDetail text holds key=value pairs separated by pipes. errorDescription's
        // value Lat=? itself contains '=', so each pair must be split at its first '=' only. The
        // &amp; in statusMessage must come back as a plain &.
        ResponseMessageDetail m = XmlParserUtils.parseMessageDetailById(soap("<p:GetMessageDetailByIdResponse xmlns:p=\"urn:p\">"
                + "<deviceId>G-1</deviceId><messageId>M-0002</messageId><messageDetail>esito=OK|errorCode=004|"
                + "errorDescription=Lat=?|FileID=TH0000007|statusMessage=Tow &amp; battery|eta=25|ProviderId=P-9|eventId=3"
                + "</messageDetail><messageCreateDate>2024-05-01T10:00:00</messageCreateDate></p:GetMessageDetailByIdResponse>"));
        // messageId and messageCreateDate come from their own elements. The remaining getters
        // (getEstio for esito, getStatusMsg for statusMessage) read from the detail string.
        assertEquals("M-0002", m.getMessageid());
        assertEquals("2024-05-01T10:00:00", m.getCreateDatetime());
        assertEquals("OK", m.getEstio());
        assertEquals("004", m.getErrorCode());
        assertEquals("Lat=?", m.getErrorDescription());
        assertEquals("TH0000007", m.getFileId());
        assertEquals("Tow & battery", m.getStatusMsg());
        assertEquals("P-9", m.getProviderId());
        // An entry without "=", or an empty one, is skipped.
        assertEquals("TH0000008", XmlParserUtils.parseMessageDetailById(soap("<p:GetMessageDetailByIdResponse xmlns:p=\"urn:p\">"
                + "<messageDetail>esito=OK|note||FileID=TH0000008</messageDetail></p:GetMessageDetailByIdResponse>")).getFileId());
    }
}
