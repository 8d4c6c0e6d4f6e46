import javax.microedition.lcdui.Graphics;

public final class Overlay {
    public Overlay(int x, int y) {
    }

    static void loadImages() {
    }

    final void render(Graphics g) { }
    final boolean isFinished() { return true; }
}
