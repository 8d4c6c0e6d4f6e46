import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.Test;
import org.microemu.app.ui.Message;

class ScreensTest {

    @Test
    void theMenuOpensEachScreenAndEachScreenGoesBack() throws Exception {
        Game.start();
        assertEquals(GameUtil.MENU, GameUtil.screen);

        // Story (item 1): 5 turns the pages of every MenuData text, then returns; left soft too.
        Game.tap(Game.DOWN);
        Game.tap(Game.FIVE);
        for (int page = 1; page < storyPages(); page++) {
            assertEquals(GameUtil.STORY, GameUtil.screen);
            Game.tap(Game.FIVE);
        }
        assertEquals(GameUtil.STORY, GameUtil.screen);
        Game.tap(Game.FIVE);
        assertEquals(GameUtil.MENU, GameUtil.screen);
        Game.tap(Game.FIVE);
        Game.tap(Game.LEFT_SOFT);
        assertEquals(GameUtil.MENU, GameUtil.screen);

        // Recommend (item 2): download asks the device for the manifest's Download-URL (headless
        // MicroEmulator answers false and posts an info message naming the URL); return goes back.
        List<String> messages = new Vector<>();
        Message.addListener((level, title, text, e) -> messages.add(text));
        String url = ((MIDlet) MidletHost.main).getAppProperty("Download-URL");
        assertNotNull(url);
        Game.tap(Game.DOWN);
        Game.tap(Game.FIVE);
        assertEquals(GameUtil.RECOMMEND, GameUtil.screen);
        Game.tap(Game.FIVE);
        assertEquals(GameUtil.RECOMMEND, GameUtil.screen);
        for (int i = 0; i < 40 && messages.stream().noneMatch(m -> m.endsWith(url)); i++) {
            Thread.sleep(50);
        }
        assertTrue(messages.stream().anyMatch(m -> m.endsWith(url)), messages.toString());
        Game.tap(Game.RIGHT);
        Game.tap(Game.FIVE);
        assertEquals(GameUtil.MENU, GameUtil.screen);
        Game.tap(Game.FIVE);
        Game.tap(Game.LEFT_SOFT);
        assertEquals(GameUtil.MENU, GameUtil.screen);

        // Gallery (item 3): right cycles enemies, three boss forms, pickups and round again; left
        // goes back one; left soft returns.
        Game.tap(Game.DOWN);
        Game.tap(Game.FIVE);
        for (int i = 1; i <= 5; i++) {
            Game.tap(Game.RIGHT);
            assertEquals(i % 5, galleryPage());
        }
        Game.tap(Game.LEFT);
        assertEquals(4, galleryPage());
        Game.tap(Game.LEFT_SOFT);
        assertEquals(GameUtil.MENU, GameUtil.screen);

        // New game (item 0): the last game's upgrades and equipped weapon go; stage select, where
        // only unlocked stages (here 0 and 1 of the first group) can be chosen.
        GameUtil.levelType = 0;
        GameUtil.setStage(1);
        Hero.levels[0] = 2;
        Game.play(0); // played with the bigger tank of the upgrade, then back to the menu
        GameUtil.screen = GameUtil.MENU;
        Hero.levels[6] = 1;
        Hero.flags[6] = true;
        Hero.currentSkill = 1;
        Game.tap(Game.UP);
        Game.tap(Game.UP);
        Game.tap(Game.UP);
        Game.tap(Game.FIVE);
        assertEquals(GameUtil.STAGES, GameUtil.screen);
        assertEquals(0, Hero.levels[0]);
        assertEquals(22, BattleScreen.hero.width, "the hero's box is back to the first tier's");
        assertEquals(0, Hero.levels[6]);
        Game.tap(Game.RIGHT);
        Game.tap(Game.RIGHT);
        Game.tap(Game.DOWN);
        Game.tap(Game.FIVE);
        assertEquals(GameUtil.BATTLE, GameUtil.screen);
        assertEquals(1, BattleScreen.selectedStage);
        assertEquals(5, BattleScreen.gamePhase);
        assertFalse(Hero.flags[6], "a weapon not bought is not equipped");
        assertEquals(-1, Hero.currentSkill, "key 1 has no weapon");
    }

    /** Pages of the story: each MenuData text wrapped, screenHeight / font height lines a page. */
    private static int storyPages() {
        MenuData data = new MenuData();
        data.initLayout();
        int perPage = data.screenHeight
                / Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        int pages = 0;
        for (String[] lines : data.textLines) {
            pages += (lines.length + perPage - 1) / perPage;
        }
        return pages;
    }

    private static int galleryPage() throws Exception {
        Field f = GameUtil.class.getDeclaredField("galleryPage");
        f.setAccessible(true);
        return f.getInt(null);
    }
}
