/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry here serves. getDirectGraphics
 * wraps a MIDP Graphics; the manipulations map onto the MIDP 2.0 Sprite transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    // MIDP transforms in the order of their matrices below: mirror first, then clockwise turns.
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90,
            Sprite.TRANS_ROT180, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR,
            Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), toTransform(manipulation),
                        x, y, anchor);
            }
        };
    }

    /**
     * Finds the MIDP transform whose 2x2 matrix (x' = a*x + b*y, y' = c*x + d*y, y pointing down)
     * equals the Nokia one: a counter-clockwise turn, then the horizontal and vertical flips.
     */
    static int toTransform(int manipulation) {
        int[] m = {1, 0, 0, 1};
        for (int turns = (manipulation & 0x1ff) / 90; turns > 0; turns--) {
            m = multiply(new int[] {0, 1, -1, 0}, m);
        }
        if ((manipulation & DirectGraphics.FLIP_HORIZONTAL) != 0) {
            m = multiply(new int[] {-1, 0, 0, 1}, m);
        }
        if ((manipulation & DirectGraphics.FLIP_VERTICAL) != 0) {
            m = multiply(new int[] {1, 0, 0, -1}, m);
        }
        int[] t = {1, 0, 0, 1};
        for (int i = 0; i < TRANSFORMS.length; i++) {
            if (i == 4) {
                t = new int[] {-1, 0, 0, 1};
            }
            if (t[0] == m[0] && t[1] == m[1] && t[2] == m[2] && t[3] == m[3]) {
                return TRANSFORMS[i];
            }
            t = multiply(new int[] {0, -1, 1, 0}, t);
        }
        return Sprite.TRANS_NONE;
    }

    private static int[] multiply(int[] p, int[] q) {
        return new int[] {p[0] * q[0] + p[1] * q[2], p[0] * q[1] + p[1] * q[3],
                p[2] * q[0] + p[3] * q[2], p[2] * q[1] + p[3] * q[3]};
    }
}
