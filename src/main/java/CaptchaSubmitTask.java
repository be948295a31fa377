/*
 * Fetches a captcha picture from the server and, if the user is still watching the progress
 * screen, shows it on a new form with a text field for the answer. start runs run on a new thread.
 * run POSTs postData to url, reads the whole response body as image bytes and decodes it into the
 * midlet's captchaImage. Every screen text, form and command lives on the shared MagicInfo object,
 * which this task only reads and writes. Connection, HTTP status, decoding and read failures each
 * put a message on resultForm and end the task.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class CaptchaSubmitTask
  implements Runnable
{
  /**
   * Address the POST goes to; SmsSendTask passes the midlet's serverUrl here.
   */
  private String url;
  /**
   * Form-encoded body, sent byte for byte, e.g. the captcha request carrying the session cookie.
   */
  private String postData;
  /**
   * Shared application object: the task reads vietnameseMode and serverUrl from it and writes its
   * texts, screens, captchaImage, captchaForm, captchaField and screenName.
   */
  private MagicInfo midlet;

  public CaptchaSubmitTask(String runUrl,String runData, MagicInfo runMidlet)
  {
    url = runUrl;
    midlet = runMidlet;
    postData = runData;
  }

  public final void run()
  {
    HttpConnection conn = null;
    OutputStream out = null;
    DataInputStream reader = null;
    try
    {
      // Each message picks its text by vietnameseMode: "0" selects the first branch, any other
      // value the English one.
      if (midlet.vietnameseMode.equals("0"))
            midlet.connectingText.setText("\u0110ang k\u00ea\u0301t n\u00f4\u0301i...");
          else
            midlet.connectingText.setText("Connecting to Internet...");
    
      midlet.display.setCurrent(midlet.connectingForm);   
      try
      {
         conn = (HttpConnection)Connector.open(url);
         conn.setRequestMethod("POST");
         conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
         conn.setRequestProperty("Accept_Language", "en-US");
         conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         out = conn.openOutputStream();
         if (midlet.vietnameseMode.equals("0"))
            midlet.connectingText.setText("\u0110ang ch\u01a1\u0300 server " + midlet.serverUrl + "...");
        else
            midlet.connectingText.setText("Waitting for " + midlet.serverUrl + "...");
        // isShown guards each screen switch, so a user who has left the progress screen is not
        // pulled back to it.
        if(midlet.connectingForm.isShown())
            midlet.display.setCurrent(midlet.connectingForm);
        // getBytes uses the platform default encoding, so postData should already be plain
        // form-encoded ASCII.
        out.write(postData.getBytes());
        out.close();
      }catch(Exception e)
      {
        // The streams are closed here because this early return comes before the try whose finally
        // would close them.
        e.printStackTrace();
        try { if (out != null) out.close(); } catch (IOException x) { }
        try { if (conn != null) conn.close(); } catch (IOException x) { }
            if (midlet.vietnameseMode.equals("0"))
              midlet.resultText.setText("L\u00f4\u0303i: MagicInfo kh\u00f4ng k\u00ea\u0301t n\u00f4\u0301i \u0111\u01b0\u01a1\u0323c \u0111\u00ea\u0301n server " + midlet.serverUrl + "\nChu\u0301 y\u0301 \u0111\u00ea\u0301n \u0111i\u0323a chi\u0309 cu\u0309a server lu\u00f4n pha\u0309i b\u0103\u0301t \u0111\u00e2\u0300u b\u0103\u0300ng 'http://'\n" + e.toString() + ":" + e.getMessage());
            else
              midlet.resultText.setText("Error: MagicInfo can't connect to server " + midlet.serverUrl + "\nRemember Server address begin with 'http://'\n" + e.toString() + ":" + e.getMessage());
            
          if(midlet.connectingForm.isShown())
            midlet.display.setCurrent(midlet.resultForm);
          return;
      }     
      
      try
      {
        
        // A non-200 code or an undecodable picture shows the error on resultForm and ends the task.
        if (conn.getResponseCode() == HttpConnection.HTTP_OK)
          {
            if (midlet.vietnameseMode.equals("0"))
              midlet.connectingText.setText("\u0110ang x\u01b0\u0309 ly\u0301 d\u01b0\u0303 li\u00ea\u0323u...");
            else
              midlet.connectingText.setText("Processing data...");
            if(midlet.connectingForm.isShown())
           
              midlet.display.setCurrent(midlet.connectingForm);
            reader = conn.openDataInputStream();
            // getLength is -1 when the server sends no Content-Length, which selects the
            // read-to-end branch.
            int length = (int)conn.getLength();
            byte[] imgData;
            if (length != -1)
            {
              imgData = new byte[length];
              // If the stream ends before length bytes arrive, readFully throws EOFException, an
              // IOException, and the connection-failure handler below reports it.
              reader.readFully(imgData);
            } else {
              // length unknown: read until end of stream
              ByteArrayOutputStream bs = new ByteArrayOutputStream();
              int chunk;
              while ((chunk = reader.read()) != -1) {
                bs.write(chunk);
              }
              imgData = bs.toByteArray();
              bs.close();
            }
            try
            {
              // createImage accepts only formats the device can decode; anything else raises
              // IllegalArgumentException.
              midlet.captchaImage = Image.createImage(imgData, 0, imgData.length);
            }catch (IllegalArgumentException e)
            {
             
              if (midlet.vietnameseMode.equals("0"))
                midlet.resultText.setText("L\u00f4\u0303i: " + e.toString());
              else
                midlet.resultText.setText("Error: " + e.toString());
              if(midlet.connectingForm.isShown())
                midlet.display.setCurrent(midlet.resultForm);
              return;
            }
           
          }
          else
          {
            if (midlet.vietnameseMode.equals("0"))
              midlet.resultText.setText("L\u00f4\u0303i: " + conn.getResponseCode() + "\nGia\u0309i thi\u0301ch:" + conn.getResponseMessage());
            else
              midlet.resultText.setText("Error: " + conn.getResponseCode() + "\nEx:" + conn.getResponseMessage());
            if(midlet.connectingForm.isShown())
              midlet.display.setCurrent(midlet.resultForm);
            return;
          }
        if(midlet.connectingForm.isShown()){
          // A new form is built for each successful fetch, so the field and image from an earlier
          // captcha are not carried over.
          midlet.captchaForm = new Form("Captcha");
        
          if (midlet.vietnameseMode.equals("0"))
            midlet.captchaField = new TextField("Nh\u00e2\u0323p ch\u01b0\u0303 trong a\u0309nh:","", 10, TextField.ANY);
          else
            midlet.captchaField = new TextField("Nhap chu trong anh:","", 10, TextField.ANY);
        
          midlet.captchaForm.append(midlet.captchaField);
          midlet.captchaForm.append(midlet.captchaImage);
          midlet.captchaForm.addCommand(midlet.backCommand);
          midlet.captchaForm.addCommand(midlet.sendCommand);
          // backCommand and sendCommand go to the midlet's listener, and screenName is set to
          // "captcha" once this form is current.
          midlet.captchaForm.setCommandListener(midlet);
          midlet.display.setCurrent(midlet.captchaForm);
          midlet.screenName = "captcha";
        }
      } catch (IOException e) {
        e.printStackTrace();
        
          if (midlet.vietnameseMode.equals("0"))
            midlet.resultText.setText("Kh\u00f4ng k\u00ea\u0301t n\u00f4\u0301i \u0111\u01b0\u01a1\u0323c \u0111\u00ea\u0301n server " + midlet.serverUrl + "\nVui lo\u0300ng ba\u0301o la\u0323i cho DevSupport\n" + e.toString() + ":" + e.getMessage());
          else
            midlet.resultText.setText("MagicInfo can't connect to server " + midlet.serverUrl + "\nPlease report to DevSupport\n" + e.toString() + ":" + e.getMessage());
          
        if(midlet.connectingForm.isShown())
          midlet.display.setCurrent(midlet.resultForm);
        return;
      } finally {
        // Runs on every path, including the early returns. Close errors are ignored.
        try { if (reader != null) reader.close(); } catch (IOException e) {
        }
        try {
          if (conn != null) conn.close(); } catch (IOException e) {
        }
      }
    } catch (Exception e) {
      // Catches anything the inner handlers miss, such as a runtime exception; it only logs and
      // leaves the current screen as it is.
      System.err.println("Error: " + e.toString());
    }
  }

  /**
   * Returns at once while the request proceeds on its own thread; a failure to start that thread
   * is only logged.
   */
  public final void start()
  {
    Thread t = new Thread(this);
    try
    {
      t.start();
    } catch (Exception e) {
      System.err.println("Error: " + e.toString());
    }
  }
}
