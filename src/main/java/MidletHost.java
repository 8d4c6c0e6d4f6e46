import javax.microedition.midlet.MIDlet;

public final class MidletHost extends MIDlet {
    static Object main;

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
