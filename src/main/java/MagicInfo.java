/*
 * A MIDP MIDlet that offers a menu of lookup screens and a message-sending screen, and sends each
 * request to a configurable server on a background thread. Settings are read from a record store
 * when the object is built, with a default for each missing key, and are written back whenever the
 * user saves. buildUi creates the commands, the main list, the connecting form and the result
 * form. Each show method then builds a fresh form or list, sets this object as its command
 * listener and records a screenName. commandAction dispatches first on which command fired and
 * then on screenName, building a query string into requestParams and passing it to fetchFromServer
 * or startPost, which run MagicInfoRequest or SmsSendTask on a new thread and give them this
 * MIDlet.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * Implementing CommandListener routes the commands of every screen built here back to
 * commandAction; run comes from Runnable, while the network work is handed to separate task
 * objects on their own threads.
 */
public class MagicInfo extends MIDlet implements Runnable, CommandListener {
    String buildDate = "20100430";
    /**
     * Base URL given to every request task; it is loaded from the magicServer key, falls back to
     * defaultServer and is replaced when the options screen is saved.
     */
    String serverUrl;
    /**
     * Query string of the most recent request; it is kept after sending so that a captcha answer
     * can be appended and the same request sent again.
     */
    private String requestParams;
    String responseData;
    private String smsAccount;
    private String smsPassword;
    /**
     * Shown on the SMS form only for service type "1"; stored under magicSMSlaststatus, with
     * "Nothing" as the default.
     */
    String lastSmsStatus;
    /**
     * Service selector held as a string, "0", "1" or "2", equal to the index of the matching entry
     * in the setup screen's service choice; the default is "1".
     */
    private String smsType;
    /**
     * Recipient of the latest send; saveLastSms reads it when it records the last message.
     */
    private String recipient;
    // "0" shows accented Vietnamese text, "1" plain ASCII text
    String vietnameseMode;
    private String defaultServer = "http://gamma.example/";
    /**
     * Name of the screen the user is on. commandAction reads it to decide what back, stop, send,
     * search and list selection mean, so each show method sets it once its screen is built.
     */
    String screenName = null;
    /**
     * Read together with vietnameseMode to choose which of three language entries the options
     * screen preselects; saved under isbb.
     */
    String blackBerryMode;
    /**
     * The four most recent recipients, newest first, stored under near1 to near4; "0" marks an
     * empty slot.
     */
    private String recentNumber1;
    private String recentNumber2;
    private String recentNumber3;
    private String recentNumber4;
    String lastSms;
    /**
     * Session value appended to type "1" posts; it starts from the saved lastcookie and is set to
     * empty in memory when account settings are saved.
     */
    String cookie = null;
    private String lastCookie;
    private String captchaAnswer;
    private UrlEncoder encoder = new UrlEncoder();
    Display display = null;
    /**
     * Main menu list; it is rebuilt by every buildUi call.
     */
    private List mainList = null;
    Form resultForm = null;
    /**
     * Form the user last opened; back, stop and selecting a recent number return to it.
     */
    private Form currentForm = null;
    Form connectingForm = null;
    Form captchaForm = null;
    /**
     * Shared by the weather list, the TV channel list and the recent-number list, so only the one
     * built last is reachable.
     */
    private List pickList = null;
    /**
     * optionChoice holds the dictionary type, the translation direction or the server list;
     * serviceChoice holds the service type or the language, depending on the screen that created
     * them.
     */
    private ChoiceGroup optionChoice = null;
    private ChoiceGroup serviceChoice = null;
    /**
     * Every setting read and write goes through this single store.
     */
    RecordSettingsStore prefs = null;
    private Image tvIcon;
    private Image weatherIcon;
    private Image smsIcon;
    Image captchaImage;
    private Image infoIcon;
    private Image aboutPhoto;
    private Image optionsIcon;
    private Image aboutIcon;
    private Image translateIcon;
    private Image dictIcon;
    private Image contactsIcon;
    public StringItem resultText;
    public StringItem noticeText;
    public StringItem connectingText;
    /**
     * The role depends on the screen: recipient, number to look up, word, text, user name or other
     * server for inputField; message, area code or password for secondField.
     */
    private TextField inputField = null;
    private TextField secondField = null;
    TextField captchaField = null;
    /**
     * commandAction compares commands by reference, so these fields must point at the same objects
     * that are attached to the visible screen.
     */
    private Command checkAccountCommand;
    private Command recentCommand;
    private Command menuCommand;
    Command backCommand;
    private Command searchCommand;
    Command sendCommand;
    private Command stopCommand;
    private Command saveCommand;
    private Command settingsCommand;
    private Command exitCommand;
    private SplashCanvas splashScreen;

    /**
     * Reads every stored setting, putting a default in place when a key is absent, then loads the
     * icons and builds the UI.
     */
    public MagicInfo() {
        try {
            // The store is opened under the name preferences; every later get, put and save uses
            // this instance.
            this.prefs = new RecordSettingsStore("preferences");
        } catch (RecordStoreException e) {
        }
        this.serverUrl = this.prefs.get("magicServer");
        if (this.serverUrl == null) {
            this.serverUrl = this.defaultServer;
        }
        this.smsType = this.prefs.get("SMStype");
        if (this.smsType == null) {
            this.smsType = "1";
        }
        this.smsAccount = this.prefs.get("magicSMSacc");
        if (this.smsAccount == null) {
            this.smsAccount = "";
        }
        this.smsPassword = this.prefs.get("magicSMSpass");
        if (this.smsPassword == null) {
            this.smsPassword = "";
        }
        this.lastSmsStatus = this.prefs.get("magicSMSlaststatus");
        if (this.lastSmsStatus == null) {
            this.lastSmsStatus = "Nothing";
        }

        this.vietnameseMode = this.prefs.get("ntv");
        if (this.vietnameseMode == null) {
            this.vietnameseMode = "1";
        }
        this.blackBerryMode = this.prefs.get("isbb");
        if (this.blackBerryMode == null) {
            this.blackBerryMode = "0";
        }

        this.recentNumber1 = this.prefs.get("near1");
        if (this.recentNumber1 == null) {
            this.recentNumber1 = "0";
        }
        this.recentNumber2 = this.prefs.get("near2");
        if (this.recentNumber2 == null) {
            this.recentNumber2 = "0";
        }
        this.recentNumber3 = this.prefs.get("near3");
        if (this.recentNumber3 == null) {
            this.recentNumber3 = "0";
        }
        this.recentNumber4 = this.prefs.get("near4");
        if (this.recentNumber4 == null) {
            this.recentNumber4 = "0";
        }

        this.lastSms = this.prefs.get("lastsms");
        if (this.lastSms == null) {
            this.lastSms = "Nothing";
        }
        this.lastCookie = this.prefs.get("lastcookie");
        if (this.lastCookie == null) {
            this.lastCookie = "";
        }
        // The in-memory cookie starts from the saved value instead of empty.
        this.cookie = this.lastCookie;
        // Each icon loads in its own try block, so a missing resource leaves only that one field
        // null; List.append accepts a null image and shows the entry as text only.
        try {
            this.weatherIcon = Image.createImage("/icons/12X12cloud.png");
        } catch (Exception e) {
        }
        try {
            this.tvIcon = Image.createImage("/icons/109.png");
        } catch (Exception e) {
        }
        try {
            this.infoIcon = Image.createImage("/icons/139.png");
        } catch (Exception e) {
        }
        try {
            this.aboutPhoto = Image.createImage("/icons/IMGP8047.png");
        } catch (Exception e) {
        }
        try {
            this.smsIcon = Image.createImage("/icons/64.png");
        } catch (Exception e) {
        }
        try {
            this.optionsIcon = Image.createImage("/icons/83.png");
        } catch (Exception e) {
        }
        try {
            this.aboutIcon = Image.createImage("/icons/113.png");
        } catch (Exception e) {
        }
        try {
            this.translateIcon = Image.createImage("/icons/3.png");
        } catch (Exception e) {
        }
        try {
            this.dictIcon = Image.createImage("/icons/1.png");
        } catch (Exception e) {
        }
        try {
            this.contactsIcon = Image.createImage("/icons/68.png");
        } catch (Exception e) {
        }
        // This runs after vietnameseMode is loaded, because every label choice in buildUi reads
        // that field.
        buildUi();
    }

