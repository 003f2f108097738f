// Stand-in for every web service the app calls (RSA gateway, campaign services, content lists, MDC
// provider tracking, Traffy, Google web services): one local server on ports 80 and 443, reached
// through stubs/hosts (-Djdk.net.hosts.file). Routes by Host header and path. Test-side only.
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class LocalServer {

    /** Every backend host the app names; all are served over both http and https. */
    static final String[] HOSTS = {"gateway.roadside-portal.example", "webservice.roadside-portal.example",
            "backend.example", "ws.roadside-portal.example", "api.roadside.example", "ws.roadside-service.example",
            "ws.dealer-service.example", "mdc.roadside-portal.example", "api.traffy.in.th", "maps.googleapis.com"};
    private static final String PASS = "changeit";
    private static boolean started;

    private LocalServer() {
    }

    /**
     * Starts the server once per JVM; later calls return at once. Start it and use the helpers below
     * from the same class loader (under Robolectric: from inside the test).
     */
    public static synchronized void start() {
        if (started || System.getProperty("stubs.server.started") != null) {
            return;
        }
        try {
            File tmp = Files.createTempDirectory("stubsrv").toFile();
            File keys = new File(tmp, "server.p12");
            StringBuilder san = new StringBuilder("SAN=dns:localhost");
            for (String h : HOSTS) {
                san.append(",dns:").append(h);
            }
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + out);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                keyStore.load(in, PASS.toCharArray());
            }
            // Trust store: the JDK's CAs plus this certificate.
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
            try (InputStream in = cacerts.exists() ? new FileInputStream(cacerts) : null) {
                trust.load(in, in == null ? null : PASS.toCharArray());
            }
            trust.setCertificateEntry("local-stub", keyStore.getCertificate("stub"));
            File trustFile = new File(tmp, "trust.p12");
            try (OutputStream o = new FileOutputStream(trustFile)) {
                trust.store(o, PASS.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASS);
            System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

            // Default providers on purpose: under Robolectric Conscrypt comes first, and the JDK's
            // TLS engine then fails in its EC set-up.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASS.toCharArray());
            SSLContext serverTls = SSLContext.getInstance("TLS");
            serverTls.init(kmf.getKeyManagers(), null, null);

            Gateway.reset();
            // The loopback address the hosts file points at (127.0.0.1 unless set otherwise).
            String address = System.getProperty("stubs.server.address", "127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(serverTls));
            for (HttpServer s : new HttpServer[] {http, https}) {
                s.createContext("/", LocalServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                // The dispatcher thread takes the daemon flag of the thread that starts it.
                Thread starter = new Thread(s::start, "stub-server-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
            }
            started = true;
            System.setProperty("stubs.server.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("local server did not start", e);
        }
    }

    // ---- helpers for tests -------------------------------------------------------------------

    /** Clears devices, cases, messages, provider jobs, tokens and customer data. */
    public static void reset() {
        Gateway.reset();
    }

    /** Queues an unread ordinary message for a device; detail is "key=value|key=value..". Returns its id. */
    public static String addMessage(String deviceId, String detail) {
        return Gateway.addMessage(deviceId, "normal", detail);
    }

    /** Whether the device has marked the message read (false for an unknown id). */
    public static boolean isRead(String messageId) {
        return Gateway.isRead(messageId);
    }

    /** The device id the gateway issued for a push token, or null. */
    public static String deviceIdFor(String token) {
        return Gateway.deviceIdFor(token);
    }

    /** The fields of the last case file created (request fields plus FileID), or null. */
    public static Map<String, String> lastCase() {
        return Gateway.lastCase();
    }

    /** Makes the next CreateFile answer this error code (001, 002, 004, 500...). */
    public static void failNextCreateFile(String code) {
        Gateway.failNext = code;
    }

    /** Ends the provider job of a case: E504 (cancelled) or E505 (completed). */
    public static void endJob(String fileId, String code) {
        Mdc.end(fileId, code);
    }

    /** The last record SaveCustomerData received, or null. */
    public static Map<String, String> lastCustomerData() {
        return Campaigns.lastCustomer;
    }

    // ---- dispatch ----------------------------------------------------------------------------

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply xml(String s) {
        return new Reply(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(String s) {
        return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply notFound() {
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void handle(HttpExchange ex) {
        Reply r;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = route(host, path, q, body, ex.getRequestHeaders());
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) {
                ex.getResponseBody().write(r.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Reply route(String host, String path, Map<String, String> q, String body, Headers headers)
            throws Exception {
        switch (host) {
        case "gateway.roadside-portal.example":
            return path.startsWith("/ws/MATP_SW_RSAGateway") ? Gateway.handle(parse(body)) : notFound();
        case "webservice.roadside-portal.example":
        case "backend.example":
            return Campaigns.handle(host, path, body, headers);
        case "ws.roadside-portal.example":
        case "api.roadside.example":
        case "ws.roadside-service.example":
        case "ws.dealer-service.example":
            return Content.lists(path);
        case "mdc.roadside-portal.example":
            return Mdc.handle(path, q);
        case "api.traffy.in.th":
            return Content.traffy(path, q);
        case "maps.googleapis.com":
            return Google.handle(path, q);
        default:
            return notFound();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                String v = i < 0 ? "" : kv.substring(i + 1);
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception e) {
                    // keep raw text (an unencoded value)
                }
                m.put(k, v);
            }
        }
        return m;
    }

    // ---- data files, XML and JSON ------------------------------------------------------------

    /** Rows of a '|'-separated data file in stubs/server/data (or -Dstubs.server.data); '#' starts a comment. */
    static List<String[]> rows(String name) {
        File dir = new File(System.getProperty("stubs.server.data", "stubs/server/data"));
        List<String[]> out = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    out.add(line.split("\\|", -1));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read data file " + name + " in " + dir.getAbsolutePath(), e);
        }
        return out;
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The first element inside the SOAP Body (the operation), or null. */
    static Element operation(Document doc) {
        NodeList bodies = doc.getElementsByTagNameNS("*", "Body");
        if (bodies.getLength() == 0) {
            return null;
        }
        for (Node n = bodies.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Trimmed text of the first descendant with this local name, or null when absent or empty. */
    static String text(Element root, String localName) {
        NodeList l = root.getElementsByTagNameNS("*", localName);
        if (l.getLength() == 0) {
            return null;
        }
        String t = l.item(0).getTextContent().trim();
        return t.isEmpty() ? null : t;
    }

    static String soap(String inner) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + inner + "</soapenv:Body></soapenv:Envelope>";
    }

    static String fault(String message) {
        return soap("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + esc(message)
                + "</faultstring></soapenv:Fault>");
    }

    /** Compact element list: el("a", "1", "b", "2") gives <a>1</a><b>2</b>; null values are left out. */
    static String el(String... nameValue) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nameValue.length; i += 2) {
            if (nameValue[i + 1] != null) {
                sb.append('<').append(nameValue[i]).append('>').append(esc(nameValue[i + 1]))
                        .append("</").append(nameValue[i]).append('>');
            }
        }
        return sb.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** JSON string literal. */
    static String q(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** JSON object from name/value pairs; values are written as strings. */
    static String obj(String... nameValue) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < nameValue.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(q(nameValue[i])).append(':').append(q(nameValue[i + 1]));
        }
        return sb.append('}').toString();
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
