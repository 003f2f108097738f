// Stand-in for the two campaign SOAP services: the update list
// (http://webservice.roadside-portal.example/RSABackend.wCFBackend.iPhoneCampaignService.svc,
// GetPublishedCampaignListWithDetail, from data/campaigns.txt) and the mobile campaign backend
// (https://backend.example/MobileService.svc: Authenticate, SaveCustomerData, GetCampaignList, from
// data/featured.txt), plus the campaign pages their URLs point to (/content/*.html on both hosts).
// SaveCustomerData and GetCampaignList need a token issued by Authenticate, taken from an HTTP header
// (Authorization: Bearer t, or any header whose name contains "token") or from any SOAP element whose
// local name ends in "Token"; without a valid one they answer 401 with a SOAP fault.
package stubs.server;

import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Campaigns {

    private static final String NS_A = "xmlns:a=\"http://schemas.datacontract.org/2004/07/RSABackend.Models.Services\"";
    private static final Map<String, Long> tokens = new HashMap<String, Long>(); // token -> expiry millis
    static volatile Map<String, String> lastCustomer;

    private Campaigns() {
    }

    static synchronized void reset() {
        tokens.clear();
        lastCustomer = null;
    }

    static LocalServer.Reply handle(String host, String path, String body, Headers headers) throws Exception {
        if (path.startsWith("/content/")) {
            return page(path.substring("/content/".length()));
        }
        if (host.equals("webservice.roadside-portal.example") && path.equals("/RSABackend.wCFBackend.iPhoneCampaignService.svc")) {
            return LocalServer.xml(published());
        }
        if (!host.equals("backend.example") || !path.equals("/MobileService.svc")) {
            return LocalServer.notFound();
        }
        Document doc = LocalServer.parse(body);
        Element op = LocalServer.operation(doc);
        String name = op == null ? "" : op.getLocalName();
        if (name.equals("Authenticate")) {
            return LocalServer.xml(authenticate(op));
        }
        if (!name.equals("SaveCustomerData") && !name.equals("GetCampaignList")) {
            return LocalServer.xml(LocalServer.fault("Unknown operation " + name));
        }
        if (!validToken(token(doc, headers))) {
            LocalServer.Reply f = LocalServer.xml(LocalServer.fault("Invalid or expired token"));
            return new LocalServer.Reply(401, f.type, f.body);
        }
        return LocalServer.xml(name.equals("SaveCustomerData") ? saveCustomer(op) : campaignList(op));
    }

    private static String published() {
        StringBuilder sb = new StringBuilder();
        for (String[] c : LocalServer.rows("campaigns.txt")) {
            if (c[7].equals("Published")) {
                sb.append("<a:CampaignContext>").append(LocalServer.el("a:CampaignType", c[1], "a:EndDate", c[6] + "T00:00:00",
                        "a:Id", c[0], "a:LastPublishState", c[7], "a:Name", c[2], "a:SchemaID", c[4],
                        "a:StartDate", c[5] + "T00:00:00", "a:Title", c[3],
                        "a:URL", "http://webservice.roadside-portal.example/content/update-" + c[0] + ".html"))
                        .append("</a:CampaignContext>");
            }
        }
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<GetPublishedCampaignListWithDetailResponse xmlns=\"http://tempuri.org/\">"
                + "<GetPublishedCampaignListWithDetailResult xmlns:a=\"http://schemas.datacontract.org/2004/07/RSABackend.Models\">"
                + sb + "</GetPublishedCampaignListWithDetailResult></GetPublishedCampaignListWithDetailResponse></s:Body></s:Envelope>";
    }

    private static String wrap(String op, String inner) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + op + "Response xmlns=\"http://tempuri.org/\"><"
                + op + "Result " + NS_A + ">" + inner + "</" + op + "Result></" + op + "Response></s:Body></s:Envelope>";
    }

    private static String authenticate(Element op) {
        String user = LocalServer.text(op, "User");
        String password = LocalServer.text(op, "Password");
        if (user == null || password == null) {
            return wrap("Authenticate", LocalServer.el("a:ErrorDescription", "User name and password are required",
                    "a:IsSuccess", "false"));
        }
        String token = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() + 24L * 3600 * 1000;
        synchronized (Campaigns.class) {
            tokens.put(token, expiry);
        }
        return wrap("Authenticate", LocalServer.el("a:Expiry", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(expiry)),
                "a:IsSuccess", "true", "a:Token", token));
    }

    private static String token(Document doc, Headers headers) {
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            String k = h.getKey().toLowerCase();
            if (k.equals("authorization") || k.contains("token")) {
                return h.getValue().get(0).replaceFirst("(?i)^bearer\\s+", "").trim();
            }
        }
        NodeList all = doc.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < all.getLength(); i++) {
            if (all.item(i).getLocalName().toLowerCase().endsWith("token")) {
                return all.item(i).getTextContent().trim();
            }
        }
        return null;
    }

    private static synchronized boolean validToken(String token) {
        Long expiry = token == null ? null : tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private static String saveCustomer(Element op) {
        Map<String, String> record = new LinkedHashMap<String, String>();
        NodeList data = op.getElementsByTagNameNS("*", "CustomerData");
        if (data.getLength() > 0) {
            for (Node n = data.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    record.put(n.getLocalName(), n.getTextContent().trim());
                }
            }
        }
        lastCustomer = record;
        return wrap("SaveCustomerData", LocalServer.el("a:IsSuccess", "true"));
    }

    private static String campaignList(Element op) {
        String brand = LocalServer.text(op, "BrandId");
        String date = LocalServer.text(op, "CurrentDate");
        String day = date != null && date.length() >= 10 ? date.substring(0, 10) : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        StringBuilder sb = new StringBuilder();
        for (String[] c : LocalServer.rows("featured.txt")) {
            if ((c[1].equals("*") || c[1].equals(brand)) && c[2].compareTo(day) <= 0 && c[3].compareTo(day) >= 0) {
                sb.append("<a:GetCampaignListResponse.FeaturedCampaign>").append(LocalServer.el("a:CampaignId", c[0],
                        "a:StaticContentUrl", "https://backend.example/content/campaign-" + c[0] + ".html"))
                        .append("</a:GetCampaignListResponse.FeaturedCampaign>");
            }
        }
        return wrap("GetCampaignList", "<a:FeaturedCampaigns>" + sb + "</a:FeaturedCampaigns>");
    }

    /** update-{Id}.html from campaigns.txt, campaign-{CampaignId}.html from featured.txt. */
    private static LocalServer.Reply page(String name) {
        String title = null, text = null;
        if (name.startsWith("update-")) {
            for (String[] c : LocalServer.rows("campaigns.txt")) {
                if (name.equals("update-" + c[0] + ".html")) {
                    title = c[3];
                    text = c[8];
                }
            }
        } else {
            for (String[] c : LocalServer.rows("featured.txt")) {
                if (name.equals("campaign-" + c[0] + ".html")) {
                    title = c[4];
                    text = c[5];
                }
            }
        }
        if (title == null) {
            return LocalServer.notFound();
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + LocalServer.esc(title) + "</title></head><body><h1>"
                + LocalServer.esc(title) + "</h1><p>" + LocalServer.esc(text) + "</p></body></html>";
        return new LocalServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
