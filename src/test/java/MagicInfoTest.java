/*
 * Runs end-to-end checks of the MIDlet inside MicroEmulator's headless host. Before each test,
 * start relaunches it with its record stores wiped and useServer points it at the local server, so
 * every request lands in bodies. The tests then move through screens by title, command label and
 * list index, queue replies before the action that sends a request, and assert both the result
 * form and the exact POST bodies. The server, the two queues and the running emulator are static
 * and shared, so the tests rely on running one after another; the last tests call helper classes
 * directly.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.LinkedList;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpServer;

/**
 * Drives MagicInfo in MicroEmulator's headless host as a user would, against a small HTTP server
 * that records each POST body and answers at once with the replies a test queued.
 */
public class MagicInfoTest {
    /**
     * Title of the main list; waiting for it is how the helpers know the app is back at the top.
     */
    static final String MAIN = "MagicInfo 1.1.8";
    static final String SMS = "Gui tin nhan mien phi";
    static final String TO = "0912345678";
    /**
     * Filled on the server's thread and read on the test thread; Vector's methods are
     * synchronized. Because start clears it, index 0 is the first request of the current test.
     */
    static final Vector bodies = new Vector();
    /**
     * Each entry is {status, body}, consumed one per request in order; the body is a String, a
     * byte[], or a String[] whose parts are sent as separate chunks.
     */
    static final LinkedList replies = new LinkedList();
    static String url;

    @BeforeAll
    static void startServer() throws Exception {
        // Set before any AWT class is used, so BufferedImage and ImageIO in png() work without a
        // display.
        System.setProperty("java.awt.headless", "true");
        // Port 0 lets the system pick a free port; the real one is read back when url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // With nothing queued, a request still gets a well-formed 200 answer rather than
            // hanging the app.
            Object[] reply = replies.isEmpty() ? new Object[] {200, "<MagicInfo>-</MagicInfo>"} : (Object[]) replies.removeFirst();
            // Only a String[] is split; a single String or byte[] becomes one part.
            Object[] parts = reply[1] instanceof String[] ? (String[]) reply[1] : new Object[] {reply[1]};
            // All parts are turned into bytes first so their total is known before the headers go
            // out.
            byte[][] chunks = new byte[parts.length][];
            int size = 0;
            for (int i = 0; i < parts.length; i++) {
                chunks[i] = parts[i] instanceof byte[] ? (byte[]) parts[i] : ((String) parts[i]).getBytes("UTF-8");
                size += chunks[i].length;
            }
            // The summed size is sent as a fixed Content-Length, so the client knows the full
            // length even though the body arrives in pieces.
            exchange.sendResponseHeaders((Integer) reply[0], size);
            OutputStream out = exchange.getResponseBody();
            // Each chunk is flushed and followed by 100 ms, so a String[] reply reaches the app as
            // separate reads; job14 relies on this.
            for (byte[] chunk : chunks) {
                out.write(chunk);
                out.flush();
                pause(100);
            }
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @BeforeEach
    void launch() {
        // true wipes the record stores, so no setting from an earlier test carries over.
        start(true);
        useServer(url);
    }

    // ---- the host and the user's hands

    static void start(boolean fresh) {
        bodies.clear();
        replies.clear();
        // The first call boots the emulator with in-memory record stores and the system class
        // loader, so the MIDlet runs on the test's own classpath; later calls reuse it and only
        // re-create the MIDlet.
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MagicInfo"});
        } else {
            if (fresh) {
                // Skipped by restart, which passes false to check what the app persisted.
                MIDletBridge.getRecordStoreManager().deleteStores();
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitUntil(() -> current() instanceof SplashCanvas);
        // Without a key the splash stays more than four seconds (see job01); the key press here is
        // followed by waiting for the main list.
        da().keyPressed(Canvas.KEY_NUM5);
        waitFor(MAIN);
    }

    static void useServer(String server) {
        // Entry 7 of the main list opens the options form, whose item 2 takes the server address.
        pick(7);
        waitFor("Tuy chon nang cao");
        fill(2, server);
        press("Luu");
        waitFor(MAIN);
    }

    static DisplayAccess da() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return da() == null ? null : da().getCurrent();
    }

    /**
     * Polls every 5 ms for up to 10 s and fails with the current title, so a stuck screen is named
     * in the report.
     */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out on " + (current() == null ? null : current().getTitle()));
            pause(5);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Titles must match exactly; the displayable returned is the one current when the match was
     * seen.
     */
    static Displayable waitFor(String title) {
        waitUntil(() -> current() != null && title.equals(current().getTitle()));
        return current();
    }

    static void press(String label) {
        // Commands are looked up on the emulator's UI for the current screen, and the first one
        // with the label is fired as the device would fire it.
        Vector commands = da().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                da().commandAction(c, current());
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current().getTitle());
    }

