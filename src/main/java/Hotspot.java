/*
 * Stores a marker position moved 4 pixels up and left by its half size, and keeps the width
 * argument as index.
 */
import javax.microedition.lcdui.Image;

public final class Hotspot {

    int index;
    static Image image;
    boolean visible;
    int left;
    int top;
    int halfWidth = 4;
    int halfHeight = 4;
    int step = 1;
    int counter = 0;

    public Hotspot(int left, int top, int width, int height) {
        this.left = left - halfWidth;
        this.top = top - halfHeight;
        this.index = width;
    }
}
