/*
 * Straight-moving shot with a 10x10 box centred on x and y. Each draw moves it 8 pixels in its
 * direction, refreshes the box corners and draws the next frame of the sequence chosen by its
 * variant. After drawing, checkHit tests for a dead flag, the view edge, a monster hit and solid
 * or overlay tiles at the four corners. It starts effects 0, 1 or 2 on the AnimationPlayer taken
 * from the enemy and returns true when the bullet should end. loadAssets must run before any
 * bullet is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet {

    static int width = 10;
    static int height = 10;
    private int spriteOffset;
    private static Image[] frames;
    private static Image sheet;
    private static short[][] sequences;
    private static short[] palette;
    private int frameIndex;
    boolean dead;
    /**
     * Holds GameUtil.levelType; checkHit uses it only as the index into TileMap.walkableLimits.
     */
    private int lifetime;
    private int[] boundsB = new int[2];
    private int[] boundsC = new int[2];
    private int[] boundsD = new int[2];
    private boolean hit;
    int[] bounds = new int[2];
    private int[] hitCenter = new int[2];
    int x;
    int y;
    private AnimationPlayer target;
    private int screenLeft;
    private int screenTop;
    private int variant;
    int direction;
    private int hitResult;
    private int hitValue;
    private static short[][] frameTable;

    public Bullet(int startX, int startY, int dir, int spriteVar, Enemy initialTarget) {
        this.lifetime = GameUtil.levelType;
        this.x = startX;
        this.y = startY;
        this.direction = dir;
        this.spriteOffset = 8;
        // Variants 0 to 2 ignore direction. From 3 on, each spriteVar gets four direction
        // variants: spriteVar 4 with direction 2 gives 3 + 4 + 2 = 9.
        if (spriteVar < 3) {
            this.variant = spriteVar;
        } else {
            this.variant = 3 + (spriteVar - 3 << 2) + this.direction;
        }
        // initialTarget must be non-null, since its startPoint is read here.
        this.target = initialTarget.startPoint;
        spriteVar = this.variant;
        if (this.variant != spriteVar) {
            this.variant = spriteVar;
            this.frameIndex = 0;
        }
        // Computing the box here gives the dead branch of checkHit a valid hitCenter even before
        // the first draw.
        this.updateBounds();
    }

    static void loadAssets() {
        sheet = GameUtil.loadImage("/bullet.io");
        sequences = SpriteDraw.loadTable("/bullet.mdat");
        frameTable = SpriteDraw.loadTable("/bullet.fdat");
        palette = SpriteDraw.loadShorts("/bullet.pdat");
        // Frames are built from the sheet once, then the sheet reference is dropped and a garbage
        // collection is requested.
        frames = SpriteDraw.buildFrames(sheet, palette);
        sheet = null;
        System.gc();
    }

    private void updateBounds() {
        // Corner layout: bounds is the top-left, boundsB the top-right, boundsC the bottom-left
        // and boundsD the bottom-right, each offset by +10. hitCenter works back to (x, y). For
        // example, x = 50 and y = 80 give corners spanning 45 to 55 and 75 to 85.
        this.bounds[0] = this.x - 5;
        this.bounds[1] = this.y - 5;
        this.boundsB[0] = this.bounds[0] + width;
        this.boundsB[1] = this.bounds[1];
        this.boundsC[0] = this.bounds[0];
        this.boundsC[1] = this.bounds[1] + height;
        this.boundsD[0] = this.bounds[0] + width;
        this.boundsD[1] = this.bounds[1] + height;
        this.hitCenter[0] = this.bounds[0] + width / 2;
        this.hitCenter[1] = this.bounds[1] + height / 2;
    }

    public final void draw(Graphics g) {
        // Moves before drawing: direction 0 goes up, 1 down, 2 left and 3 right; any other value
        // leaves the bullet in place.
        switch (this.direction) {
            case 0: {
                this.move(0, -this.spriteOffset);
                break;
            }
            case 1: {
                this.move(0, this.spriteOffset);
                break;
            }
            case 2: {
                this.move(-this.spriteOffset, 0);
                break;
            }
            case 3: {
                this.move(this.spriteOffset, 0);
            }
        }
        this.updateBounds();
        // The frame comes from frameTable through the variant's sequence and is drawn at map
        // position minus the camera.
        SpriteDraw.draw(frames, g, frameTable[sequences[this.variant][this.frameIndex]], palette, this.x - TileMap.cameraX, this.y - TileMap.cameraY, 0, false);
        this.frameIndex++;
        // Wraps the animation back to 0 after the last entry of the variant's sequence.
        if (this.frameIndex > sequences[this.variant].length - 1) {
            this.frameIndex = 0;
        }
        GameUtil.resetClip(g);
    }

    private void move(int diffX, int diffY) {
        this.x += diffX;
        this.y += diffY;
    }

    public final boolean checkHit() {
        boolean hitResult = false;
        // A bullet whose dead flag was set elsewhere ends at once, with effect 0 at its centre.
        if (this.dead) {
            this.target.startAnim(this.hitCenter[0], this.hitCenter[1], 0);
            hitResult = true;
            return hitResult;
        }
        this.updateBounds();
        this.screenLeft = this.bounds[0] - TileMap.cameraX;
        this.screenTop = this.bounds[1] - TileMap.cameraY;
        // Off-screen bullets skip collision checks and are finished below.
        checks: {
            switch (this.direction) {
                case 0: {
                    if (this.screenTop <= 0) break checks;
                    break;
                }
                case 1: {
                    if (this.screenTop + height >= TileMap.viewHeight) break checks;
                    break;
                }
                case 2: {
                    if (this.screenLeft <= 0) break checks;
                    break;
                }
                case 3: {
                    if (this.screenLeft + width >= TileMap.viewWidth) break checks;
                }
            }
            // While the hero is not finished, a monster hit plays effect 1 at the player centre,
            // sets playerState[2] to 1 and ends the bullet before any tile test. Otherwise
            // playerState[2] is cleared and the tile tests go on.
            if (TileMap.collidesWithMonster(this)) {
                if (!BattleScreen.hero.isFinished()) {
                    this.target.startAnim(TileMap.getPlayerCenterX(), TileMap.getPlayerCenterY(), 1);
                    TileMap.playerState[2] = 1;
                    hitResult = true;
                    return hitResult;
                } else {
                    TileMap.playerState[2] = 0;
                }
            }
            // All four corners are tested without stopping at the first hit, so a bullet touching
            // two blocking tiles starts effect 0 twice in one call.
            this.hit = false;
            this.hitValue = TileMap.getBaseTileAt(this.bounds);
            this.hitResult = TileMap.getOverlayAt(this.bounds);
            // A corner is blocked when its base tile is at or above the level's walkable limit, or
            // when any overlay is present there (anything other than -1).
            if (this.hitValue >= TileMap.walkableLimits[this.lifetime] || this.hitResult != -1) {
                this.target.startAnim(this.hitCenter[0], this.hitCenter[1], 0);
                this.hit = true;
                // An overlay below spriteSize on a walkable base also plays effect 2 and places a
                // trap at that corner.
                if (this.hitValue < TileMap.walkableLimits[this.lifetime] && this.hitResult < TileMap.spriteSize) {
                    this.target.startAnim(this.hitCenter[0], this.hitCenter[1], 2);
                    TileMap.placeTrap(this.bounds);
                }
            }
            this.hitValue = TileMap.getBaseTileAt(this.boundsB);
            this.hitResult = TileMap.getOverlayAt(this.boundsB);
            if (this.hitValue >= TileMap.walkableLimits[this.lifetime] || this.hitResult != -1) {
                this.target.startAnim(this.hitCenter[0], this.hitCenter[1], 0);
                this.hit = true;
                if (this.hitValue < TileMap.walkableLimits[this.lifetime] && this.hitResult < TileMap.spriteSize) {
                    this.target.startAnim(this.hitCenter[0], this.hitCenter[1], 2);
                    TileMap.placeTrap(this.boundsB);
                }
            }
            this.hitValue = TileMap.getBaseTileAt(this.boundsC);
            this.hitResult = TileMap.getOverlayAt(this.boundsC);
            if (this.hitValue >= TileMap.walkableLimits[this.lifetime] || this.hitResult != -1) {
                this.target.startAnim(this.hitCenter[0], this.hitCenter[1], 0);
                this.hit = true;
                if (this.hitValue < TileMap.walkableLimits[this.lifetime] && this.hitResult < TileMap.spriteSize) {
                    this.target.startAnim(this.hitCenter[0], this.hitCenter[1], 2);
                    TileMap.placeTrap(this.boundsC);
                }
            }
            this.hitValue = TileMap.getBaseTileAt(this.boundsD);
            this.hitResult = TileMap.getOverlayAt(this.boundsD);
            if (this.hitValue >= TileMap.walkableLimits[this.lifetime] || this.hitResult != -1) {
                this.target.startAnim(this.hitCenter[0], this.hitCenter[1], 0);
                this.hit = true;
                if (this.hitValue < TileMap.walkableLimits[this.lifetime] && this.hitResult < TileMap.spriteSize) {
                    this.target.startAnim(this.hitCenter[0], this.hitCenter[1], 2);
                    TileMap.placeTrap(this.boundsD);
                }
            }
            hitResult = this.hit;
        }
        // With no hit, the edge test is repeated at the same position: an off-screen bullet
        // returns true and one still in view returns false.
        if (!hitResult) {
            this.updateBounds();
            this.screenLeft = this.bounds[0] - TileMap.cameraX;
            this.screenTop = this.bounds[1] - TileMap.cameraY;
            switch (this.direction) {
                case 0: {
                    if (this.screenTop <= 0) {
                        hitResult = true;
                    }
                    break;
                }
                case 1: {
                    if (this.screenTop + height >= TileMap.viewHeight) {
                        hitResult = true;
                    }
                    break;
                }
                case 2: {
                    if (this.screenLeft <= 0) {
                        hitResult = true;
                    }
                    break;
                }
                case 3: {
                    if (this.screenLeft + width >= TileMap.viewWidth) {
                        hitResult = true;
                    }
                }
            }
            if (!hitResult) {
                return false;
            }
        }
        return true;
    }
}
