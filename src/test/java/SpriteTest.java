import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/** SpriteDraw: the game's sprite data drawn as its callers draw it. */
class SpriteTest {

    @Test
    void everyAnimationRowOfEverySpriteDrawsThroughItsCallersDraw() throws Exception {
        Game.start();
        // Hero, BossStage and BattleScreen (dundi) draw from the whole sheet; Enemy, Bullet, Pickup
        // (shot) and AnimationPlayer (specific) from the cut modules.
        for (String name : new String[] {"hero", "boss", "dundi", "enemy", "bullet", "shot", "specific"}) {
            Image sheet = GameUtil.loadImage("/" + name + ".io");
            short[][] rows = SpriteDraw.loadTable("/" + name + ".mdat");
            short[][] frames = SpriteDraw.loadTable("/" + name + ".fdat");
            short[] modules = SpriteDraw.loadShorts("/" + name + ".pdat");
            Image[] parts = SpriteDraw.buildFrames(sheet, modules);
            boolean fromSheet = name.equals("hero") || name.equals("boss") || name.equals("dundi");
            int[] colour = new int[1];
            sheet.getRGB(colour, 0, 1, 0, 0, 1, 1);
            for (int r = 0; r < rows.length; r++) {
                for (short f : rows[r]) {
                    Image screen = Image.createImage(240, 320);
                    Graphics g = screen.getGraphics();
                    g.setColor(~colour[0]);
                    g.fillRect(0, 0, 240, 320);
                    if (fromSheet) {
                        SpriteDraw.draw(g, sheet, frames[f], modules, 120, 160, 0, false);
                    } else {
                        SpriteDraw.draw(parts, g, frames[f], modules, 120, 160, 0, false);
                    }
                    assertTrue(drawn(screen, colour[0]), name + " row " + r + " frame " + f);
                }
            }
        }
    }

    /** True when some pixel of the screen has the sheet's colour. */
    private static boolean drawn(Image screen, int colour) {
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        for (int p : pixels) {
            if (p == colour) {
                return true;
            }
        }
        return false;
    }
}
