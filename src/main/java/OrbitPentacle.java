/*
 * Draws nine sprites evenly spaced 40 degrees apart on a circle around a centre point, using
 * integer sine lookups in thousandths. updateAndDraw rotates the ring by 10 degrees per call while
 * shrinking its radius by 2, choosing a sprite frame from the radius, and restarts from the full
 * radius until two contractions have run after reset. renderFrame instead draws the ring without
 * rotating it and grows the radius by 10 per call, wrapping to 0. All sprites share one image
 * whose frames sit side by side, selected by phase.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OrbitPentacle {
    private int centerX;
    private int centerY;
    private static int spriteWidth = 6, spriteHeight = 6;
    /**
     * Frame column shown by drawSprite; 0 after reset, 1 to 3 as the ring closes in.
     */
    private int phase;

    private int[] spritePos0 = new int[2];
    private int[] spritePos1 = new int[2];
    private int[] spritePos2 = new int[2];
    private int[] spritePos3 = new int[2];
    private int[] spritePos4 = new int[2];
    private int[] spritePos5 = new int[2];
    private int[] spritePos6 = new int[2];
    private int[] spritePos7 = new int[2];
    private int[] spritePos8 = new int[2];

    private int angleOffset0;
    private int angleOffset1;
    private int angleOffset2;
    private int angleOffset3;
    private int angleOffset4;
    private int angleOffset5;
    private int angleOffset6;
    private int angleOffset7;
    private int angleOffset8;

    /**
     * Used as the radius of the ring, not as a rotation; the per-sprite angleOffset fields carry
     * the rotation.
     */
    int angle;
    private int cycleLength;
    private int angleStep = 10;
    private Image image;
    /**
     * updateAndDraw does nothing once this reaches 2; reset sets 0, allowing two contractions,
     * while the initial 1 allows only one.
     */
    private byte state = 1;

    public OrbitPentacle() {
        image = GameUtil.loadImage("/pentacle.io");
    }

    public final void reset(int cx, int cy, int length) {
        centerX = cx;
        centerY = cy;
        cycleLength = length;
        // The ring starts at its widest, with radius equal to the cycle length.
        angle = cycleLength;
        angleOffset0 = 0;
        angleOffset1 = 40;
        angleOffset2 = 80;
        angleOffset3 = 120;
        angleOffset4 = 160;
        angleOffset5 = 200;
        angleOffset6 = 240;
        angleOffset7 = 280;
        angleOffset8 = 320;
        phase = 0;
        state = 0;
    }

    /**
     * Forces the last frame and leaves the offsets unchanged, so the ring does not spin here and
     * state is not checked.
     */
    public final void renderFrame(Graphics g) {
        if (phase != 3)
            phase = 3;
        computePosition(spritePos0, centerX, centerY, angle, angleOffset0);
        computePosition(spritePos1, centerX, centerY, angle, angleOffset1);
        computePosition(spritePos2, centerX, centerY, angle, angleOffset2);
        computePosition(spritePos3, centerX, centerY, angle, angleOffset3);
        computePosition(spritePos4, centerX, centerY, angle, angleOffset4);
        computePosition(spritePos5, centerX, centerY, angle, angleOffset5);
        computePosition(spritePos6, centerX, centerY, angle, angleOffset6);
        computePosition(spritePos7, centerX, centerY, angle, angleOffset7);
        computePosition(spritePos8, centerX, centerY, angle, angleOffset8);
        drawSprite(g, spritePos0);
        drawSprite(g, spritePos1);
        drawSprite(g, spritePos2);
        drawSprite(g, spritePos3);
        drawSprite(g, spritePos4);
        drawSprite(g, spritePos5);
        drawSprite(g, spritePos6);
        drawSprite(g, spritePos7);
        drawSprite(g, spritePos8);
        // Radius grows by 10 per call; with a cycle length of 50 it shows 0, 10, 20, 30, 40 and
        // then restarts at 0.
        angle += 10;
        if (angle >= cycleLength)
            angle = 0;
    }

    public final void updateAndDraw(Graphics g) {
        if (state == 2)
            return;
        // Rotating every offset by the same step keeps the nine sprites 40 degrees apart.
        angleOffset0 = addAngle(angleOffset0, angleStep);
        angleOffset1 = addAngle(angleOffset1, angleStep);
        angleOffset2 = addAngle(angleOffset2, angleStep);
        angleOffset3 = addAngle(angleOffset3, angleStep);
        angleOffset4 = addAngle(angleOffset4, angleStep);
        angleOffset5 = addAngle(angleOffset5, angleStep);
        angleOffset6 = addAngle(angleOffset6, angleStep);
        angleOffset7 = addAngle(angleOffset7, angleStep);
        angleOffset8 = addAngle(angleOffset8, angleStep);

        computePosition(spritePos0, centerX, centerY, angle, angleOffset0);
        computePosition(spritePos1, centerX, centerY, angle, angleOffset1);
        computePosition(spritePos2, centerX, centerY, angle, angleOffset2);
        computePosition(spritePos3, centerX, centerY, angle, angleOffset3);
        computePosition(spritePos4, centerX, centerY, angle, angleOffset4);
        computePosition(spritePos5, centerX, centerY, angle, angleOffset5);
        computePosition(spritePos6, centerX, centerY, angle, angleOffset6);
        computePosition(spritePos7, centerX, centerY, angle, angleOffset7);
        computePosition(spritePos8, centerX, centerY, angle, angleOffset8);
        drawSprite(g, spritePos0);
        drawSprite(g, spritePos1);
        drawSprite(g, spritePos2);
        drawSprite(g, spritePos3);
        drawSprite(g, spritePos4);
        drawSprite(g, spritePos5);
        drawSprite(g, spritePos6);
        drawSprite(g, spritePos7);
        drawSprite(g, spritePos8);
        // Radius drops by 2 after drawing; with cycle length 40, values 30 to 22 give phase 1, 20
        // to 12 phase 2, 10 to 2 phase 3, and above 30 phase stays as it was.
        if (angle > 0) {
            angle -= 2;
            if (angle > 20 && angle <= 30) {
                phase = 1;
                return;
            }
            if (angle > 10 && angle <= 20) {
                phase = 2;
                return;
            }
            if (angle > 0 && angle <= 10) {
                phase = 3;
                return;
            }
        } else {
            // Reached on the call after the radius hits 0, so the ring is drawn once collapsed
            // onto its centre before restarting at full radius.
            state++;
            angle = cycleLength;
            phase = 0;
            return;
        }
    }

    // The sprite sheet holds one frame per phase, side by side
    private void drawSprite(Graphics g, int[] pos) {
        g.setClip(pos[0] - TileMap.cameraX, pos[1] - TileMap.cameraY, spriteWidth, spriteHeight);
        // Shifting the image left by phase times the sprite width brings that frame under the 6 by
        // 6 clip; anchor 0 places it by its top-left corner.
        g.drawImage(image, pos[0] - phase * spriteWidth - TileMap.cameraX, pos[1] - TileMap.cameraY, 0);
        GameUtil.resetClip(g);
    }

    private static int addAngle(int a, int step) {
        // Only values above 360 wrap, so 360 stays 360 and the next step gives 370 % 360 = 10.
        if ((a += step) > 360)
            a %= 360;
        return a;
    }

    private static void computePosition(int[] pos, int cx, int cy, int radius, int angle) {
        int offset = angle;
        // Adding 90 degrees turns sine into cosine for x. With radius 30 and angle 0: x = cx + 30
        // - 3, y = cy - 3; at angle 90, x = cx - 3 and y = cy - 33, so positive angles rise on
        // screen.
        if ((angle += 90) > 360)
            angle %= 360;
        pos[0] = cx + radius * sin(angle) / 1000 - (spriteWidth / 2);
        pos[1] = cy - radius * sin(offset) / 1000 - (spriteHeight / 2);
    }

    // Sine in thousandths, looked up from a quarter-wave table in whole degrees
    private static int sin(int idx) {
        int[] table = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326,
                342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629,
                643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
                866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982,
                985, 988, 990, 993, 995, 996, 997, 998, 999, 999, 1000 };
        // After wrapping, the quadrant tests mirror the 0 to 90 table, for example sin(210)
        // returns -table[30].
        if (idx > 360)
            idx %= 360;
        if (idx >= 0 && idx <= 90)
            return table[idx];
        if (idx > 90 && idx <= 180)
            return table[180 - idx];
        if (idx > 180 && idx <= 270)
            return -table[idx - 180];
        return -table[360 - idx];
    }
}
