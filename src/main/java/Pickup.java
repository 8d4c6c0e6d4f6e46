import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hero's shot, the twin of Bullet: it moves straight, is tested at its four corners against
 * tiles and overlays and once against the base, which stops it, and ends at the hero's range.
 */
public final class Pickup {

    static int width = 10;
    static int height = 10;
    private static Image[] frames;
    private static Image sheet;
    private static short[][] sequences;
    private static short[][] frameTable;
    private static short[] palette;
    /**
     * Top-left of the 10x10 box; enemies, the boss and enemy shots test against it.
     */
    int[] position = new int[2];
    private int[] boundsB = new int[2];
    private int[] boundsC = new int[2];
    private int[] boundsD = new int[2];
    /**
     * Set by whatever the shot hits outside the map: an enemy, the boss or an enemy shot.
     */
    boolean isCollected;
    private int x;
    private int y;
    private int direction;
    private int variant;
    private int frameIndex;
    private int distance;
    private boolean hit;
    private Hero hero;
    private AnimationPlayer target;

    /**
     * frame is the animation row: 0 to 2 for a plain shot by rank, 3 and up for a strong one
     * (Hero.getProjectileFrame already adds the direction).
     */
    public Pickup(int startX, int startY, int dir, int frame, Hero hero) {
        this.x = startX;
        this.y = startY;
        this.direction = dir;
        this.variant = frame;
        this.hero = hero;
        // The hero's hitEffect plays the impact animations, as an enemy's startPoint does for Bullet.
        this.target = hero.hitEffect;
        this.updateBounds();
    }

    static void loadAssets() {
        sheet = GameUtil.loadImage("/shot.io");
        sequences = SpriteDraw.loadTable("/shot.mdat");
        frameTable = SpriteDraw.loadTable("/shot.fdat");
        palette = SpriteDraw.loadShorts("/shot.pdat");
        frames = SpriteDraw.buildFrames(sheet, palette);
        sheet = null;
        System.gc();
    }

    private void updateBounds() {
        // A 10x10 box centred on x,y.
        this.position[0] = this.x - 5;
        this.position[1] = this.y - 5;
        this.boundsB[0] = this.position[0] + width;
        this.boundsB[1] = this.position[1];
        this.boundsC[0] = this.position[0];
        this.boundsC[1] = this.position[1] + height;
        this.boundsD[0] = this.position[0] + width;
        this.boundsD[1] = this.position[1] + height;
    }

    /**
     * A frame of 3 or more: the fully charged shot, or every shot while rank is 3 or more.
     */
    final boolean isStrong() {
        return this.variant >= 3;
    }

    /**
     * True when the shot ended on an enemy, the boss or an enemy shot.
     */
    final boolean hitEnemy() {
        return this.isCollected;
    }

    /**
     * Moves 8 pixels in the direction (0 up, 1 down, 2 left, 3 right) and draws the frame at the
     * centre.
     */
    final void render(Graphics g) {
        switch (this.direction) {
            case 0: {
                this.y -= 8;
                break;
            }
            case 1: {
                this.y += 8;
                break;
            }
            case 2: {
                this.x -= 8;
                break;
            }
            case 3: {
                this.x += 8;
            }
        }
        this.distance += 8;
        this.updateBounds();
        SpriteDraw.draw(frames, g, frameTable[sequences[this.variant][this.frameIndex]], palette, this.x - TileMap.cameraX, this.y - TileMap.cameraY, 0, false);
        this.frameIndex++;
        if (this.frameIndex > sequences[this.variant].length - 1) {
            this.frameIndex = 0;
        }
        GameUtil.resetClip(g);
    }

    /**
     * Returns true when the shot should be removed: marked by what it hit, off screen, on the base,
     * on a blocking tile or overlay, or past the hero's range.
     */
    final boolean isExpired() {
        // Like a dead Bullet: impact animation 0 at the centre.
        if (this.isCollected) {
            this.target.startAnim(this.x, this.y, 0);
            return true;
        }
        this.updateBounds();
        int screenLeft = this.position[0] - TileMap.cameraX;
        int screenTop = this.position[1] - TileMap.cameraY;
        // Only the leading edge is tested, as in Bullet.
        switch (this.direction) {
            case 0: {
                if (screenTop <= 0) return true;
                break;
            }
            case 1: {
                if (screenTop + height >= TileMap.viewHeight) return true;
                break;
            }
            case 2: {
                if (screenLeft <= 0) return true;
                break;
            }
            case 3: {
                if (screenLeft + width >= TileMap.viewWidth) return true;
            }
        }
        // The base stops the hero's own shot.
        if (TileMap.collidesWithPlayer(this)) {
            this.target.startAnim(this.x, this.y, 0);
            return true;
        }
        this.hit = false;
        this.checkCorner(this.position);
        this.checkCorner(this.boundsB);
        this.checkCorner(this.boundsC);
        this.checkCorner(this.boundsD);
        if (this.hit) {
            return true;
        }
        return this.distance >= this.hero.getMaxRange();
    }

    /**
     * A corner blocks when its base tile reaches the walkable limit or any overlay is present
     * (animation 0); a brick, a walkable tile with an overlay below spriteSize, is also broken
     * (animation 2).
     */
    private void checkCorner(int[] corner) {
        int baseTile = TileMap.getBaseTileAt(corner);
        int overlay = TileMap.getOverlayAt(corner);
        if (baseTile >= TileMap.walkableLimits[GameUtil.levelType] || overlay != -1) {
            this.target.startAnim(this.x, this.y, 0);
            this.hit = true;
            if (baseTile < TileMap.walkableLimits[GameUtil.levelType] && overlay < TileMap.spriteSize) {
                this.target.startAnim(this.x, this.y, 2);
                TileMap.placeTrap(corner);
            }
        }
    }
}
