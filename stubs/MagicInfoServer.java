/*
 * A stand-in for the MagicInfo server, for trying the MIDlet on this machine. The real server
 * fronted services that can't be had here (a phone directory, online dictionaries, a translator,
 * weather, gold prices, TV listings, SMS portals with a login captcha); this one answers the same
 * protocol from stubs/magicinfo-data.txt and from what each request says, and keeps the sent
 * messages, accounts and portal sessions in memory.
 *
 * Start: java stubs/MagicInfoServer.java [port]   (127.0.0.1, port 8080 unless given)
 * Then set "Other server" on the MIDlet's Tuy chon screen to http://127.0.0.1:8080/
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class MagicInfoServer {
    /** Digits 0 to 9 drawn on a 3x5 grid, one bit a cell, top row in the high bits. */
    private static final int[] DIGITS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7292, 0x7BEF, 0x7BCF};
    private static final String[] DICTIONARIES = {"Anh-Việt", "Anh-Anh", "Computing"};
    private static final String[] LANGUAGES = {"tiếng Việt", "tiếng Pháp", "tiếng Ý"};

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> data = new HashMap<>();
    private static final Map<String, Integer> sentByAccount = new HashMap<>();
    private static final Map<String, Integer> quotaByUser = new HashMap<>();
    /** Portal sessions: id to its captcha code, or to "" once signed in. */
    private static final Map<String, String> sessions = new HashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path file = Paths.get(MagicInfoServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolveSibling("magicinfo-data.txt");
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int split = line.indexOf('=');
            if (!line.startsWith("#") && split > 0) {
                data.put(line.substring(0, split), line.substring(split + 1).replace("\\n", "\n"));
            }
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", MagicInfoServer::handle);
        server.start();
        System.out.println("MagicInfo server stand-in on http://127.0.0.1:" + port + "/");
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(pair.substring(0, split), decode(pair.substring(split + 1)));
            }
        }
        byte[] reply = null;
        String type = "text/xml; charset=utf-8";
        String shown;
        int code = 200;
        String captcha = sessions.get(form.getOrDefault("cookies", ""));
        if (!exchange.getRequestURI().getPath().equals("/")) {
            code = 404;
            shown = "not found";
        } else if ("captcha".equals(form.get("com")) && (captcha == null || captcha.isEmpty())) {
            code = 404;
            shown = "no captcha for that session";
        } else if ("captcha".equals(form.get("com"))) {
            type = "image/png";
            shown = "PNG of the code " + captcha;
            reply = picture(captcha);
        } else {
            shown = answer(form);
            if ("1".equals(form.get("ntv"))) {
                shown = Normalizer.normalize(shown, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
            }
        }
        if (reply == null) {
            reply = shown.getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("asked " + exchange.getRequestURI().getPath() + " " + body + " -> sent " + code + " " + shown.replace("\n", "\\n"));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** Undoes %XX escapes; everything else, '+' and a lone '%' among them, is kept as written. */
    private static String decode(String value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] raw = value.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length && Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0) {
                bytes.write(Character.digit(raw[i + 1], 16) * 16 + Character.digit(raw[i + 2], 16));
                i += 2;
            } else {
                bytes.write(raw[i]);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String answer(Map<String, String> form) {
        String com = form.getOrDefault("com", "");
        switch (com) {
            case "danhba":
                return lookUp("danhba." + form.get("matinh") + "." + form.get("somay"),
                        "số " + form.get("somay") + ", mã vùng " + form.get("matinh"));
            case "tudien": {
                String word = form.getOrDefault("word", "").trim().toLowerCase();
                int dict = Integer.parseInt(form.getOrDefault("dict", "0"));
                return lookUp("tudien." + dict + "." + word, "từ \"" + word + "\" trong từ điển " + DICTIONARIES[dict]);
            }
            case "dich":
                return translate(form.getOrDefault("word", ""), Integer.parseInt(form.getOrDefault("dict", "0")));
            case "thoitiet":
                return lookUp("thoitiet." + form.get("location"), "thời tiết của địa danh số " + form.get("location"));
            case "tygia":
                return lookUp("tygia", "giá vàng và tỷ giá");
            case "truyenhinh":
                return lookUp("truyenhinh." + form.get("kenh"), "lịch truyền hình của kênh số " + form.get("kenh"));
            case "sms":
                return gateway(form.getOrDefault("uname", ""), form.get("destinationAddr"), form.get("message"));
            case "xportal":
                return "<MagicInfo>SMS Xportal: đã gửi tin nhắn đến " + form.get("to") + ": " + form.get("mess") + "</MagicInfo>";
            case "send":
                return portalSend(form);
            case "check":
                return "<quota>" + quota(form.get("username")) + "</quota><info>Tài khoản " + form.get("username")
                        + " còn " + quota(form.get("username")) + " tin nhắn miễn phí</info>";
            default:
                return "<MagicInfo>Không hiểu yêu cầu \"" + com + "\"</MagicInfo>";
        }
    }

    private static String lookUp(String key, String asked) {
        String text = data.get(key);
        return "<MagicInfo>" + (text != null ? text : "Không tìm thấy " + asked) + "</MagicInfo>";
    }

    private static String translate(String passage, int dict) {
        StringBuilder text = new StringBuilder();
        boolean known = false;
        for (String word : passage.trim().split("\\s+")) {
            String meaning = data.get("dich." + dict + "." + word.toLowerCase());
            known |= meaning != null;
            text.append(text.length() > 0 ? " " : "").append(meaning != null ? meaning : word);
        }
        return "<MagicInfo>" + (known ? text : "Không tìm thấy bản dịch sang " + LANGUAGES[dict] + " của \"" + passage + "\"")
                + "</MagicInfo>";
    }

    private static String gateway(String account, String to, String message) {
        if (to == null) {
            return "<MagicInfo>Tài khoản " + account + ": đã gửi " + sentByAccount.getOrDefault(account, 0)
                    + " tin nhắn</MagicInfo>";
        }
        sentByAccount.merge(account, 1, Integer::sum);
        return "<MagicInfo>Gateway server: tài khoản " + account + " đã gửi tin nhắn đến " + to + ": " + message + "</MagicInfo>";
    }

    private static int quota(String user) {
        return quotaByUser.getOrDefault(user, 10);
    }

    private static String portalSend(Map<String, String> form) {
        String id = form.getOrDefault("cookies", "");
        String captcha = sessions.get(id);
        if (captcha != null && !captcha.isEmpty() && captcha.equals(form.get("captcha"))) {
            sessions.put(id, "");
        } else if (!"".equals(captcha)) {
            id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            String code = String.format("%04d", random.nextInt(10000));
            sessions.put(id, code);
            System.out.println("session " + id + ": captcha code " + code);
            return "<captcha>true</captcha><cookies>" + id + "</cookies>";
        }
        String user = form.get("username");
        if (quota(user) == 0) {
            return "<quota>0</quota><info>Hết tin nhắn miễn phí, không gửi được đến " + form.get("phone") + "</info>";
        }
        quotaByUser.put(user, quota(user) - 1);
        return "<quota>" + quota(user) + "</quota><info>Viettel Portal: đã gửi tin nhắn đến " + form.get("phone") + ": "
                + form.get("content") + "</info>";
    }

    /** The code in dark digits on white, each grid cell 4 pixels wide. */
    private static byte[] picture(String code) throws IOException {
        BufferedImage image = new BufferedImage(code.length() * 16 + 4, 28, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int d = 0; d < code.length(); d++) {
            int bits = DIGITS[code.charAt(d) - '0'];
            for (int cell = 0; cell < 15; cell++) {
                if ((bits >> (14 - cell) & 1) != 0) {
                    for (int x = 0; x < 4; x++) {
                        for (int y = 0; y < 4; y++) {
                            image.setRGB(4 + d * 16 + cell % 3 * 4 + x, 4 + cell / 3 * 4 + y, 0x202060);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
