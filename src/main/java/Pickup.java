import javax.microedition.lcdui.Graphics;

public final class Pickup {
    static int width = 10;
    static int height = 10;
    int[] position = new int[2];
    boolean isCollected;

    public Pickup(int startX, int startY, int dir, int frame, Hero hero) {
    }

    static void loadAssets() {
    }

    final boolean isStrong() { return false; }
    final boolean isExpired() { return false; }
    final boolean hitEnemy() { return false; }
    final void render(Graphics g) { }
}
