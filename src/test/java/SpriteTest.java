import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/** SpriteDraw: the sprite data loaders and the drawing of frames. */
class SpriteTest {

    private static final int WHITE = 0xffffffff;

    @Test
    void theLoadersReadACountThenTheShortsAndNullWithoutTheResource() {
        // sprite.mdat: 3 rows {1, -2, 300}, {}, {-32768}; sprite.pdat: 4 shorts 0, 5, 22, -1.
        assertArrayEquals(new short[][] {{1, -2, 300}, {}, {-32768}}, SpriteDraw.loadTable("/sprite.mdat"));
        assertArrayEquals(new short[] {0, 5, 22, -1}, SpriteDraw.loadShorts("/sprite.pdat"));
        assertNull(SpriteDraw.loadTable("/missing.mdat"));
        assertNull(SpriteDraw.loadShorts("/missing.pdat"));
    }

    @Test
    void aTransformedPartLandsTurnedAndMirroredAtItsPlaceThroughBothDraws() throws Exception {
        Game.start();
        int[] sheetRgb = new int[8 * 6];
        for (int i = 0; i < sheetRgb.length; i++) {
            sheetRgb[i] = 0xff000000 | i << 16 | i;
        }
        Image sheet = Image.createRGBImage(sheetRgb, 8, 6, false);
        short[] modules = {2, 1, 3, 2}; // one 3x2 module at (2, 1); every sheet pixel has its own colour
        Image[] parts = SpriteDraw.buildFrames(sheet, modules);
        int[] transforms = {0, SpriteDraw.flipX, SpriteDraw.flipY, SpriteDraw.rotate180, SpriteDraw.rotate90,
                SpriteDraw.rotate270, SpriteDraw.rotateMirror, SpriteDraw.rotateMirrorTurn};
        for (int t : transforms) {
            for (boolean fromSheet : new boolean[] {false, true}) {
                Image canvas = Image.createImage(12, 12);
                Graphics g = canvas.getGraphics();
                short[] frame = {0, 3, 4, (short) t}; // module 0 at (+3, +4): drawn at (4, 6)
                if (fromSheet) {
                    SpriteDraw.draw(g, sheet, frame, modules, 1, 2, 0, false);
                } else {
                    SpriteDraw.draw(parts, g, frame, modules, 1, 2, 0, false);
                }
                assertEquals(12, g.getClipWidth()); // the clip is left as it was
                int[] out = new int[12 * 12];
                canvas.getRGB(out, 0, 12, 0, 0, 12, 12);
                boolean turned = (t & 0x1ff) % 180 == 90;
                for (int y = 0; y < 12; y++) {
                    for (int x = 0; x < 12; x++) {
                        int u = x - 4, v = y - 6;
                        boolean inside = u >= 0 && v >= 0 && u < (turned ? 2 : 3) && v < (turned ? 3 : 2);
                        int expected = inside ? sheetRgb[moduleIndex(t, u, v)] : WHITE;
                        assertEquals(expected, out[y * 12 + x], "transform " + t + " at " + x + "," + y);
                    }
                }
            }
        }
    }

    /**
     * The sheet index of the pixel of the 3x2 module at (2, 1) that transform t shows at (u, v) of
     * the drawn part: the turn is counter-clockwise, then the mirror (the Nokia stand-in's order).
     */
    private static int moduleIndex(int t, int u, int v) {
        int[][] source = {
            {0, u, v}, {SpriteDraw.flipX, 2 - u, v}, {SpriteDraw.flipY, u, 1 - v},
            {SpriteDraw.rotate180, 2 - u, 1 - v}, {SpriteDraw.rotate90, 2 - v, u}, {SpriteDraw.rotate270, v, 1 - u},
            {SpriteDraw.rotateMirror, 2 - v, 1 - u}, {SpriteDraw.rotateMirrorTurn, v, u}};
        for (int[] s : source) {
            if (s[0] == t) {
                return (1 + s[2]) * 8 + 2 + s[1];
            }
        }
        throw new IllegalArgumentException("transform " + t);
    }

    @Test
    void everyAnimationRowOfEverySpriteDrawsThroughItsCallersDraw() throws Exception {
        Game.start();
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Hero, BossStage and BattleScreen (dundi) draw from the whole sheet; Enemy, Bullet, Pickup
        // (shot) and AnimationPlayer (specific) from the cut modules.
        for (String name : new String[] {"hero", "boss", "dundi", "enemy", "bullet", "shot", "specific"}) {
            Image sheet = GameUtil.loadImage("/" + name + ".io");
            short[][] rows = SpriteDraw.loadTable("/" + name + ".mdat");
            short[][] frames = SpriteDraw.loadTable("/" + name + ".fdat");
            short[] modules = SpriteDraw.loadShorts("/" + name + ".pdat");
            Image[] parts = SpriteDraw.buildFrames(sheet, modules);
            boolean fromSheet = name.equals("hero") || name.equals("boss") || name.equals("dundi");
            for (short[] row : rows) {
                for (short f : row) {
                    if (fromSheet) {
                        SpriteDraw.draw(g, sheet, frames[f], modules, 120, 160, 0, false);
                    } else {
                        SpriteDraw.draw(parts, g, frames[f], modules, 120, 160, 0, false);
                    }
                }
            }
        }
    }
}