    static void pick(int index) {
        List list = (List) current();
        // Selecting and then firing SELECT_COMMAND is what choosing an item of an implicit list
        // does; the index must exist and the current screen must be a List.
        list.setSelectedIndex(index, true);
        da().commandAction(List.SELECT_COMMAND, list);
    }

    static void fill(int item, String text) {
        ((TextField) ((Form) current()).get(item)).setString(text);
    }

    static void choose(int item, int index) {
        ((ChoiceGroup) ((Form) current()).get(item)).setSelectedIndex(index, true);
    }

    /** The texts of the current form's string items, one a line. */
    static String shown() {
        // Items that are not StringItems, such as text fields and images, are skipped; each text
        // gets its own '\n', so a single item "x" gives "x\n" and a form without string items
        // gives "".
        Form form = (Form) current();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText()).append('\n');
            }
        }
        return text.toString();
    }

    static void reply(int code, Object body) {
        // Must be called before the action that sends the request, since the server may answer as
        // soon as it arrives.
        replies.add(new Object[] {code, body});
    }

    static String result() {
        // Every successful or failed request in these tests ends on the form titled "Ket qua".
        waitFor("Ket qua");
        return shown();
    }

    static void setupSms(int service) {
        pick(6);
        waitFor(SMS);
        press("Cai dat");
        waitFor("Cai dat tai khoan");
        // A password with '&' shows that the app escapes it; job08 expects p%26w in the body.
        fill(0, "an");
        fill(1, "p&w");
        // Index into the service choice: job08 shows 0 sending com=sms, job10 shows 2 sending
        // com=xportal, and job14 shows 1 sending com=check with service=viettel.
        choose(2, service);
        press("Luu");
        waitFor(SMS);
    }

    static void send(String to, String text) {
        fill(0, to);
        fill(1, text);
        press("Gui");
    }

    static void restart() {
        // Waits for the main list first because "Thoat" is looked up there; start(false) then
        // keeps the stores.
        waitFor(MAIN);
        press("Thoat");
        waitFor("Launcher");
        start(false);
    }

    static String ver(String body) {
        // Appended to every request except the captcha image fetches (job09 bodies 1 and 3) and
        // the mode in job16, which sends ntv=0.
        return body + "&ntv=1&ver=20100430";
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 8 by 4 image, encoded so the app has a real PNG to decode for the captcha form.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    // ---- one test a job

    @Test
    void job01StartShowsSplashThenMainList() {
        // Leaves and re-creates the MIDlet without a key press, so the splash runs its own course.
        press("Thoat");
        waitFor("Launcher");
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        long begin = System.currentTimeMillis();
        waitUntil(() -> current() instanceof SplashCanvas);
        ((SplashCanvas) current()).paint(Image.createImage(240, 320).getGraphics());
        waitUntil(() -> current() instanceof List);
        assertTrue(System.currentTimeMillis() - begin > 4000);
        List main = (List) waitFor(MAIN);
        // Index 8 is the entry job17 opens with pick(8).
        assertEquals(9, main.size());
        assertEquals("Thong tin", main.getString(8));
    }

    @Test
    void job02DirectoryLookup() {
        pick(0);
        waitFor("Danh ba VNPT");
        fill(0, "210");
        fill(1, "3846123");
        // The text outside the tags must not reach the screen.
        reply(200, "x<MagicInfo>Nguyen Van B, Viet Tri</MagicInfo>y");
        press("Tra");
        assertEquals("Nguyen Van B, Viet Tri\n", result());
        // The body lists somay before matinh, the reverse of the order the fields were filled.
        assertEquals(ver("com=danhba&somay=3846123&matinh=210"), bodies.get(0));
    }

    @Test
    void job03Dictionary() {
        pick(1);
        waitFor("Tu dien");
        fill(0, "hello");
        choose(1, 2);
        reply(200, "<MagicInfo>xin chao</MagicInfo>");
        press("Tra");
        assertEquals("xin chao\n", result());
        assertEquals(ver("com=tudien&word=hello&dict=2"), bodies.get(0));
    }

    @Test
    void job04Translate() {
        pick(2);
        waitFor("Translater");
        fill(0, "good & C++ caf\u00e9");
        choose(1, 1);
        reply(200, "<MagicInfo>bonjour</MagicInfo>");
        press("Tra");
        assertEquals("bonjour\n", result());
        // Space, '&' and '+' become %20, %26 and %2B, and é becomes its two UTF-8 bytes C3 A9.
        assertEquals(ver("com=dich&word=good%20%26%20C%2B%2B%20caf%C3%A9&dict=1"), bodies.get(0));
    }

    @Test
    void job05WeatherAndBackToCities() {
        pick(3);
        waitFor("Chon dia danh:");
        // Queued before pick because choosing the city sends the request at once.
        reply(200, "<MagicInfo>Da Nang 30C</MagicInfo>");
        pick(4);
        assertEquals("Da Nang 30C\n", result());
        // The list index chosen, 4, is sent as location=4.
        assertEquals(ver("com=thoitiet&location=4"), bodies.get(0));
        press("Tro lai");
        waitFor("Chon dia danh:");
    }

    @Test
    void job06GoldPriceAndBackToMain() {
        reply(200, "<MagicInfo>SJC 2,5</MagicInfo>");
        pick(4);
        assertEquals("SJC 2,5\n", result());
        assertEquals(ver("com=tygia"), bodies.get(0));
        press("Tro lai");
        waitFor(MAIN);
    }

    @Test
    void job07TvScheduleAndBackToChannels() {
        pick(5);
        waitFor("Chon kenh:");
        reply(200, "<MagicInfo>20h Phim</MagicInfo>");
        // Index 30 is sent as kenh=30, so the channel list has at least 31 entries.
        pick(30);
        assertEquals("20h Phim\n", result());
        assertEquals(ver("com=truyenhinh&kenh=30"), bodies.get(0));
        press("Tro lai");
        waitFor("Chon kenh:");
    }

    @Test
    void job08SmsThroughGateway() {
        setupSms(0);
        reply(200, "<MagicInfo>Da gui</MagicInfo>");
        send(TO, "xin chao & 1+1");
        assertEquals("Da gui\n", result());
        assertEquals(ver("com=sms&uname=an&upass=p%26w&destinationAddr=" + TO + "&message=xin%20chao%20%26%201%2B1"), bodies.get(0));
    }

    @Test
    void job09SmsThroughViettelWithCaptchaWrongThenRight() throws Exception {
        // No account setup here: with the stores wiped, the body shows service=viettel with an
        // empty username and password.
        pick(6);
        waitFor(SMS);
        // The first answer asks for a captcha with session S1; the app then fetches the image,
        // sending only com, service and cookies, which gets the queued PNG.
        reply(200, "<captcha>true</captcha><cookies>S1</cookies>");
        reply(200, png());
        send(TO, "hi there");
        waitFor("Captcha");
        assertTrue(((Form) current()).get(1) instanceof ImageItem);
        reply(200, "<captcha>true</captcha><cookies>S2</cookies>");
        reply(200, png());
        fill(0, "1111");
        press("Gui");
        Displayable first = current();
        // The second wrong captcha gives a new Captcha form with the same title, so the wait
        // compares identity.
        waitUntil(() -> current() != first && "Captcha".equals(current().getTitle()));
        reply(200, "<quota>9</quota><info>Gui den " + TO + "</info>");
        fill(0, "4321");
        press("Gui");
        // The portal result starts with an empty line, then the quota and the info texts.
        assertEquals("\nBan con 9 mien phi\nThong tin: Gui den " + TO + "\n", result());
        String send = "&com=send&service=viettel&username=&password=&phone=" + TO + "&content=hi%20there";
        assertEquals(ver(send + "&cookies="), bodies.get(0));
        assertEquals("&com=captcha&service=viettel&cookies=S1", bodies.get(1));
        assertEquals(ver(send + "&captcha=1111&cookies=S1"), bodies.get(2));
        assertEquals("&com=captcha&service=viettel&cookies=S2", bodies.get(3));
        assertEquals(ver(send + "&captcha=4321&cookies=S2"), bodies.get(4));
        press("Tro lai");
        waitFor(SMS);
        // The quota stays on the SMS form after leaving the result.
        assertTrue(shown().contains("Ban con 9 mien phi"));
    }

    @Test
    void job10SmsThroughXportal() {
        setupSms(2);
        reply(200, "<MagicInfo>Sent</MagicInfo>");
        send(TO, "A&B");
        assertEquals("Sent\n", result());
        assertEquals(ver("com=xportal&to=" + TO + "&mess=A%26B"), bodies.get(0));
    }

    @Test
    void job11MissingRecipient() {
        pick(6);
        waitFor(SMS);
        // A two-digit recipient is refused before any request, which the final size check
        // confirms.
        send("12", "hello");
        waitFor("Error");
        assertEquals("Chua nhap So dien thoai nhan\n", shown());
        press("Tro lai");
        waitFor(SMS);
        assertEquals(0, bodies.size());
    }

    @Test
    void job12RecentNumbersKeepARepeatedFirstNumberInPlace() {
        setupSms(2);
        String[] numbers = {"0911111111", "0922222222", "0922222222"};
        for (int i = 0; i < numbers.length; i++) {
            // The second and third sends repeat one number, so the recent list must not grow
            // twice.
            send(numbers[i], "hi");
            result();
            press("Tro lai");
            waitFor(SMS);
        }
        press("So dung gan day");
        List recent = (List) waitFor("Number:");
        assertEquals(2, recent.size());
        // The newest number heads the list of two; picking index 1 puts the older one back in the
        // recipient field.
        assertEquals("0922222222", recent.getString(0));
        pick(1);
        waitFor(SMS);
        assertEquals("0911111111", ((TextField) ((Form) current()).get(0)).getString());
    }

    @Test
    void job13LastSmsAndStatusKeptAcrossRestarts() {
        pick(6);
        waitFor(SMS);
        reply(200, "<quota>5</quota><info>ok</info>");
        send(TO, "hello");
        result();
        press("Tro lai");
        waitFor(SMS);
        // Back to the main list, which restart waits for before pressing "Thoat".
        press("Ve Menu");
        restart();
        pick(6);
        waitFor(SMS);
        assertTrue(shown().contains("\nBan con 5 mien phi\nThong tin: ok\nTin nhan gan nhat:\nGui den:[" + TO + "]\nNoi dung:\nhello"));
    }

    @Test
    void job14CheckAccountOnGatewayAndViettel() {
        setupSms(0);
        reply(200, "<MagicInfo>an: 3</MagicInfo>");
        press("Kiem tra tai khoan");
        assertEquals("an: 3\n", result());
        press("Tro lai");
        waitFor(SMS);
        press("Cai dat");
        waitFor("Cai dat tai khoan");
        choose(2, 1);
        press("Luu");
        waitFor(SMS);
        // Two chunks 100 ms apart; the expected result holds both tags, so the app must read to
        // the end of the body.
        reply(200, new String[] {"<quota>7</quota>", "<info>an</info>"});
        press("Kiem tra tai khoan");
        assertEquals("\nBan con 7 mien phi\nThong tin: an\n", result());
        assertEquals(ver("com=sms&uname=an&upass=p%26w"), bodies.get(0));
        // This check body starts with '&' and carries the saved account, unlike job09's empty
        // username.
        assertEquals(ver("&com=check&service=viettel&username=an&password=p%26w&cookies="), bodies.get(1));
    }

    @Test
    void job15SmsAccountSetupIsSaved() throws Exception {
        setupSms(2);
        assertEquals("SMS Xportal\n", shown());
        // The test opens the app's own record store; the values are stored raw, '&' unescaped and
        // the service index as text.
        RecordSettingsStore prefs = new RecordSettingsStore("preferences");
        assertEquals("an", prefs.get("magicSMSacc"));
        assertEquals("p&w", prefs.get("magicSMSpass"));
        assertEquals("2", prefs.get("SMStype"));
    }

    @Test
    void job16BlackBerryModeDecomposesReplies() {
        pick(7);
        waitFor("Tuy chon nang cao");
        // Choice 0 of item 0 turns on the mode that splits marked letters, visible at once in the
        // main list's first entry.
        choose(0, 0);
        press("Luu");
        List main = (List) waitFor(MAIN);
        assertEquals("Danh ba\u0323 VNPT", main.getString(0));
        reply(200, "<MagicInfo>Gi\u00e1 \u1edf H\u00e0 N\u1ed9i</MagicInfo>");
        pick(4);
        waitFor("K\u00ea\u0301t qua\u0309");
        // ở becomes ơ plus a combining hook and ộ becomes ô plus a combining dot, while á and à
        // stay precomposed.
        assertEquals("Gi\u00e1 \u01a1\u0309 H\u00e0 N\u00f4\u0323i\n", shown());
        assertEquals("com=tygia&ntv=0&ver=20100430", bodies.get(0));
    }

    @Test
    void job17About() {
        pick(8);
        waitFor("Thong tin ve phan mem");
        assertTrue(shown().startsWith("MagicInfo 1.1.8 build 20100430\n"));
        // Item 1 of the about form is an image that must have loaded.
        assertTrue(((ImageItem) ((Form) current()).get(1)).getImage() != null);
    }

    @Test
    void job18SettingsKeptAcrossRestart() {
        setupSms(0);
        press("Ve Menu");
        restart();
        reply(200, "<MagicInfo>SJC</MagicInfo>");
        pick(4);
        assertEquals("SJC\n", result());
        press("Tro lai");
        waitFor(MAIN);
        pick(6);
        waitFor(SMS);
        press("Cai dat");
        waitFor("Cai dat tai khoan");
        assertEquals("an", ((TextField) ((Form) current()).get(0)).getString());
        assertEquals(0, ((ChoiceGroup) ((Form) current()).get(2)).getSelectedIndex());
    }

    @Test
    void job19ServerErrors() {
        // A non-200 status ends on the result form with "Error: " and the code.
        reply(404, "missing");
        pick(4);
        assertTrue(result().startsWith("Error: 404\n"));
        press("Tro lai");
        waitFor(MAIN);
        pick(6);
        waitFor(SMS);
        reply(200, "<quota>5</quota><info>ok</info>");
        send(TO, "first");
        result();
        // Queued before going back; "Gui" then resends using the fields still filled from the
        // previous send.
        reply(500, "down");
        press("Tro lai");
        waitFor(SMS);
        press("Gui");
        assertTrue(result().startsWith("Error: 500\n"));
        press("Tro lai");
        waitFor(SMS);
        reply(200, "<captcha>true</captcha><cookies>S1</cookies>");
        // The captcha answer succeeds but the image fetch gets 503, so a failure on the second
        // request is reported too.
        reply(503, "busy");
        press("Gui");
        assertTrue(result().startsWith("Error: 503\n"));
        press("Tro lai");
        waitFor(SMS);
        reply(200, "<captcha>true</captcha><cookies>S1</cookies>");
        // A body that is not an image ends with an error naming IllegalArgumentException.
        reply(200, "not a picture");
        press("Gui");
        assertTrue(result().startsWith("Error: java.lang.IllegalArgumentException"));
        press("Tro lai");
        waitFor(SMS);
        press("Ve Menu");
        waitFor(MAIN);
        // Nothing listens on local port 1, so the connection fails and the message names the
        // server address.
        useServer("http://127.0.0.1:1/");
        pick(4);
        assertTrue(result().startsWith("Error: MagicInfo can't connect to server http://127.0.0.1:1/\n"));
    }

    @Test
    void job20StopThenExit() throws Exception {
        // Backlog 1 and no accept: the connection is made but no reply ever comes, holding the app
        // on "Dang ket noi" until "Dung".
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        useServer("http://127.0.0.1:" + silent.getLocalPort() + "/");
        pick(3);
        waitFor("Chon dia danh:");
        pick(0);
        waitFor("Dang ket noi");
        press("Dung");
        waitFor("Chon dia danh:");
        // Closing the socket makes the stopped request fail late; after 300 ms the screen must
        // still be the city list.
        silent.close();
        Thread.sleep(300);
        assertEquals("Chon dia danh:", current().getTitle());
        press("Ve Menu");
        waitFor(MAIN);
        press("Thoat");
        waitFor("Launcher");
    }

    // ---- the rules the jobs rest on

    @Test
    void tagExtractorTakesTheFirstOccurrenceAndGivesNullWithoutTag() {
        // With two matches the first wins; an unclosed tag and a null text both give null.
        assertEquals("a", TagExtractor.extractBetween("q", "<q>a</q><q>b</q>"));
        assertNull(TagExtractor.extractBetween("q", "<q>a"));
        assertNull(TagExtractor.extractBetween("q", null));
    }

    @Test
    void urlEncoderEncodesTheListedCharactersAndUtf8() {
        // Hyphen, CR and LF are escaped as well as the usual URL characters, with uppercase hex.
        assertEquals("%20%2D%23%2F%3D%3F%3A%0D%0A", UrlEncoder.encodeSpecialChars(" -#/=?:\r\n"));
        // '%', '&' and '+' are escaped and đ becomes its two UTF-8 bytes C4 91.
        assertEquals("a%25%26%2Bb%C4%91", UrlEncoder.encodeSpecialChars("a%&+b\u0111"));
    }

    @Test
    void diacriticDecomposerSplitsMappedCharactersOnly() {
        // ự and Ả are split into base letter and combining mark, while à, though accented, and x
        // are left as they are.
        assertEquals("\u01b0\u0323A\u0309 \u00e0x", new DiacriticDecomposer().decompose("\u1ef1\u1ea2 \u00e0x"));
    }

    @Test
    void settingsStoreSavesAndReloadsAValueWithABar() throws Exception {
        RecordSettingsStore store = new RecordSettingsStore("rules");
        // A value holding '|' must come back whole, and a null value comes back as "".
        store.put("k", "a|b");
        store.put("n", null);
        store.save();
        RecordSettingsStore again = new RecordSettingsStore("rules");
        assertEquals("a|b", again.get("k"));
        assertEquals("", again.get("n"));
    }
}
