/*
 * Shows an image centred on a white background until restorePrevious runs. A key press, a pointer
 * press or a five-second timer triggers it. restorePrevious cancels the timer and puts back the
 * screen passed to the constructor. The constructor makes the canvas current itself, and
 * showNotify arms the timer when the canvas appears.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen, with auto dismiss
 */
public final class SplashCanvas extends Canvas {

    private Timer timer = new Timer();

    private Displayable previous;
    private Display display;
    private Image image;

    public SplashCanvas(Display display, Displayable previous) {
        this.display = display;
        this.previous = previous;
        display.setCurrent(this);
        try {
            image = Image.createImage("/icons/IMGP8047.png");
        } catch (IOException e) {}

    }

    protected final void keyPressed(int keyCode) {
        restorePrevious();
    }

    protected final void paint(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        try {
   		 	image = Image.createImage("/icons/IMGP8047.png");
   	 } catch (IOException e) {
   	 }

    	g.drawImage(image, width / 2, (height / 2), Graphics.HCENTER | Graphics.VCENTER);
    }

    protected final void pointerPressed(int x, int y) {
        restorePrevious();
    }

    protected final void showNotify() {
        // After 5000 ms the DismissTask calls restorePrevious from the timer's thread.
        timer.schedule(new DismissTask(this), 5000L);
    }

    void restorePrevious() {
        // Cancelling first stops a pending task from firing after a key or pointer press has
        // already dismissed the splash.
        timer.cancel();
        display.setCurrent(previous);
    }
}
