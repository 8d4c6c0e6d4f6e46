/*
 * Moves a 24x24 animated projectile one pixel per draw in a straight line from its start toward a
 * target point. Once the target is reached on the major axis it explodes, alternating two images
 * for ten draws, and then sets finished. The constructor takes the centre point and uses border
 * and playerState as the target coordinates. x and y hold the sprite's top-left, and screenX and
 * screenY hold its centre for other code to read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BigBullet {

    private static Image bigImage;
    private static Image bigImageAlt;
    int damage;
    boolean finished;
    private boolean exploding;
    private boolean horizontal;
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    int x;
    int y;
    private int frame;
    int screenX;
    int screenY;
    static int offsetX = 12;
    static int offsetY = 12;
    private static int speed = 1;
    private int explodeTicks;

    public BigBullet(int x, int y, int border, int playerState, int damage) {
        this.screenX = x;
        this.screenY = y;
        // The top-left is 12 pixels up and left of the given centre, which is kept in screenX and
        // screenY.
        this.x = x - offsetX;
        this.y = y - offsetY;
        this.startX = x - offsetX;
        this.startY = y - offsetY;
        this.targetX = border;
        this.targetY = playerState;
        this.damage = damage;
        // The axis with the larger distance is stepped one pixel per draw, and the other
        // coordinate is computed from the line. For example, from (0,0) toward (30,10) x is the
        // major axis.
        this.horizontal = Math.abs(x - border) > Math.abs(y - playerState);

    }

    public static void loadImages() {
        bigImage = GameUtil.loadImage("/bulletBig0.io");
        bigImageAlt = GameUtil.loadImage("/bulletBig00.io");
    }

    public final void draw(Graphics g) {
        // frame cycles from 0 to 3 and selects a 24-pixel column of the strip by shifting the
        // image left.
        this.frame++;
        if (this.frame > 3) {
            this.frame = 0;
        }

        if (this.exploding) {
            g.setClip(this.x - TileMap.cameraX, this.y - TileMap.cameraY, 24, 24);
            // Even ticks draw the first image and odd ticks the second; on the tenth exploding
            // draw finished becomes true.
            if (this.explodeTicks % 2 == 0) {
                g.drawImage(bigImage, this.x - this.frame * 24 - TileMap.cameraX, this.y - TileMap.cameraY, 0);
            } else {
                g.drawImage(bigImageAlt, this.x - this.frame * 24 - TileMap.cameraX, this.y - TileMap.cameraY, 0);
            }

            GameUtil.resetClip(g);
            this.explodeTicks++;
            if (this.explodeTicks == 10) {
                this.finished = true;
            }
            return;
        }
        g.setClip(this.x - TileMap.cameraX, this.y - TileMap.cameraY, 24, 24);
        g.drawImage(bigImage, this.x - this.frame * 24 - TileMap.cameraX, this.y - TileMap.cameraY, 0);
        GameUtil.resetClip(g);

        if (this.horizontal) {
            if (this.x > this.targetX) {
                this.x -= speed;
                // The slope is scaled by 1000 before multiplying, to keep integer precision. From
                // start (0,0) toward (30,10) the slope term is 333, so at x = 3 the result is y =
                // 333 * 3 / 1000 = 0.
                this.y = (this.targetY - this.startY) * 1000 / (this.targetX - this.startX) * (this.x - this.startX) / 1000 + this.startY;
            } else if (this.x < this.targetX) {
                this.x += speed;
                this.y = (this.targetY - this.startY) * 1000 / (this.targetX - this.startX) * (this.x - this.startX) / 1000 + this.startY;
            } else {
                // Having reached the target x, the next draw starts the explosion instead of
                // moving.
                this.exploding = true;
            }
        } else if (this.y > this.targetY) {
            this.y -= speed;
            this.x = (this.y - this.startY) * (this.targetX - this.startX) * 1000 / (this.targetY - this.startY) / 1000 + this.startX;
        } else if (this.y < this.targetY) {
            this.y += speed;
            this.x = (this.y - this.startY) * (this.targetX - this.startX) * 1000 / (this.targetY - this.startY) / 1000 + this.startX;
        } else {
            this.exploding = true;
        }
        // Keeps the public centre in step with the moved top-left.
        this.screenX = this.x + offsetX;
        this.screenY = this.y + offsetY;
    }
}
