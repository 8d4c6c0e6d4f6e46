/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry here serves. Only the member
 * the game calls is here: drawImage with a manipulation, drawn through MIDP 2.0 drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;

    /**
     * Draws the image turned counter-clockwise by the rotation part of manipulation, then mirrored
     * by its flip bits.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
