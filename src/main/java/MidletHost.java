import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas full screen and runs its frame loop while active.
 */
public final class MidletHost extends MIDlet {
    /** The running MIDlet (MenuData opens links through it). */
    static Object main;
    private GameUtil canvas;

    /** Makes the canvas on the first start, shows it and starts (or resumes) its loop. */
    protected void startApp() {
        main = this;
        if (canvas == null) {
            canvas = new GameUtil();
            canvas.setFullScreenMode(true);
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    /** Stops the loop until startApp runs again. */
    protected void pauseApp() {
        if (canvas != null)
            canvas.stop();
    }

    /** Ends the loop. */
    protected void destroyApp(boolean unconditional) {
        if (canvas != null)
            canvas.stop();
    }
}
