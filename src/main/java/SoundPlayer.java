import javax.microedition.lcdui.Graphics;

public final class SoundPlayer {
    static int init() { return 0; }
    static boolean isEnabled(int i) { return false; }
    static void play(short id, boolean b) { }
    static void playTone(int n) { }
    static void paint(Graphics g) { }
    static void update() { }
}