    /**
     * Called on each start or resume; the display null test limits setup to the first call, so a
     * resume after pauseApp leaves the screens as they were.
     */
    public void startApp() {
        if (this.display == null) {
            // buildUi runs again here and replaces the commands and screens made in the
            // constructor with new objects.
            buildUi();
            this.display = Display.getDisplay(this);
            // The splash canvas receives the display and the main list, and is set to full-screen
            // mode.
            this.splashScreen = new SplashCanvas(this.display, this.mainList);
            this.splashScreen.setFullScreenMode(true);
            this.screenName = "Main";
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional){
        notifyDestroyed();
    }

    /**
     * Creates the commands, the main list, the connecting form and the result form, choosing
     * labels by vietnameseMode. Each call makes new Command objects, and forms built before it
     * keep the old ones, which commandAction no longer matches; both callers follow it with
     * freshly built screens.
     */
    private void buildUi() {
        if (this.vietnameseMode.equals("0")) {
            // Both branches create the same commands with the same types and priorities; only the
            // label text differs, accented here and plain in the else branch.
            this.menuCommand = new Command("V\u00ea\u0300 Menu", Command.EXIT, 5);
            this.backCommand = new Command("Tr\u01a1\u0309 la\u0323i", Command.EXIT, 5);
            this.searchCommand = new Command("Tra", Command.OK, 1);
            this.sendCommand = new Command("G\u01b0\u0309i", Command.OK, 1);
            this.stopCommand = new Command("D\u01b0\u0300ng", Command.EXIT, 1);
            this.saveCommand = new Command("L\u01b0u", Command.SCREEN, 1);
            this.settingsCommand = new Command("Ca\u0300i \u0111\u0103\u0323t", Command.OK, 4);
            this.exitCommand = new Command("Thoa\u0301t", Command.EXIT, 5);
            this.recentCommand = new Command("S\u00f4\u0301 du\u0300ng g\u00e2\u0300n \u0111\u00e2y", Command.SCREEN, 3);
            this.checkAccountCommand = new Command("Ki\u00ea\u0309m tra ta\u0300i khoa\u0309n", Command.SCREEN, 2);
        } else {
            this.menuCommand = new Command("Ve Menu", Command.EXIT, 5);
            this.backCommand = new Command("Tro lai", Command.EXIT, 5);
            this.searchCommand = new Command("Tra", Command.OK, 1);
            this.sendCommand = new Command("Gui", Command.OK, 1);
            this.stopCommand = new Command("Dung", Command.EXIT, 1);
            this.saveCommand = new Command("Luu", Command.SCREEN, 1);
            this.settingsCommand = new Command("Cai dat", Command.OK, 4);
            this.exitCommand = new Command("Thoat", Command.EXIT, 5);
            this.recentCommand = new Command("So dung gan day", Command.SCREEN, 3);
            this.checkAccountCommand = new Command("Kiem tra tai khoan", Command.SCREEN, 2);
        }

        // Type 3 is List.IMPLICIT: picking an entry fires List.SELECT_COMMAND, which commandAction
        // handles in its final else branch. The order of entries here is the index order used by
        // the switch there, from 0 for the directory to 8 for the about screen.
        this.mainList = new List("MagicInfo 1.1.8", 3);
        if (this.vietnameseMode.equals("0")) {
            this.mainList.append("Danh ba\u0323 VNPT", this.contactsIcon);
            this.mainList.append("Tra t\u01b0\u0300 \u0111i\u00ea\u0309n", this.dictIcon);
            this.mainList.append("Di\u0323ch \u0111oa\u0323n v\u0103n", this.translateIcon);
            this.mainList.append("Th\u00f4ng tin th\u01a1\u0300i ti\u00ea\u0301t", this.weatherIcon);
            this.mainList.append("Gia\u0301 Va\u0300ng/ Ty\u0309 gia\u0301", this.infoIcon);
            this.mainList.append("Li\u0323ch truy\u00ea\u0300n hi\u0300nh", this.tvIcon);
            this.mainList.append("MagicInfo SMS", this.smsIcon);
            this.mainList.append("Tu\u0300y cho\u0323n", this.optionsIcon);
            this.mainList.append("Th\u00f4ng tin", this.aboutIcon);
        } else {
            this.mainList.append("Danh ba VNPT", this.contactsIcon);
            this.mainList.append("Tra tu dien", this.dictIcon);
            this.mainList.append("Dich doan van", this.translateIcon);
            this.mainList.append("Thong tin thoi tiet", this.weatherIcon);
            this.mainList.append("Gia Vang/ Ty gia", this.infoIcon);
            this.mainList.append("Lich truyen hinh", this.tvIcon);
            this.mainList.append("MagicInfo SMS", this.smsIcon);
            this.mainList.append("Tuy chon", this.optionsIcon);
            this.mainList.append("Thong tin", this.aboutIcon);
        }
        this.mainList.addCommand(this.exitCommand);
        this.mainList.setCommandListener(this);
        if (this.vietnameseMode.equals("0")) {
            // Shown while a post runs; its stop command returns according to screenName.
            this.connectingForm = new Form("\u0110ang k\u00ea\u0301t n\u00f4\u0301i");
            this.connectingText = new StringItem(null, "");
        } else {
            this.connectingForm = new Form("Dang ket noi");
            this.connectingText = new StringItem(null, "");
        }
        this.connectingForm.append(this.connectingText);
        this.connectingForm.addCommand(this.stopCommand);
        this.connectingForm.setCommandListener(this);
        if (this.vietnameseMode.equals("0")) {
            this.resultForm = new Form("K\u00ea\u0301t qua\u0309");
        } else {
            this.resultForm = new Form("Ket qua");
        }
        // The result form holds one text item with no label and no text, and its back command
        // returns according to screenName.
        this.resultText = new StringItem(null, null);
        this.resultForm.append(this.resultText);
        this.resultForm.addCommand(this.backCommand);
        this.resultForm.setCommandListener(this);
    }

    /**
     * Drops references to the previous screen's items before showing the main list, and sets
     * screenName to Main so that the next list selection goes to the menu switch.
     */
    private void showMainMenu() {
        clearForms();
        this.display.setCurrent(this.mainList);
        this.screenName = "Main";
    }

    /**
     * A new SMS form is built on each call, so a recipient or message typed earlier is lost when
     * the form is rebuilt, for example after back or save on the setup screen.
     */
    private void showSmsScreen() {
        if (this.vietnameseMode.equals("0")) {
            this.currentForm = new Form("G\u01b0\u0309i tin nh\u0103\u0301n mi\u00ea\u0303n phi\u0301");
            // Constraint 2 is TextField.PHONENUMBER with at most 20 characters; the message field
            // uses ANY (0) with at most 130.
            this.inputField = new TextField("Ng\u01b0\u01a1\u0300i nh\u00e2\u0323n: ", "", 20, 2);
            this.secondField = new TextField("Tin nh\u0103\u0301n:", "", 130, 0);
            this.noticeText = new StringItem("Th\u00f4ng ba\u0301o g\u00e2\u0300n nh\u00e2\u0301t:", "" + this.lastSmsStatus + "\nTin nh\u0103\u0301n g\u00e2\u0300n nh\u00e2\u0301t:\n" + this.lastSms);
            this.serviceChoice = new ChoiceGroup("Di\u0323ch vu\u0323:", 1);
        } else {
            this.currentForm = new Form("Gui tin nhan mien phi");
            this.inputField = new TextField("Nguoi nhan: ", "", 20, 2);
            this.secondField = new TextField("Tin nhan:", "", 130, 0);
            this.noticeText = new StringItem("Thong bao gan nhat:", "" + this.lastSmsStatus + "\nTin nhan gan nhat:\n" + this.lastSms);
        }
        this.currentForm.addCommand(this.menuCommand);
        this.currentForm.addCommand(this.settingsCommand);
        this.currentForm.addCommand(this.recentCommand);
        this.currentForm.addCommand(this.checkAccountCommand);
        this.currentForm.addCommand(this.sendCommand);
        this.currentForm.setCommandListener(this);
        this.currentForm.append(this.inputField);
        this.currentForm.append(this.secondField);
        // The line naming the service follows smsType, and only type "1" adds the notice with the
        // last status and the last message.
        if (this.smsType.equals("2")) {
            this.currentForm.append("SMS Xportal");
        }
        if (this.smsType.equals("1")) {
            this.currentForm.append("Viettel Portal");
            this.currentForm.append(this.noticeText);
        }
        if (this.smsType.equals("0")) {
            this.currentForm.append("Gateway server");
        }
        this.display.setCurrent(this.currentForm);
        this.screenName = "sms";
    }

    /**
     * Lists the stored recipients newest first and skips any slot of length 1 or less, so the
     * default "0" stays hidden and four default slots give an empty list. screenName stays sms, so
     * a selection fills the recipient field and back returns to the SMS form.
     */
    private void showRecentNumbers() {
        this.pickList = new List("Number:", 3);
        if (this.recentNumber1.length() > 1) {
            this.pickList.append(this.recentNumber1, this.infoIcon);
        }
        if (this.recentNumber2.length() > 1) {
            this.pickList.append(this.recentNumber2, this.infoIcon);
        }
        if (this.recentNumber3.length() > 1) {
            this.pickList.append(this.recentNumber3, this.infoIcon);
        }
        if (this.recentNumber4.length() > 1) {
            this.pickList.append(this.recentNumber4, this.infoIcon);
        }
        this.pickList.addCommand(this.backCommand);
        this.pickList.setCommandListener(this);
        this.display.setCurrent(this.pickList);
    }

    /**
     * Pushes a recipient onto the four-slot recent list and saves it; an empty string changes
     * nothing.
     */
    private void saveRecentNumber(String number) {
        if (number.length() > 0) {
            // Only slot 1 is checked for a repeat: sending again to the newest number keeps the
            // order, but a number held in a lower slot is pushed in again at the top and can then
            // appear twice.
            if (number.equals(this.recentNumber1)) {
                this.prefs.put("near1", number);
                this.recentNumber1 = number;
            } else {
                // Slots shift from the bottom up so each is copied before it is overwritten; for
                // example A,B,C,D plus E becomes E,A,B,C and D is dropped.
                this.prefs.put("near4", this.recentNumber3);
                this.recentNumber4 = this.recentNumber3;
                this.prefs.put("near3", this.recentNumber2);
                this.recentNumber3 = this.recentNumber2;
                this.prefs.put("near2", this.recentNumber1);
                this.recentNumber2 = this.recentNumber1;
                this.prefs.put("near1", number);
                this.recentNumber1 = number;
            }
            // A failed save is ignored, and the in-memory slots keep their new values.
            try {
                this.prefs.save();
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Records the recipient and the text read from secondField in a fixed layout under lastsms, so
     * it must run while the SMS form's fields are still current; the send branches call it right
     * after starting the request, whatever its outcome.
     */
    private void saveLastSms() {
        this.lastSms = "Gui den:[" + this.recipient + "]\nNoi dung:\n" + this.secondField.getString();
        this.prefs.put("lastsms", this.lastSms);
        try {
            this.prefs.save();
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Prefills the saved account and password; constraint 4 is TextField.URL for the name and
     * 65536 is TextField.PASSWORD, which masks the password.
     */
    private void showSetupSms() {
        if (this.vietnameseMode.equals("0")) {
            this.currentForm = new Form("Ca\u0300i \u0111\u0103\u0323t ta\u0300i khoa\u0309n");
            this.inputField = new TextField("User Name: ", this.smsAccount, 20, 4);
            this.secondField = new TextField("Password:", this.smsPassword, 20, 65536);
            this.serviceChoice = new ChoiceGroup("Di\u0323ch vu\u0323:", 1);
            this.serviceChoice.append("Gateway server", null);
            this.serviceChoice.append("Viettel Portal", null);
            this.serviceChoice.append("SMS Xportal (Kh\u00f4ng c\u00e2\u0300n ta\u0300i khoa\u0309n)", null);
            this.currentForm.addCommand(this.backCommand);
            this.currentForm.addCommand(this.saveCommand);
            this.currentForm.setCommandListener(this);
            this.currentForm.append(this.inputField);
            this.currentForm.append(this.secondField);
            this.currentForm.append(this.serviceChoice);
            this.currentForm.append("Ba\u0323n c\u00e2\u0300n co\u0301 ta\u0300i khoa\u0309n tr\u00ean Gateway Server ho\u0103\u0323c Viettel Portal \u0111\u00ea\u0309 co\u0301 th\u00ea\u0309 s\u01b0\u0309 du\u0323ng \u0111\u01b0\u01a1\u0323c ch\u01b0\u0301c n\u0103ng na\u0300y.\nRi\u00eang server SMS Xportal la\u0300 mi\u00ea\u0303n phi\u0301 va\u0300 kh\u00f4ng c\u00e2\u0300n s\u01b0\u0309 du\u0323ng ta\u0300i khoa\u0309n v\u00e2\u0303n co\u0301 th\u00ea\u0309 g\u01b0\u0309i tin. Have fun :)");
        } else {
            this.currentForm = new Form("Cai dat tai khoan");
            this.inputField = new TextField("User Name: ", this.smsAccount, 20, 4);
            this.secondField = new TextField("Password:", this.smsPassword, 20, 65536);
            this.serviceChoice = new ChoiceGroup("Dich vu:", 1);
            this.serviceChoice.append("Gateway server", null);
            this.serviceChoice.append("Viettel Portal", null);
            this.serviceChoice.append("SMS Xportal (Khong can tai khoan)", null);
            this.currentForm.addCommand(this.backCommand);
            this.currentForm.addCommand(this.saveCommand);
            this.currentForm.setCommandListener(this);
            this.currentForm.append(this.inputField);
            this.currentForm.append(this.secondField);
            this.currentForm.append(this.serviceChoice);
            this.currentForm.append("Ban can co tai khoan tren Gateway Server hoac Viettel Portal de co the su dung duoc chuc nang nay\nRieng server SMS Xportal la mien phi va khong can su dung tai khoan van co the gui tin. Have fun :)");
        }
        // Preselects the entry whose index equals smsType; any other value leaves the group's
        // default selection.
        if (this.smsType.equals("2")) {
            this.serviceChoice.setSelectedIndex(2, true);
        }
        if (this.smsType.equals("1")) {
            this.serviceChoice.setSelectedIndex(1, true);
        }
        if (this.smsType.equals("0")) {
            this.serviceChoice.setSelectedIndex(0, true);
        }
        this.display.setCurrent(this.currentForm);
        this.screenName = "setupsms";
    }

    /**
     * Builds the language and server choices; saving them in commandAction rebuilds the whole UI.
     */
    private void showOptions() {
        if (this.vietnameseMode.equals("0")) {
            this.currentForm = new Form("Tu\u0300y cho\u0323n n\u00e2ng cao");
            this.serviceChoice = new ChoiceGroup("Ch\u00ea\u0301 \u0111\u00f4\u0323 ng\u00f4n ng\u01b0\u0303:", 1);
            this.serviceChoice.append("Ti\u00ea\u0301ng Vi\u00ea\u0323t BlackBerry", null);
            this.serviceChoice.append("Ti\u1ebfng Vi\u1ec7t", null);
            this.serviceChoice.append("Tieng Viet", null);
        } else {
            this.currentForm = new Form("Tuy chon nang cao");
            this.serviceChoice = new ChoiceGroup("Che do ngon ngu:", 1);
            this.serviceChoice.append("Ti\u00ea\u0301ng Vi\u00ea\u0323t BlackBerry", null);
            this.serviceChoice.append("Ti\u1ebfng Vi\u1ec7t", null);
            this.serviceChoice.append("Tieng Viet", null);
        }
        // Five fixed server entries, index 0 to 4; the selected entry's text is stored as the URL
        // on save.
        this.optionChoice = new ChoiceGroup("Server:", 1);
        this.optionChoice.append("http://alpha.example/", null);
        this.optionChoice.append("http://beta.example/", null);
        this.optionChoice.append("http://gamma.example/", null);
        this.optionChoice.append("http://delta.example/", null);
        this.optionChoice.append("http://epsilon.example/", null);
        // A URL-constrained field of up to 50 characters; any text in it other than the current
        // URL replaces the list choice on save.
        this.inputField = new TextField("Other server: ", "", 50, 4);
        // A server outside the five fixed entries is appended as a sixth entry, index 5, and
        // selected, so saving with the field left empty keeps it.
        if (this.serverUrl.equals("http://beta.example/")) {
            this.optionChoice.setSelectedIndex(1, true);
        } else if (this.serverUrl.equals("http://alpha.example/")) {
            this.optionChoice.setSelectedIndex(0, true);
        } else if (this.serverUrl.equals("http://gamma.example/")) {
            this.optionChoice.setSelectedIndex(2, true);
        } else if (this.serverUrl.equals("http://delta.example/")) {
            this.optionChoice.setSelectedIndex(3, true);
        } else if (this.serverUrl.equals("http://epsilon.example/")) {
            this.optionChoice.setSelectedIndex(4, true);
        } else {
            this.optionChoice.append(this.serverUrl, null);
            this.optionChoice.setSelectedIndex(5, true);
        }
        // Preselects the language from the two flags: "1"/"0" gives index 2, "0"/"1" gives index
        // 0, "0"/"0" gives index 1, and the save branch maps back the same way. Both flags at "1"
        // match no branch and keep the default.
        if (this.vietnameseMode.equals("1") && this.blackBerryMode.equals("0")) {
            this.serviceChoice.setSelectedIndex(2, true);
        } else if (this.vietnameseMode.equals("0") && this.blackBerryMode.equals("1")) {
            this.serviceChoice.setSelectedIndex(0, true);
        } else if (this.vietnameseMode.equals("0") && this.blackBerryMode.equals("0")) {
            this.serviceChoice.setSelectedIndex(1, true);
        }
        this.currentForm.append(this.serviceChoice);
        this.currentForm.addCommand(this.menuCommand);
        this.currentForm.addCommand(this.saveCommand);
        this.currentForm.setCommandListener(this);
        this.currentForm.append(this.optionChoice);
        this.currentForm.append(this.inputField);
        this.currentForm.append("Format: 'http://[name.of.server]/'");
        this.currentForm.append("Support: support@mail.example\nYahoo ID: magicinfo_support");
        this.display.setCurrent(this.currentForm);
        this.screenName = "option";
    }

    /**
     * Static about text with the build string and a photo; the only command is back to the menu.
     */
    private void showAbout() {
        if (this.vietnameseMode.equals("0")) {
            this.currentForm = new Form("Th\u00f4ng tin v\u00ea\u0300 ph\u00e2\u0300n m\u00ea\u0300m");
            this.currentForm.append(new StringBuffer().append("MagicInfo 1.1.8 build ").append(this.buildDate).append("\n").append("Ch\u01b0\u01a1ng tr\u00ecnh tra c\u01b0\u0301u th\u00f4ng tin nhanh qua GPRS/3G\n").append("S\u01b0\u0309 du\u0323ng Server trung gian \u0111\u00ea\u0309 x\u01b0\u0309 ly\u0301 ca\u0301c y\u00eau c\u00e2\u0300u va\u0300 nh\u00e2\u0323n k\u00ea\u0301t qua\u0309, ti\u00ea\u0301t ki\u00ea\u0323m t\u00f4\u0301i \u0111a l\u01b0u l\u01b0\u01a1\u0323ng GPRS/3G cho ng\u01b0\u01a1\u0300i s\u01b0\u0309 du\u0323ng\n").append("Ta\u0301c gia\u0309: Nguy\u00ea\u0303n V\u0103n An - K4 Tin ho\u0323c\nTr\u01b0\u01a1\u0300ng \u0110a\u0323i ho\u0323c Hu\u0300ng V\u01b0\u01a1ng\n").append("Ph\u00e2\u0300n m\u00ea\u0300m minh ho\u0323a \u0111\u00ea\u0300 ta\u0300i th\u01b0\u0323c t\u00e2\u0323p t\u00f4\u0301t nghi\u00ea\u0323p\n\n").append("support@mail.example\n").append("Phu\u0301 Tho\u0323 04/2010").toString());
        } else {
            this.currentForm = new Form("Thong tin ve phan mem");
            this.currentForm.append(new StringBuffer().append("MagicInfo 1.1.8 build ").append(this.buildDate).append("\n").append("Chuong trinh tra cuu thong tin nhanh qua GPRS/3G\n").append("Su dung Server trung gian de xu ly cac yeu cau va nhan ket qua, tiet kiem toi da luu luong GPRS/3G cho nguoi su dung\n").append("Tac gia: Nguyen Van An - K4 Tin hoc\nTruong Dai hoc Hung Vuong\n").append("Phan mem minh hoa de tai thuc tap tot nghiep\n\n").append("support@mail.example\n").append("Phu Tho 04/2010").toString());
        }
        this.currentForm.append(this.aboutPhoto);
        this.currentForm.addCommand(this.menuCommand);
        this.currentForm.setCommandListener(this);
        this.display.setCurrent(this.currentForm);
        this.screenName = "about";
    }

    /**
     * inputField takes the number and secondField the area code, both PHONENUMBER-constrained;
     * search builds a com=danhba request from them.
     */
    private void showDirectory() {
        clearForms();
        if (this.vietnameseMode.equals("0")) {
            this.currentForm = new Form("Danh ba\u0323 VNPT");
            this.inputField = new TextField("S\u00f4\u0301 c\u00e2\u0300n tra: ", "", 20, 2);
            this.secondField = new TextField("Ma\u0303 vu\u0300ng:", "", 5, 2);
            this.currentForm.addCommand(this.menuCommand);
            this.currentForm.addCommand(this.searchCommand);
            this.currentForm.setCommandListener(this);
            // The area code field is appended first, so it appears above the number field.
            this.currentForm.append(this.secondField);
            this.currentForm.append(this.inputField);
            this.currentForm.append("Danh ba\u0323 l\u00e2\u0301y th\u00f4ng tin t\u01b0\u0300 CSDL cu\u0309a VNPT, chi ti\u00ea\u0301t tham kha\u0309o ta\u0323i http://danhba.vdc.com.vn/");
        } else {
            this.currentForm = new Form("Danh ba VNPT");
            this.inputField = new TextField("So can tra: ", "", 20, 2);
            this.secondField = new TextField("Ma vung:", "", 5, 2);
            this.currentForm.addCommand(this.menuCommand);
            this.currentForm.addCommand(this.searchCommand);
            this.currentForm.setCommandListener(this);
            this.currentForm.append(this.secondField);
            this.currentForm.append(this.inputField);
            this.currentForm.append("Danh ba lay thong tin tu CSDL cua VNPT, chi tiet tham khao tai http://danhba.vdc.com.vn/");
        }
        this.display.setCurrent(this.currentForm);
        this.screenName = "danhba";
    }

    /**
     * The selected index of optionChoice, 0 to 2, is sent as the dict parameter of the search.
     */
    private void showDictionary() {
        clearForms();
        if (this.vietnameseMode.equals("0")) {
            this.optionChoice = new ChoiceGroup("Ki\u00ea\u0309u t\u01b0\u0300 \u0111i\u00ea\u0309n:", 1);
            this.optionChoice.append("Anh-Vi\u00ea\u0323t", null);
            this.optionChoice.append("Anh-Anh", null);
            this.optionChoice.append("Computing", null);
            this.currentForm = new Form("T\u01b0\u0300 \u0111i\u00ea\u0309n");
            this.inputField = new TextField("T\u01b0\u0300 c\u00e2\u0300n tra: ", "", 20, 0);
            this.currentForm.addCommand(this.menuCommand);
            this.currentForm.addCommand(this.searchCommand);
            this.currentForm.setCommandListener(this);
            this.currentForm.append(this.inputField);
            this.currentForm.append(this.optionChoice);
            this.currentForm.append("T\u01b0\u0300 \u0111i\u00ea\u0309n l\u00e2\u0301y d\u01b0\u0303 li\u00ea\u0323u t\u01b0\u0300 kho t\u01b0\u0300 \u0111i\u00ea\u0309n tr\u01b0\u0323c tuy\u00ea\u0301n VDICT, chi ti\u00ea\u0301t tham kha\u0309o ta\u0323i http://vdict.com/");
        } else {
            this.optionChoice = new ChoiceGroup("Kieu tu dien:", 1);
            this.optionChoice.append("Anh-Viet", null);
            this.optionChoice.append("Anh-Anh", null);
            this.optionChoice.append("Computing", null);
            this.currentForm = new Form("Tu dien");
            this.inputField = new TextField("Tu can tra: ", "", 20, 0);
            this.currentForm.addCommand(this.menuCommand);
            this.currentForm.addCommand(this.searchCommand);
            this.currentForm.setCommandListener(this);
            this.currentForm.append(this.inputField);
            this.currentForm.append(this.optionChoice);
            this.currentForm.append("Tu dien lay du lieu tu kho tu dien truc tuyen VDICT, chi tiet tham khao tai http://vdict.com/");
        }
        this.display.setCurrent(this.currentForm);
        this.screenName = "tudien";
    }

    /**
     * Same layout as the dictionary but with a 2000-character text field; the search sends
     * com=dich and the selected direction index as dict.
     */
    private void showTranslator() {
        clearForms();
        if (this.vietnameseMode.equals("0")) {
            this.optionChoice = new ChoiceGroup("Di\u0323ch t\u01b0\u0300:", 1);
            this.optionChoice.append("Anh -> Vi\u00ea\u0323t", null);
            this.optionChoice.append("Anh -> Pha\u0301p", null);
            this.optionChoice.append("Anh -> Y\u0301", null);
            this.currentForm = new Form("Translater");
            this.inputField = new TextField("\u0110oa\u0323n v\u0103n c\u00e2\u0300n di\u0323ch: ", "", 2000, 0);
            this.currentForm.addCommand(this.menuCommand);
            this.currentForm.addCommand(this.searchCommand);
            this.currentForm.setCommandListener(this);
            this.currentForm.append(this.inputField);
            this.currentForm.append(this.optionChoice);
            this.currentForm.append("L\u00e2\u0301y d\u01b0\u0303 li\u00ea\u0323u t\u01b0\u0300 Google Translate \u0111\u00ea\u0309 di\u0323ch m\u00f4\u0323t \u0111oa\u0323n v\u0103n ba\u0309n, chi ti\u00ea\u0301t tham kha\u0309o ta\u0323i http://translate.google.com.vn/");
        } else {
            this.optionChoice = new ChoiceGroup("Dich tu:", 1);
            this.optionChoice.append("Anh -> Viet", null);
            this.optionChoice.append("Anh -> Phap", null);
            this.optionChoice.append("Anh -> Y", null);
            this.currentForm = new Form("Translater");
            this.inputField = new TextField("Doan van can dich: ", "", 2000, 0);
            this.currentForm.addCommand(this.menuCommand);
            this.currentForm.addCommand(this.searchCommand);
            this.currentForm.setCommandListener(this);
            this.currentForm.append(this.inputField);
            this.currentForm.append(this.optionChoice);
            this.currentForm.append("Lay du lieu tu Google Translate de dich mot doan van ban, chi tiet tham khao tai http://translate.google.com.vn/");
        }
        this.display.setCurrent(this.currentForm);
        this.screenName = "dich";
    }

    /**
     * The position in this list is sent as the location index, so reordering the entries changes
     * what is sent; picking the third entry sends location=2.
     */
    private void showWeather() {
        clearForms();
        if (this.vietnameseMode.equals("0")) {
            this.pickList = new List("Cho\u0323n \u0111i\u0323a danh:", 3);
            this.pickList.append("Vi\u00ea\u0323t Tri\u0300", this.weatherIcon);
            this.pickList.append("S\u01a1n La", this.weatherIcon);
            this.pickList.append("Ha\u0300 N\u00f4\u0323i", this.weatherIcon);
            this.pickList.append("Ha\u0309i Pho\u0300ng", this.weatherIcon);
            this.pickList.append("\u0110a\u0300 N\u0103\u0303ng", this.weatherIcon);
            this.pickList.append("Vinh", this.weatherIcon);
            this.pickList.append("Nha Trang", this.weatherIcon);
            this.pickList.append("Pleicu", this.weatherIcon);
            this.pickList.append("Tha\u0300nh ph\u00f4\u0301 HCM", this.weatherIcon);
        } else {
            this.pickList = new List("Chon dia danh:", 3);
            this.pickList.append("Viet Tri", this.weatherIcon);
            this.pickList.append("Son La", this.weatherIcon);
            this.pickList.append("Ha Noi", this.weatherIcon);
            this.pickList.append("Hai Phong", this.weatherIcon);
            this.pickList.append("Da Nang", this.weatherIcon);
            this.pickList.append("Vinh", this.weatherIcon);
            this.pickList.append("Nha Trang", this.weatherIcon);
            this.pickList.append("Pleicu", this.weatherIcon);
            this.pickList.append("Thanh pho HCM", this.weatherIcon);
        }
        this.pickList.addCommand(this.menuCommand);
        this.pickList.setCommandListener(this);
        this.display.setCurrent(this.pickList);
        this.screenName = "thoitiet";
    }

    /**
     * There is no input screen: the request starts at once. screenName tygia makes back and stop
     * go to the main menu, since no form was built to return to.
     */
    private void showExchangeRate() {
        clearForms();
        this.requestParams = "com=tygia";
        // screenName is set before the fetch, so it already holds the new value when the request
        // thread starts.
        this.screenName = "tygia";
        fetchFromServer(this.serverUrl);
    }

    /**
     * 31 channels; the selected index is sent as kenh, so the first entry sends kenh=0 and the
     * order must stay fixed.
     */
    private void showTvChannels() {
        clearForms();
        if (this.vietnameseMode.equals("0")) {
            this.pickList = new List("Cho\u0323n k\u00eanh:", 3);
        } else {
            this.pickList = new List("Chon kenh:", 3);
        }
        this.pickList.append("VTV1", this.tvIcon);
        this.pickList.append("VTV2", this.tvIcon);
        this.pickList.append("VTV3", this.tvIcon);
        this.pickList.append("VTV6", this.tvIcon);
        this.pickList.append("VTV9", this.tvIcon);
        this.pickList.append("HTV1", this.tvIcon);
        this.pickList.append("HTV2", this.tvIcon);
        this.pickList.append("HTV3", this.tvIcon);
        this.pickList.append("HTV4", this.tvIcon);
        this.pickList.append("HTV7", this.tvIcon);
        this.pickList.append("HTV9", this.tvIcon);
        this.pickList.append("HanoiTV", this.tvIcon);
        this.pickList.append("VCTV3", this.tvIcon);
        this.pickList.append("VCTV7", this.tvIcon);
        this.pickList.append("VTC1", this.tvIcon);
        this.pickList.append("VTC2", this.tvIcon);
        this.pickList.append("VTC3", this.tvIcon);
        this.pickList.append("VTC7", this.tvIcon);
        this.pickList.append("VTC9", this.tvIcon);
        this.pickList.append("TVB8", this.tvIcon);
        this.pickList.append("Disney", this.tvIcon);
        this.pickList.append("CNN", this.tvIcon);
        this.pickList.append("Bloomberg", this.tvIcon);
        this.pickList.append("Star Movies", this.tvIcon);
        this.pickList.append("Arirang", this.tvIcon);
        this.pickList.append("Star World", this.tvIcon);
        this.pickList.append("Star Sport", this.tvIcon);
        this.pickList.append("ESPN", this.tvIcon);
        this.pickList.append("HBO", this.tvIcon);
        this.pickList.append("Cinemax", this.tvIcon);
        this.pickList.append("Boomerang", this.tvIcon);
        this.pickList.addCommand(this.menuCommand);
        this.pickList.setCommandListener(this);
        this.display.setCurrent(this.pickList);
        this.screenName = "truyenhinh";
    }

    /**
     * Clears the previous screen's references, then builds the SMS form.
     */
    private void showSmsMenu() {
        clearForms();
        showSmsScreen();
    }

    /**
     * Starts a MagicInfoRequest on a new thread with the URL, the current requestParams and this
     * MIDlet, then returns at once without changing the display, so the UI thread is not blocked
     * by the network.
     */
    private void fetchFromServer(String serverUrl) {
        Thread t = new Thread(new MagicInfoRequest(serverUrl, this.requestParams, this));
        try {
            t.start();
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("Error: ").append(e.toString()).toString());
        }
        // After a captcha request, screenName goes back to sms so that later commands act as they
        // do on the SMS form.
        if (this.screenName.equals("captcha")) {
            this.screenName = "sms";
        }
    }

    /**
     * Shows the connecting form on the calling thread before starting an SmsSendTask with the URL
     * and post data; its stop command lets the user leave while the task runs.
     */
    private void startPost(String serverUrl, String postData) {
        SmsSendTask task = new SmsSendTask(serverUrl, postData, this);
        this.display.setCurrent(this.connectingForm);
        Thread t = new Thread(task);
        try {
            t.start();
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("Error: ").append(e.toString()).toString());
        }
    }

    /**
     * Single dispatcher for every screen, first by command identity and then by screenName. The
     * final else catches List.SELECT_COMMAND from implicit lists, along with any command not
     * matched above.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == this.exitCommand) {
            destroyApp(true);
        } else if (c == this.menuCommand) {
            showMainMenu();
        } else if (c == this.backCommand) {
            // A result from the weather or TV list returns to that same list, which is still held,
            // so another item can be picked.
            if (this.screenName.equals("thoitiet") | this.screenName.equals("truyenhinh")) {
                this.display.setCurrent(this.pickList);
            } else if (this.screenName.equals("tygia")) {
                showMainMenu();
            } else if (this.screenName.equals("setupsms")) {
                showSmsScreen();
            } else if (this.screenName.equals("captcha")) {
                this.display.setCurrent(this.currentForm);
                this.screenName = "sms";
            } else {
                this.display.setCurrent(this.currentForm);
            }
        } else if (c == this.stopCommand) {
            if (this.screenName.equals("thoitiet") | this.screenName.equals("truyenhinh")) {
                this.display.setCurrent(this.pickList);
            } else if (this.screenName.equals("tygia")) {
                showMainMenu();
            } else {
                this.display.setCurrent(this.currentForm);
            }
        } else if (c == this.searchCommand) {
            // Dictionary and translation text goes through UrlEncoder.encodeSpecialChars, and dict
            // is the choice index, for example dict=1 for the second dictionary entry.
            if (this.screenName.equals("tudien")) {
                this.requestParams = new StringBuffer().append("com=tudien&word=").append(UrlEncoder.encodeSpecialChars(this.inputField.getString())).append("&dict=").append(this.optionChoice.getSelectedIndex()).toString();
            }
            if (this.screenName.equals("dich")) {
                this.requestParams = new StringBuffer().append("com=dich&word=").append(UrlEncoder.encodeSpecialChars(this.inputField.getString())).append("&dict=").append(this.optionChoice.getSelectedIndex()).toString();
            }
            if (this.screenName.equals("danhba")) {
                // Directory values are appended without encoding; number 123456 with area code 210
                // gives com=danhba&somay=123456&matinh=210.
                this.requestParams = new StringBuffer().append("com=danhba&somay=").append(this.inputField.getString()).append("&matinh=").append(this.secondField.getString()).toString();
            }
            fetchFromServer(this.serverUrl);
        } else if (c == this.sendCommand) {
            // Each service type builds its own parameter set; at most one of these three blocks
            // runs, because smsType holds a single value.
            if (this.screenName.equals("sms") && this.smsType.equals("0")) {
                // size() > 2 needs at least three characters in the recipient field; a two-digit
                // entry such as 12 shows the error form instead.
                if (this.inputField.size() > 2) {
                    this.recipient = this.inputField.getString();
                    this.requestParams = new StringBuffer().append("com=sms&uname=").append(UrlEncoder.encodeSpecialChars(this.smsAccount)).append("&upass=").append(UrlEncoder.encodeSpecialChars(this.smsPassword)).append("&destinationAddr=").append(this.recipient).append("&message=").append(UrlEncoder.encodeSpecialChars(this.secondField.getString())).toString();
                    fetchFromServer(this.serverUrl);
                    // The recent number and the last message are saved right after the thread
                    // starts, before any reply arrives.
                    saveRecentNumber(this.recipient);
                    saveLastSms();
                } else {
                    showError("Chua nhap So dien thoai nhan");
                }
            }
            // Type "1" goes through startPost with the cookie appended; when the cookie is "null"
            // or "0" no post starts, yet the number and message are still saved below.
            if (this.screenName.equals("sms") && this.smsType.equals("1")) {
                if (this.inputField.size() > 2) {
                    this.recipient = this.inputField.getString();
                    this.requestParams = new StringBuffer().append("&com=send&service=viettel&username=").append(UrlEncoder.encodeSpecialChars(this.smsAccount)).append("&password=").append(UrlEncoder.encodeSpecialChars(this.smsPassword)).append("&phone=").append(this.recipient).append("&content=").append(UrlEncoder.encodeSpecialChars(this.secondField.getString())).toString();
                    if (!this.cookie.equals(null) && !this.cookie.equals("null") && !this.cookie.equals("0")) {
                        startPost(this.serverUrl, new StringBuffer().append(this.requestParams).append("&cookies=").append(this.cookie).toString());
                    }
                    saveRecentNumber(this.recipient);
                    saveLastSms();
                } else {
                    showError("Chua nhap So dien thoai nhan");
                }
            }
            // Type "2" sends only the recipient and the encoded message, with no account fields.
            if (this.screenName.equals("sms") && this.smsType.equals("2")) {
                if (this.inputField.size() > 2) {
                    this.recipient = this.inputField.getString();
                    this.requestParams = new StringBuffer().append("com=xportal&to=").append(this.recipient).append("&mess=").append(UrlEncoder.encodeSpecialChars(this.secondField.getString())).toString();
                    fetchFromServer(this.serverUrl);
                    saveRecentNumber(this.recipient);
                    saveLastSms();
                } else {
                    showError("Chua nhap So dien thoai nhan");
                }
            }
            // A captcha answer is read and the field cleared, then the stored requestParams is
            // posted again with the captcha and cookie parameters appended.
            if (this.screenName.equals("captcha")) {
                this.captchaAnswer = this.captchaField.getString();
                this.captchaField.setString("");
                if (!this.cookie.equals(null) && !this.cookie.equals("null") && !this.cookie.equals("0")) {
                    startPost(this.serverUrl, new StringBuffer().append(this.requestParams).append("&captcha=").append(this.captchaAnswer).append("&cookies=").append(this.cookie).toString());
                }
            }
        } else if (c == this.checkAccountCommand) {
            // Account check: type "0" sends the credentials through fetchFromServer, type "1"
            // posts them with the cookie, and type "2" has no check.
            if (this.screenName.equals("sms") && this.smsType.equals("0")) {
                this.requestParams = new StringBuffer().append("com=sms&uname=").append(UrlEncoder.encodeSpecialChars(this.smsAccount)).append("&upass=").append(UrlEncoder.encodeSpecialChars(this.smsPassword)).toString();
                fetchFromServer(this.serverUrl);
            }
            if (this.screenName.equals("sms") && this.smsType.equals("1")) {
                this.requestParams = new StringBuffer().append("&com=check&service=viettel&username=").append(UrlEncoder.encodeSpecialChars(this.smsAccount)).append("&password=").append(UrlEncoder.encodeSpecialChars(this.smsPassword)).toString();
                if (!this.cookie.equals(null) && !this.cookie.equals("null") && !this.cookie.equals("0")) {
                    startPost(this.serverUrl, new StringBuffer().append(this.requestParams).append("&cookies=").append(this.cookie).toString());
                }
            }
        } else if (c == this.saveCommand) {
            // Service choice index 0, 1 or 2 maps straight to smsType "0", "1" or "2", and the
            // value is stored under SMStype.
            if (this.screenName.equals("setupsms")) {
                this.prefs.put("magicSMSacc", this.inputField.getString());
                this.smsAccount = this.inputField.getString();
                this.prefs.put("magicSMSpass", this.secondField.getString());
                this.smsPassword = this.secondField.getString();
                if (this.serviceChoice.getSelectedIndex() == 1) {
                    this.prefs.put("SMStype", "1");
                    this.smsType = "1";
                } else if (this.serviceChoice.getSelectedIndex() == 0) {
                    this.prefs.put("SMStype", "0");
                    this.smsType = "0";
                } else if (this.serviceChoice.getSelectedIndex() == 2) {
                    this.prefs.put("SMStype", "2");
                    this.smsType = "2";
                }
                try {
                    this.prefs.save();
                } catch (RecordStoreException e) {
                }
                // Only the in-memory cookie is cleared; the saved lastcookie key is left as it
                // was.
                this.cookie = "";
                showSmsScreen();
            } else if (this.screenName.equals("option")) {
                // The typed server wins unless it is empty or equal to the current URL; leaving
                // the field blank with the second entry selected stores that entry's text.
                if (this.inputField.getString().equals("") | this.inputField.getString().equals(this.serverUrl)) {
                    this.prefs.put("magicServer", this.optionChoice.getString(this.optionChoice.getSelectedIndex()));
                    this.serverUrl = this.optionChoice.getString(this.optionChoice.getSelectedIndex());
                } else {
                    this.prefs.put("magicServer", this.inputField.getString());
                    this.serverUrl = this.inputField.getString();
                }
                // Inverse of the preselection in showOptions: index 1 gives "0"/"0", index 2 gives
                // "1"/"0", index 0 gives "0"/"1".
                if (this.serviceChoice.getSelectedIndex() == 1) {
                    this.vietnameseMode = "0";
                    this.blackBerryMode = "0";
                } else if (this.serviceChoice.getSelectedIndex() == 2) {
                    this.vietnameseMode = "1";
                    this.blackBerryMode = "0";
                } else if (this.serviceChoice.getSelectedIndex() == 0) {
                    this.vietnameseMode = "0";
                    this.blackBerryMode = "1";
                }
                this.prefs.put("ntv", this.vietnameseMode);
                this.prefs.put("isbb", this.blackBerryMode);
                try {
                    this.prefs.save();
                } catch (RecordStoreException e) {
                }
                // buildUi recreates every label in the chosen language, and showMainMenu then
                // shows the new main list, whose commands match the new fields.
                buildUi();
                showMainMenu();
            }
        } else if (c == this.settingsCommand) {
            showSetupSms();
        } else if (c == this.recentCommand) {
            showRecentNumbers();
        } else {
            // Here the current displayable is the list that fired the selection; the cast is used
            // only by the Main case.
            List pickListNow = (List) this.display.getCurrent();
            if (this.screenName.equals("sms")) {
                // screenName is still sms while the recent-number list is shown, so the selected
                // number is copied into the recipient field of the SMS form.
                this.inputField.setString(this.pickList.getString(this.pickList.getSelectedIndex()));
                this.display.setCurrent(this.currentForm);
            }
            if (this.screenName.equals("thoitiet")) {
                // The list index is the location parameter; the request runs while the weather
                // list stays the back target.
                this.requestParams = new StringBuffer().append("com=thoitiet&location=").append(this.pickList.getSelectedIndex()).toString();
                fetchFromServer(this.serverUrl);
            }
            if (this.screenName.equals("truyenhinh")) {
                this.requestParams = new StringBuffer().append("com=truyenhinh&kenh=").append(this.pickList.getSelectedIndex()).toString();
                fetchFromServer(this.serverUrl);
            }
            if (this.screenName.equals("Main")) {
                // The cases follow the entry order set in buildUi; each returns at once so nothing
                // after the switch runs.
                switch (pickListNow.getSelectedIndex()) {
                    case 0:
                        showDirectory();
                        return;
                    case 1:
                        showDictionary();
                        return;
                    case 2:
                        showTranslator();
                        return;
                    case 3:
                        showWeather();
                        return;
                    case 4:
                        showExchangeRate();
                        return;
                    case 5:
                        showTvChannels();
                        return;
                    case 6:
                        showSmsMenu();
                        return;
                    case 7:
                        showOptions();
                        return;
                    case 8:
                        showAbout();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Shows the message on a one-off form; its back command falls through commandAction to
     * currentForm, because screenName is left unchanged.
     */
    private void showError(String message) {
        Form errorForm = new Form("Error");
        errorForm.append(new StringItem("", message));
        errorForm.addCommand(this.backCommand);
        errorForm.setCommandListener(this);
        this.display.setCurrent(errorForm);
    }

    /**
     * Nulls every per-screen reference, including captchaField; the menu-item show methods call it
     * first so that items from the previous screen are not reused.
     */
    private void clearForms() {
        this.currentForm = null;
        this.pickList = null;
        this.optionChoice = null;
        this.serviceChoice = null;
        this.inputField = null;
        this.secondField = null;
        this.captchaField = null;
    }

    public void run() {
    }
}
