// Stand-in for the RSA gateway SOAP services (https://gateway.roadside-portal.example/ws/...):
// CheckPolicy and CreateFile on the AGARSAGateway endpoint; RegisterMobile, GetUnreadMessageList,
// GetMessageDetailById and SetReadMessage on the PushNotification endpoint. Operations are told
// apart by the first element in the SOAP Body. Policies come from data/policies.txt; CreateFile
// answers 001 for a vehicle without a current policy.
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Gateway {

    static final class Message {
        String id;
        String deviceId;
        String kind; // "normal" or "MDCSelectProvider"
        String detail;
        Date created = new Date();
        boolean read;
    }

    private static final String AGAR = "xmlns:agar=\"http://policy.gateway.example/MATP_SW_RSAGateway/webServicesDescriptors/AGARSAGateway\"";
    private static final String PUS = "xmlns:pus=\"http://push.gateway.example/MATP_SW_RSAGateway_PushNotification/webServicesDescriptors/PushNotification\"";

    private static final Map<String, String> devices = new HashMap<String, String>(); // device id -> token
    private static final Map<String, Map<String, String>> cases = new LinkedHashMap<String, Map<String, String>>();
    private static final List<Message> messages = new ArrayList<Message>();
    private static Map<String, String> lastCase;
    private static int fileSeq;
    private static int msgSeq;
    static volatile String failNext;

    private Gateway() {
    }

    static void reset() {
        synchronized (Gateway.class) {
            devices.clear();
            cases.clear();
            messages.clear();
            lastCase = null;
            failNext = null;
        }
        Mdc.reset();
        Campaigns.reset();
    }

    static LocalServer.Reply handle(Document doc) {
        Element op = LocalServer.operation(doc);
        String name = op == null ? "" : op.getLocalName();
        switch (name) {
        case "CheckPolicyIn":
        case "CheckPolicy_In":
            return LocalServer.xml(checkPolicy(op));
        case "CreateFile_In":
            return LocalServer.xml(createFile(op));
        case "RegisterMobile":
            return LocalServer.xml(registerMobile(op));
        case "GetUnreadMessageList":
            return LocalServer.xml(unread(op));
        case "GetMessageDetailById":
            return LocalServer.xml(detail(op));
        case "SetReadMessage":
            return LocalServer.xml(setRead(op));
        default:
            return LocalServer.xml(LocalServer.fault("Unknown operation " + name));
        }
    }

    /** Plate or VIN as compared: no spaces or hyphens, upper case. */
    static String norm(String s) {
        return s == null ? "" : s.replaceAll("[\\s-]", "").toUpperCase();
    }

    private static String checkPolicy(Element op) {
        String vin = norm(LocalServer.text(op, "vinNumber") != null ? LocalServer.text(op, "vinNumber")
                : LocalServer.text(op, "VinNumber"));
        String plate = norm(LocalServer.text(op, "LicencePlate"));
        String valid = "false", code, desc;
        if (vin.isEmpty() && plate.isEmpty()) {
            code = "004";
            desc = "No licence plate or VIN given";
        } else {
            String[] found = policy(vin, plate);
            if (found == null) {
                code = "002";
                desc = "No policy for this vehicle";
            } else if (found[2].compareTo(today()) < 0) {
                code = "001";
                desc = "Policy " + found[3] + " expired on " + found[2];
            } else {
                valid = "true";
                code = "000";
                desc = "Policy " + found[3] + " valid until " + found[2];
            }
        }
        return LocalServer.soap("<agar:CheckPolicy_Out " + AGAR + ">"
                + LocalServer.el("isValid", valid, "errorCode", code, "errorDescription", desc) + "</agar:CheckPolicy_Out>");
    }

    /** The policies.txt row for this VIN or plate (normalised), or null. */
    private static String[] policy(String vin, String plate) {
        for (String[] p : LocalServer.rows("policies.txt")) {
            if ((!vin.isEmpty() && vin.equals(norm(p[1]))) || (!plate.isEmpty() && plate.equals(norm(p[0])))) {
                return p;
            }
        }
        return null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String createFile(Element op) {
        Map<String, String> f = new LinkedHashMap<String, String>();
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                f.put(n.getLocalName(), n.getTextContent().trim());
            }
        }
        String code = failNext;
        failNext = null;
        if (code == null) {
            try {
                Double.parseDouble(f.get("Latitude"));
                Double.parseDouble(f.get("Longitude"));
                // A vehicle without a current policy is not covered (001).
                String[] p = policy(norm(f.get("ChassisNumber")), norm(f.get("LicencePlate")));
                code = p == null || p[2].compareTo(today()) < 0 ? "001" : "000";
            } catch (Exception e) {
                code = "004";
            }
        }
        String fileId = null, desc, status;
        if ("000".equals(code)) {
            synchronized (Gateway.class) {
                fileId = String.format("TH%07d", ++fileSeq);
                f.put("FileID", fileId);
                cases.put(fileId, f);
                lastCase = f;
            }
            desc = "Success";
            status = "Request received, a service provider is being assigned";
            String device = f.get("DeviceId");
            if (device != null && !device.isEmpty()) {
                addMessage(device, "normal", "esito=OK|errorCode=000|errorDescription=" + desc + "|FileID=" + fileId
                        + "|statusMessage=" + status + "|eventId=1");
                Mdc.dispatch(fileId, device, Double.parseDouble(f.get("Latitude")), Double.parseDouble(f.get("Longitude")));
            }
        } else {
            desc = "004".equals(code) ? "Incident location missing" : "001".equals(code) ? "Vehicle not covered"
                    : "Request rejected";
            status = "Not created";
        }
        return LocalServer.soap("<agar:CreateFile_Out " + AGAR + ">" + LocalServer.el("esito", fileId != null ? "OK" : "KO",
                "errorCode", code, "errorDescription", desc, "FileID", fileId, "statusMessage", status) + "</agar:CreateFile_Out>");
    }

    private static synchronized String registerMobile(Element op) {
        String id = LocalServer.text(op, "deviceId");
        String token = LocalServer.text(op, "userkey");
        if (id == null || !devices.containsKey(id)) {
            id = token == null ? null : deviceIdFor(token);
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
        }
        devices.put(id, token);
        return LocalServer.soap("<pus:RegisterMobileResponse " + PUS + ">"
                + LocalServer.el("newDeviceId", id, "result", "1") + "</pus:RegisterMobileResponse>");
    }

    private static synchronized String unread(Element op) {
        String device = LocalServer.text(op, "deviceId");
        String kind = "MDCSelectProvider".equals(LocalServer.text(op, "serviceType")) ? "MDCSelectProvider" : "normal";
        StringBuilder items = new StringBuilder();
        for (int i = messages.size() - 1; i >= 0; i--) { // newest first
            Message m = messages.get(i);
            if (!m.read && m.kind.equals(kind) && m.deviceId.equals(device)) {
                items.append(LocalServer.el("ArrayOfstringItem", m.id));
            }
        }
        return LocalServer.soap("<pus:GetUnreadMessageListResponse " + PUS + "><messageIds>" + items
                + "</messageIds></pus:GetUnreadMessageListResponse>");
    }

    private static synchronized String detail(Element op) {
        Message m = find(LocalServer.text(op, "messageId"));
        if (m == null || !m.deviceId.equals(LocalServer.text(op, "deviceId"))) {
            return LocalServer.fault("Message not found");
        }
        SimpleDateFormat gmt1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gmt1.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
        return LocalServer.soap("<pus:GetMessageDetailByIdResponse " + PUS + ">" + LocalServer.el("deviceId", m.deviceId,
                "messageId", m.id, "messageDetail", m.detail, "messageCreateDate", gmt1.format(m.created))
                + "</pus:GetMessageDetailByIdResponse>");
    }

    private static synchronized String setRead(Element op) {
        Message m = find(LocalServer.text(op, "messageId"));
        boolean ok = m != null && m.deviceId.equals(LocalServer.text(op, "deviceId"));
        if (ok) {
            m.read = true;
        }
        return LocalServer.soap("<pus:SetReadMessageResponse " + PUS + ">" + LocalServer.el("result", ok ? "1" : "0")
                + "</pus:SetReadMessageResponse>");
    }

    private static Message find(String id) {
        for (Message m : messages) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    static synchronized String addMessage(String deviceId, String kind, String detail) {
        Message m = new Message();
        m.id = String.format("M-%04d", ++msgSeq);
        m.deviceId = deviceId;
        m.kind = kind;
        m.detail = detail;
        messages.add(m);
        return m.id;
    }

    static synchronized boolean isRead(String id) {
        Message m = find(id);
        return m != null && m.read;
    }

    static synchronized void markRead(String id) {
        Message m = find(id);
        if (m != null) {
            m.read = true;
        }
    }

    static synchronized String deviceIdFor(String token) {
        for (Map.Entry<String, String> e : devices.entrySet()) {
            if (token != null && token.equals(e.getValue())) {
                return e.getKey();
            }
        }
        return null;
    }

    static synchronized Map<String, String> lastCase() {
        return lastCase == null ? null : new LinkedHashMap<String, String>(lastCase);
    }
}
