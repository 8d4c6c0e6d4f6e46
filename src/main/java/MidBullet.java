/*
 * Orbiting shot tied to a Trajectory. Each draw places it on a circle around the owner's current
 * point, 9 pixels out for type 0 and 8 otherwise, and advances its angle by 5 degrees. Once the
 * owner is finished it alternates two images for ten draws and then sets exploded. loadImages must
 * run before drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MidBullet {

    int x;
    int y;
    static int halfWidth = 8;
    static int halfHeight = 8;
    int drawX;
    int drawY;
    private static Image imageA = null;
    private static Image imageB = null;
    private int angle;
    Trajectory owner;
    boolean exploded;
    private boolean ownerKind;
    int kind;
    private int frame;
    boolean done;

    public MidBullet(int centerX, int centerY, int startAngle, Trajectory owner) {
        this.drawX = centerX;
        this.drawY = centerY;
        this.x = centerX - halfWidth;
        this.y = centerY - halfHeight;
        this.angle = startAngle;
        this.owner = owner;
        this.kind = owner.type;

    }

    public static void loadImages() {
        imageA = GameUtil.loadImage("/bulletMid0.io");
        imageB = GameUtil.loadImage("/bulletMid00.io");
    }

    public final void draw(Graphics g) {
        if (this.owner.type == 0) {
            // The trig results are divided by 1000 to undo their scale, and y is subtracted
            // because screen y grows downward. At angle 90 with radius 9 the shot sits 9 pixels
            // above the owner's point.
            this.x = this.owner.currentX + Trajectory.spacing * GameUtil.cos(this.angle) / 1000;
            this.y = this.owner.currentY - Trajectory.spacing * GameUtil.sin(this.angle) / 1000;
        } else {
            this.x = this.owner.currentX + 8 * GameUtil.cos(this.angle) / 1000;
            this.y = this.owner.currentY - 8 * GameUtil.sin(this.angle) / 1000;
        }
        this.drawX = this.x + halfWidth;
        this.drawY = this.y + halfHeight;
        // Wraps only above 360: 358 + 5 = 363 becomes 3, while exactly 360 is kept.
        this.angle += 5;
        if (this.angle > 360) {
            this.angle %= 360;
        }
        // The explosion starts from the owner's finished flag, not from this shot's own position.
        this.ownerKind = this.owner.finished;
        if (this.ownerKind) {
            if (this.frame % 2 == 0) {
                g.drawImage(imageA, this.x - TileMap.cameraX, this.y - TileMap.cameraY, 0);
            } else {
                g.drawImage(imageB, this.x - TileMap.cameraX, this.y - TileMap.cameraY, 0);
            }
            this.frame++;
            if (this.frame == 10) {
                this.exploded = true;
            }
            return;
        }

        g.drawImage(imageA, this.x - TileMap.cameraX, this.y - TileMap.cameraY, 0);
    }
}
