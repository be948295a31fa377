/*
 * Sends a form-encoded message to the server and turns the reply into either a captcha step or a
 * status report. run shows the progress screen, POSTs the body with the same headers and error
 * screens as CaptchaSubmitTask, and reads the reply as UTF-8 into the midlet's responseData.
 * Tagged fields in the reply are read with TagExtractor. If the captcha tag holds "true", the
 * cookie is stored on the midlet and a CaptchaSubmitTask is started, which ends this task.
 * Otherwise the quota and info fields become the status text, which is shown on resultForm and
 * saved in the midlet's prefs.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

public final class SmsSendTask implements Runnable {
    
    
    private String url;
    private String postData;
    private MagicInfo midlet;
    /**
     * Raw text of the captcha tag; only the exact value "true" starts the captcha step.
     */
    private String captchaFlag;
    /**
     * Cookie text from the reply, or null when the tag is absent.
     */
    private String cookies;
    /**
     * Starts empty so the quota and info lines can be appended; if neither tag is present, the
     * result screen shows empty text.
     */
    private String statusMessage = "";
    private TagExtractor extractor;
    
    public SmsSendTask(String url, String msg, MagicInfo midlet) {
        this.extractor = new TagExtractor();
        this.url = url;
        this.midlet = midlet;
        // Adds the language mode and build date as extra fields. For example, msg "a=1" with mode
        // "0" gives "a=1&ntv=0&ver=" followed by buildDate. msg is sent as it is, so its values
        // must already be form-encoded.
        this.postData = msg + "&ntv=" + midlet.vietnameseMode + "&ver=" + midlet.buildDate;
    }
    
    public final void run() {
        
        HttpConnection conn = null;
        OutputStream out = null;
        InputStream reader = null;
        
        
        try {
            
            if (this.midlet.vietnameseMode.equals("0"))
                this.midlet.connectingText.setText("\u0110ang k\u00ea\u0301t n\u00f4\u0301i...");
            else
                this.midlet.connectingText.setText("Connecting to Internet...");

            this.midlet.display.setCurrent(this.midlet.connectingForm);
            while (!this.midlet.connectingForm.isShown()) Thread.sleep(10); // setCurrent is queued: wait until it is done
             try
             {
                conn = (HttpConnection)Connector.open(this.url);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
                conn.setRequestProperty("Accept_Language", "en-US");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                out = conn.openOutputStream();
                if (this.midlet.vietnameseMode.equals("0"))

                  this.midlet.connectingText.setText("\u0110ang ch\u01a1\u0300 server " + this.midlet.serverUrl + "...");
                else
                  this.midlet.connectingText.setText("Waitting for " + this.midlet.serverUrl + "...");


                if(this.midlet.connectingForm.isShown())
                    this.midlet.display.setCurrent(this.midlet.connectingForm);
                out.write(this.postData.getBytes());
                out.close();
            }catch(Exception e)
            {
              // The streams are closed here because this early return comes before the try whose
              // finally closes the connection.
              e.printStackTrace();
              try { if (out != null) out.close(); } catch (IOException x) { }
              try { if (conn != null) conn.close(); } catch (IOException x) { }

              // The message depends on vietnameseMode, as everywhere in this task: "0" selects the
              // first text.
              if (this.midlet.vietnameseMode.equals("0"))
                this.midlet.resultText.setText("L\u00f4\u0303i: MagicInfo kh\u00f4ng k\u00ea\u0301t n\u00f4\u0301i \u0111\u01b0\u01a1\u0323c \u0111\u00ea\u0301n server " + this.midlet.serverUrl + "\nChu\u0301 y\u0301 \u0111\u00ea\u0301n \u0111i\u0323a chi\u0309 cu\u0309a server lu\u00f4n pha\u0309i b\u0103\u0301t \u0111\u00e2\u0300u b\u0103\u0300ng 'http://'\n" + e.toString() + ":" + e.getMessage());
              else
                this.midlet.resultText.setText("Error: MagicInfo can't connect to server " + this.midlet.serverUrl + "\nRemember Server address begin with 'http://'\n" + e.toString() + ":" + e.getMessage());

              if(this.midlet.connectingForm.isShown())
                this.midlet.display.setCurrent(this.midlet.resultForm);
              return;
            }


            try
            {

              // A non-200 code shows its code and message on resultForm and ends the task.
              if (conn.getResponseCode() == HttpConnection.HTTP_OK)
              {
                if (this.midlet.vietnameseMode.equals("0"))

                  this.midlet.connectingText.setText("\u0110ang x\u01b0\u0309 ly\u0301 d\u01b0\u0303 li\u00ea\u0323u...");
                else
                  this.midlet.connectingText.setText("Processing data...");
                if(this.midlet.connectingForm.isShown())

                  this.midlet.display.setCurrent(this.midlet.connectingForm);
                int length;
                // The body is read with a plain InputStream and the explicit fill loop below
                // rather than readFully.
                reader = conn.openInputStream();
                if ((length = (int)conn.getLength()) != -1)
                {
                  byte[] incomingData = new byte[length];
                  // read may return fewer bytes than asked, so it loops until the buffer is full or
                  // the stream ends.
                  int offset = 0, count;
                  // With length 10 and reads returning 4 then 6, offset goes 0, 4, 10 and the loop
                  // stops. If the stream ends first, the unread tail stays as zero bytes and is
                  // decoded with the rest.
                  while (offset < length && (count = reader.read(incomingData, offset, length - offset)) != -1)
                    offset += count;
                  // The whole body is decoded at once, so multi-byte UTF-8 characters are never
                  // split between reads.
                  this.midlet.responseData = new String(incomingData,"UTF-8");
                } else {
                  // length unknown: read until end of stream, discarding once the progress screen is gone
                  ByteArrayOutputStream bs = new ByteArrayOutputStream();
                  int chunk;
                  while ((chunk = reader.read()) != -1) {
                    if(this.midlet.connectingForm.isShown())
                      bs.write(chunk);
                    else
                      bs.close();
                  }
                  this.midlet.responseData = new String(bs.toByteArray(),"UTF-8");
                  bs.close();
                }

              } else {
                if (this.midlet.vietnameseMode.equals("0"))

                  this.midlet.resultText.setText("L\u00f4\u0303i: " + conn.getResponseCode() + "\nGia\u0309i thi\u0301ch:" + conn.getResponseMessage());
                else
                  this.midlet.resultText.setText("Error: " + conn.getResponseCode() + "\nEx:" + conn.getResponseMessage());
                if(this.midlet.connectingForm.isShown())
                  this.midlet.display.setCurrent(this.midlet.resultForm);
                return;

              }

            // A missing tag gives null. For example, "<quota>5</quota><info>ok</info>" makes
            // statusMessage "\nBan con 5 mien phi\nThong tin: ok".
            this.captchaFlag = TagExtractor.extractBetween("captcha",this.midlet.responseData);
            this.cookies = TagExtractor.extractBetween("cookies",this.midlet.responseData);
            if(TagExtractor.extractBetween("quota",this.midlet.responseData)!=null)
              this.statusMessage = "\nBan con " + TagExtractor.extractBetween("quota",this.midlet.responseData) + " mien phi";
            if(TagExtractor.extractBetween("info",this.midlet.responseData)!=null)
              this.statusMessage = this.statusMessage + "\nThong tin: " + TagExtractor.extractBetween("info",this.midlet.responseData);
            if (this.captchaFlag != null && this.captchaFlag.equals("true"))
            {
                 // The cookie is kept on the midlet so the captcha request carries the same
                 // session. It is also saved as lastcookie when a later run reaches the status
                 // branch.
                 this.midlet.cookie = this.cookies;
                 this.postData = "&com=captcha&service=viettel&cookies=" + this.midlet.cookie;
                 CaptchaSubmitTask captreq = new CaptchaSubmitTask(this.midlet.serverUrl,this.postData,this.midlet);
                 // CaptchaSubmitTask builds its form only while connectingForm is shown, so that
                 // screen is made current before the task starts. The finally below still closes
                 // this connection after the return.
                 this.midlet.display.setCurrent(this.midlet.connectingForm);
                 captreq.start();
                 return;
             }

            // If the user has left the progress screen, the status is neither shown nor saved.
            if(this.midlet.connectingForm.isShown())
            {
              this.midlet.resultText.setText(this.statusMessage);
              this.midlet.display.setCurrent(this.midlet.resultForm);
              // lastSmsStatus is read back from resultText, so it equals statusMessage; noticeText
              // pairs it with lastSms.
              this.midlet.lastSmsStatus = this.midlet.resultText.getText();
              this.midlet.noticeText.setText(this.midlet.resultText.getText() + "\n" + this.midlet.lastSms);
              this.midlet.prefs.put("magicSMSlaststatus", this.midlet.lastSmsStatus);
              this.midlet.prefs.put("lastcookie", this.midlet.cookie);
              try
              {
                // A RecordStoreException from save is ignored, so the new status and cookie may
                // then exist only in memory.
                this.midlet.prefs.save();
              }catch(RecordStoreException e){}
            }

            } catch (IOException e) {
              // Any IOException while reading the reply or checking the status gets this fixed
              // message on resultForm.
              e.printStackTrace();
              
              if (this.midlet.vietnameseMode.equals("0"))
                this.midlet.resultText.setText("Kh\u00f4ng k\u00ea\u0301t n\u00f4\u0301i \u0111\u01b0\u01a1\u0323c \u0111\u00ea\u0301n server " + this.midlet.serverUrl + "\nLy\u0301 do: Ma\u0301y cu\u0309a ba\u0323n h\u00ea\u0301t b\u00f4\u0323 nh\u01a1\u0301\nHa\u0303y kh\u01a1\u0309i \u0111\u00f4\u0323ng la\u0323i ch\u01b0\u01a1ng tri\u0300nh\n" + e.toString() + ":" + e.getMessage());
              else
                this.midlet.resultText.setText("Khong ket noi duoc den server " + this.midlet.serverUrl + "\nLy do: May cua ban het bo nho\nHay khoi dong lai chuong trinh\n" + e.toString() + ":" + e.getMessage());


              
              if(this.midlet.connectingForm.isShown())
                this.midlet.display.setCurrent(this.midlet.resultForm);
              return;
            } finally {
              try { if (reader != null) reader.close(); } catch (IOException e) {
              }
              try {
                if (conn != null) conn.close(); } catch (IOException e) {
              }
            }
            
        } catch(Exception e) {
              // Also catches the InterruptedException the wait loop can throw, and any runtime
              // exception; it only logs.
              System.err.println("Error: " + e.toString());
        }
    }
}
