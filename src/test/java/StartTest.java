/*
 * Starts the game and checks it fills the 240 by 320 display as the MIDlet's current screen, then
 * reaches the menu.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void theMidletShowsTheGameFullScreenAndLoadsIntoTheMenu() throws Exception {
        Game.start();
        // Same instance, not merely an equal one.
        assertSame(Game.canvas, Display.getDisplay((MIDlet) MidletHost.main).getCurrent());
        assertEquals(240, Game.canvas.getWidth());
        assertEquals(320, Game.canvas.getHeight());
        assertEquals(GameUtil.MENU, GameUtil.screen);
    }
}
