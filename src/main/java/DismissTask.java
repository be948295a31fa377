/*
 * TimerTask that, when its timer fires, makes the splash canvas hand the display back to the
 * previous screen.
 */
import java.util.TimerTask;

final class DismissTask extends TimerTask {
    private final SplashCanvas splash;

    DismissTask(SplashCanvas splash) {
        this.splash = splash;
    }

    public final void run() {
         this.splash.restorePrevious();
    }
}
