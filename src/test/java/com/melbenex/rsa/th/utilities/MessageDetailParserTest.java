/*
 * Feeds ParseGetMessageDetailByIdResponse a SOAP envelope and checks the MessageVO it fills. The
 * message id and create date come from their own elements. The other values come from
 * messageDetail, a |-separated list of key=value pairs.
 */
package com.melbenex.rsa.th.utilities;

import static org.junit.Assert.assertEquals;

import com.melbenex.rsa.th.vo.MessageVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XMLResourceManager: the message details Home reads from the gateway. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailParserTest {

    /**
     * Wraps a body element in a SOAP 1.1 envelope; the body below uses its own prefix p, bound to
     * urn:p.
     */
    private static String soap(String body) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>";
    }

    @Test
    public void detailSplitsKeyValuePairsAndSkipsOtherEntries() {
        // In messageDetail, "note" has no '=' and must be skipped. "errorDescription=a=b" must
        // split at the first '=' only, giving a=b. eta is present but not checked.
        MessageVO m = XMLResourceManager.ParseGetMessageDetailByIdResponse(soap("<p:GetMessageDetailByIdResponse xmlns:p=\"urn:p\">"
                + "<deviceId>G-1</deviceId><messageId>M-0002</messageId><messageDetail>esito=OK|errorCode=000|note|"
                + "errorDescription=a=b|FileID=TH0000012|statusMessage=On the way|ProviderId=P-9|eta=12</messageDetail>"
                + "<messageCreateDate>2024-05-01T10:00:00</messageCreateDate></p:GetMessageDetailByIdResponse>"));
        assertEquals("M-0002", m.getMessageid());
        assertEquals("2024-05-01T10:00:00", m.getCreateDatetime());
        assertEquals("OK", m.getEstio());
        assertEquals("000", m.getErrorCode());
        assertEquals("a=b", m.getErrorDescription());
        assertEquals("TH0000012", m.getFileId());
        assertEquals("On the way", m.getStatusMsg());
        assertEquals("P-9", m.getProviderId());
    }
}
