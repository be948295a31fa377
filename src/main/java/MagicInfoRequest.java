/*
 * Performs one HTTP POST to the configured server and reports its progress and outcome through the
 * forms held by the shared MagicInfo object. run first shows the connecting form and waits until
 * it is visible. It then opens the connection, sends the form-encoded parameters, reads the whole
 * reply as UTF-8 into info.responseData and writes the text taken from it into resultText. Each
 * failure path writes an error message into resultText instead. Screens are switched only while
 * the connecting form is still shown, so a user who has left that form is not pulled back to it.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class MagicInfoRequest implements Runnable {
    private String url;
    private String params;
    /**
     * Shared state: it supplies the display, the forms and texts to update, the language and
     * compatibility flags, and it receives the reply in responseData.
     */
    private MagicInfo info;
    /**
     * Used only when blackBerryMode is "1", to split letters into base letter plus combining mark
     * before display.
     */
    private DiacriticDecomposer decomposer = new DiacriticDecomposer();
    private TagExtractor parser = new TagExtractor();

	public MagicInfoRequest(String urlStr, String paramStr, MagicInfo objInfo) {
        url = urlStr;
        info = objInfo;
        // Appends the ntv and ver fields to the caller's string. For paramStr "q=1" with
        // vietnameseMode "0", the body starts "q=1&ntv=0&ver=" and buildDate follows.
        params = paramStr + "&ntv=" + objInfo.vietnameseMode+"&ver="+objInfo.buildDate;
    }

    public void run() {
        try {
            HttpConnection conn = null;
            InputStream is = null;
            OutputStream os = null;

            // vietnameseMode "0" selects the escaped-text messages and any other value selects the
            // English ones, here and in every later message.
            if(info.vietnameseMode.equals("0")) info.connectingText.setText("\u0110ang k\u00ea\u0301t n\u00f4\u0301i...");
            else info.connectingText.setText("Connecting to Internet...");
            info.display.setCurrent(info.connectingForm);
            while (!info.connectingForm.isShown()) Thread.sleep(10); // setCurrent is queued: wait until it is done

            //--- try to open connection to internet
            try {
                conn = (HttpConnection) Connector.open(url);

                conn.setRequestMethod(HttpConnection.POST);
                conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
                conn.setRequestProperty("Accept_Language", "en-US");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                os = conn.openOutputStream();

                if(info.vietnameseMode.equals("0")) info.connectingText.setText("\u0110ang ch\u01a1\u0300 server "+info.serverUrl+"...");
                else info.connectingText.setText("Waitting for "+info.serverUrl+"...");

                if (info.connectingForm.isShown()) info.display.setCurrent(info.connectingForm);

                // getBytes() encodes the body with the platform default charset. The request is
                // completed when the response code is asked for below.
                os.write(params.getBytes()); // data go here
            }
            catch (Exception ex) {
                ex.printStackTrace();
                try { if (os != null) os.close(); } catch (IOException x) { }
                try { if (conn != null) conn.close(); } catch (IOException x) { }
                if(info.vietnameseMode.equals("0")) info.resultText.setText("L\u00f4\u0303i: MagicInfo kh\u00f4ng k\u00ea\u0301t n\u00f4\u0301i \u0111\u01b0\u01a1\u0323c \u0111\u00ea\u0301n server "+ info.serverUrl+"\n"+
            	"Chu\u0301 y\u0301 \u0111\u00ea\u0301n \u0111i\u0323a chi\u0309 cu\u0309a server lu\u00f4n pha\u0309i b\u0103\u0301t \u0111\u00e2\u0300u b\u0103\u0300ng 'http://'\n"+ex.toString()+":"+ex.getMessage());
                 else info.resultText.setText("Error: MagicInfo can't connect to server "+ info.serverUrl+"\n"+
                	"Remember Server address begin with 'http://'\n"+ex.toString()+":"+ex.getMessage());
                if (info.connectingForm.isShown()) info.display.setCurrent(info.resultForm);

                return;
            }

            //--- open connection successful --> process data
            try {
                //--- if address url OK then process
                switch (conn.getResponseCode()) {
                    case HttpConnection.HTTP_OK:
                        //--- Display processing mesage on connecting form
                        if(info.vietnameseMode.equals("0")) info.connectingText.setText("\u0110ang x\u01b0\u0309 ly\u0301 d\u01b0\u0303 li\u00ea\u0323u...");
                        else info.connectingText.setText("Processing data...");
                        if (info.connectingForm.isShown()) info.display.setCurrent(info.connectingForm);

                        //--- open stream to read data
                        is = conn.openInputStream();

                        // getLength returns -1 when the reply has no Content-Length, and that
                        // selects the byte-by-byte branch below.
                        int length = (int) conn.getLength();

                        //--- read data from server
                        if (length != -1) {
                            //--- if read full data
                            byte dataRead[] = new byte[length];
                            int offset = 0;
                            int count;
                            // read may return fewer bytes than asked, so offset moves by each
                            // count until length bytes are in or the stream ends. With length 10
                            // and reads of 6 then 4, offset goes 0, 6, 10 and the loop stops.
                            while (offset < length && (count = is.read(dataRead, offset, length - offset)) != -1)
                                offset += count;
                            info.responseData = new String(dataRead, "UTF-8");
                        }
                        else {
                            //--- if read char by char and check readded screen is shown
                            ByteArrayOutputStream bs = new ByteArrayOutputStream();

                            int ch;

                            // Reads until end of stream. Bytes are stored only while the
                            // connecting form is shown; bytes read while it is hidden are dropped.
                            while ((ch = is.read()) != -1)
                                if (info.connectingForm.isShown()) {
                                    //--- if connectingForm is shown, add new readed char
                                    bs.write(ch);
                                }
                                else {
                                    //--- if do not, close output stream
                                    bs.close();
                                }

                            //--- change byte array to string
                            info.responseData = new String(bs.toByteArray(), "UTF-8");
                            bs.close();
                        }

                        //--- display the result string in resultForm
                        if(info.blackBerryMode.equals("1")) //print in compatibility mode (base letter plus combining mark)
                             info.resultText.setText(decomposer.decompose(parser.extractBetween("MagicInfo", info.responseData)));
                        else info.resultText.setText(parser.extractBetween("MagicInfo", info.responseData));
                        break;
                    // Any status other than 200 shows the numeric code and the server's reason
                    // phrase; the body is not read.
                    default:
                        if(info.vietnameseMode.equals("0"))  info.resultText.setText("L\u00f4\u0303i: " + conn.getResponseCode() +"\nGia\u0309i thi\u0301ch:" + conn.getResponseMessage());
                        else info.resultText.setText("Error: " + conn.getResponseCode() +"\nEx:" + conn.getResponseMessage());
                }

                // Reached after both switch branches: the result form replaces the connecting form
                // only if the connecting form is still shown.
                if (info.connectingForm.isShown()) info.display.setCurrent(info.resultForm);
            }
            catch (IOException e) {
                e.printStackTrace();
                if(info.vietnameseMode.equals("0")) info.resultText.setText("Kh\u00f4ng k\u00ea\u0301t n\u00f4\u0301i \u0111\u01b0\u01a1\u0323c \u0111\u00ea\u0301n server "+ info.serverUrl+"\n"+
            	"Ly\u0301 do: Co\u0301 th\u00ea\u0309 do ma\u0301y cu\u0309a ba\u0323n h\u00ea\u0301t b\u00f4\u0323 nh\u01a1\u0301\n"+
            	"Ha\u0303y kh\u01a1\u0309i \u0111\u00f4\u0323ng la\u0323i ch\u01b0\u01a1ng tri\u0300nh\n"+e.toString()+":"+e.getMessage());
                 else  info.resultText.setText("Khong ket noi duoc den server "+ info.serverUrl+"\n"+
                	"Ly do: May cua ban het bo nho\n"+
                	"Hay khoi dong lai chuong trinh\n"+e.toString()+":"+e.getMessage());
                if (info.connectingForm.isShown()) info.display.setCurrent(info.resultForm);
            }
            finally {
                //---  close stream and connection
                try {
                    if (is != null) is.close();
                } catch (IOException ex) {  }
                try {
                    if (os != null) os.close();
                } catch (IOException ex) {  }
                try {
                    if (conn != null) conn.close();
                } catch (IOException ex) {  }
            }
        }
        catch (Exception e) {
            System.err.println("Error: " + e.toString());
        }
    }
}
