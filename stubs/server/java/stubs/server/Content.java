// Stand-in for the content lists (retrievecontent: model, callcenter, problem and dealer JSON on
// ws.roadside-portal.example, and the dealer lists on api.roadside.example, ws.roadside-service.example
// and ws.dealer-service.example) and for Traffy (http://api.traffy.in.th: getCCTV, getVMS, getKey and
// the camera images, generated as PNG pictures). Data: models.txt, callcenters.txt, problems.txt,
// dealers.txt, cctv.txt, vms.txt.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Content {

    private static final Pattern LIST = Pattern.compile("(/rsa)?/retrievecontent(/ford)?/(model|callcenter|problem|dealer)");
    private static final Pattern IMAGE = Pattern.compile("/img/(cctv(\\w+?)[ab]|vms(\\w+))\\.(png|jpg)");
    private static final String[] DEALER_KEYS = {"CompanyId", "CompanyName_Th", "CompanyName_En", "Address_Th", "Address_En",
            "Fax", "Phone", "Province_En", "Province_Th", "Region", "Remark_Th", "Remark_En", "lat", "lon"};

    private Content() {
    }

    static LocalServer.Reply lists(String path) {
        Matcher m = LIST.matcher(path);
        if (!m.matches()) {
            return LocalServer.notFound();
        }
        StringBuilder sb = new StringBuilder();
        switch (m.group(3)) {
        case "model":
            for (String[] r : LocalServer.rows("models.txt")) {
                sb.append(sb.length() == 0 ? "" : ",").append(LocalServer.obj("model_name", r[0], "image_url", r[1]));
            }
            return LocalServer.json("{\"car_model_list\":[" + sb + "]}");
        case "callcenter":
            for (String[] r : LocalServer.rows("callcenters.txt")) {
                sb.append(sb.length() == 0 ? "" : ",").append(LocalServer.obj("name_en", r[0], "name_th", r[1], "tel", r[2]));
            }
            return LocalServer.json("{\"call_center_list\":[" + sb + "]}");
        case "problem":
            for (String[] r : LocalServer.rows("problems.txt")) {
                sb.append(sb.length() == 0 ? "" : ",").append(LocalServer.obj("name_en", r[0], "name_th", r[1],
                        "category", r[2], "value", r[3]));
            }
            return LocalServer.json("{\"problem_list\":[" + sb + "]}");
        default:
            for (String[] r : LocalServer.rows("dealers.txt")) {
                String[] kv = new String[DEALER_KEYS.length * 2];
                for (int i = 0; i < DEALER_KEYS.length; i++) {
                    kv[2 * i] = DEALER_KEYS[i];
                    kv[2 * i + 1] = r[i];
                }
                sb.append(sb.length() == 0 ? "" : ",").append(LocalServer.obj(kv));
            }
            return LocalServer.json("{\"dealer_list\":[" + sb + "]}");
        }
    }

    static LocalServer.Reply traffy(String path, Map<String, String> q) throws IOException {
        if (path.equals("/apis/getKey.php")) {
            return new LocalServer.Reply(200, "text/plain", Long.toHexString(Double.doubleToLongBits(Math.random()))
                    .getBytes(StandardCharsets.UTF_8));
        }
        Matcher img = IMAGE.matcher(path);
        if (img.matches()) {
            String no = img.group(2) != null ? img.group(2) : img.group(3);
            for (String[] r : LocalServer.rows(img.group(2) != null ? "cctv.txt" : "vms.txt")) {
                if (r[0].equals(no)) {
                    return new LocalServer.Reply(200, "image/png", picture(320, 240, img.group(1).hashCode()));
                }
            }
            return LocalServer.notFound();
        }
        if (!path.equals("/apis/apitraffy.php")) {
            return LocalServer.notFound();
        }
        boolean onlyAvailable = "t".equals(q.get("available"));
        String base = "http://api.traffy.in.th/img/";
        if ("getCCTV".equals(q.get("api"))) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("Asia/Bangkok"));
            String now = f.format(new Date());
            StringBuilder sb = new StringBuilder();
            for (String[] r : LocalServer.rows("cctv.txt")) {
                if (onlyAvailable && !r[5].equals("t")) {
                    continue;
                }
                sb.append(sb.length() == 0 ? "" : ",").append(LocalServer.q(r[0])).append(":{\"name\":").append(LocalServer.q(r[1]))
                        .append(",\"name_th\":").append(LocalServer.q(r[2])).append(",\"point\":{\"lat\":").append(r[3])
                        .append(",\"lng\":").append(r[4]).append("},\"available\":").append(LocalServer.q(r[5]))
                        .append(",\"url\":").append(LocalServer.q(base + "cctv" + r[0] + "a.png"))
                        .append(",\"lastupdate\":").append(LocalServer.q(now)).append(",\"src\":").append(LocalServer.q(r[6]))
                        .append(",\"desc\":").append(LocalServer.q(r[7])).append(",\"list\":")
                        .append(LocalServer.q(base + "cctv" + r[0] + "a.png," + base + "cctv" + r[0] + "b.png")).append('}');
            }
            return LocalServer.json("[{" + sb + "}]");
        }
        if ("getVMS".equals(q.get("api"))) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><vmslist>");
            for (String[] r : LocalServer.rows("vms.txt")) {
                sb.append("<vms no=\"").append(r[0]).append("\" name=\"").append(LocalServer.esc(r[1])).append("\" name_th=\"")
                        .append(LocalServer.esc(r[2])).append("\"><point lat=\"").append(r[3]).append("\" lng=\"").append(r[4])
                        .append("\"/>").append(LocalServer.el("url", base + "vms" + r[0] + ".png", "pstop", r[5])).append("</vms>");
            }
            return new LocalServer.Reply(200, "text/xml; charset=utf-8", (sb + "</vmslist>").getBytes(StandardCharsets.UTF_8));
        }
        return LocalServer.json("[]");
    }

    /** A plain road picture (sky, road, lane marks, cars placed by seed and the current minute) as PNG. */
    static byte[] picture(int w, int h, int seed) throws IOException {
        long minute = System.currentTimeMillis() / 60000;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                int rgb;
                if (y < h / 3) {
                    rgb = (120 + y) << 16 | (170 + y / 2) << 8 | 230;
                } else {
                    int lane = (x * 4) / w;
                    boolean mark = (x % (w / 4) < 3) && ((y / 12) % 2 == 0);
                    int carY = (int) Math.floorMod(seed * 31L + lane * 57L + minute * 23L, (long) (h * 2 / 3 - 30)) + h / 3;
                    boolean car = y >= carY && y < carY + 24 && x % (w / 4) > 15 && x % (w / 4) < w / 4 - 15;
                    rgb = mark ? 0xF0F0F0 : car ? (Math.abs(seed + lane * 977) & 0xFFFFFF) | 0x303030 : 0x505055;
                }
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
