import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The broken-wall effect that TileMap.placeTrap adds at a tile: a few frames over the tile, then
 * finished.
 */
public final class Overlay {

    private static Image image;
    /**
     * The sheet is a vertical strip of frameCount 15x15 frames.
     */
    private static int frameCount = 4;
    private int x;
    private int y;
    private int frame;

    /**
     * x and y are the tile's top-left in world pixels.
     */
    public Overlay(int x, int y) {
        this.x = x;
        this.y = y;
    }

    static void loadImages() {
        image = GameUtil.loadImage("/overlay.io");
    }

    /**
     * Draws the current frame over the tile and steps to the next one.
     */
    final void render(Graphics g) {
        if (this.frame >= frameCount) {
            return;
        }
        int screenX = this.x - TileMap.cameraX;
        int screenY = this.y - TileMap.cameraY;
        g.setClip(screenX, screenY, TileMap.tileWidth, TileMap.tileHeight);
        g.drawImage(image, screenX, screenY - this.frame * TileMap.tileHeight, 0);
        GameUtil.resetClip(g);
        this.frame++;
    }

    /**
     * True once every frame has been drawn.
     */
    final boolean isFinished() {
        return this.frame >= frameCount;
    }
}
