/*
 * Runs stages through their phases by key taps and frames: 5 is the dialog, 0 the intro panel, 1
 * play, 2 the fail panel, 3 the clear panel with its summary, and 6 the purchase dialog. Stages
 * come in groups of ten, chosen by GameUtil.levelType. The "stages" record holds one byte per
 * group, the last unlocked stage of that group, with -1 for a closed group. The helpers start,
 * runWhile, showSummary, next and fail stand in for the stage select and the key sequences a
 * player would use. Every loop is capped, so a phase that never ends fails an assertion instead of
 * hanging.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class StageFlowTest {

    @Test
    void aFirstGroupStageRunsItsDialogAndIntroPanelIntoPlay() throws Exception {
        Game.start();
        start(0);
        // A hundred frames with no key leave the dialog where it is.
        Game.frames(100);
        assertEquals(5, BattleScreen.gamePhase, "the dialog waits for keys");
        Game.tap(Game.LEFT_SOFT);
        // Both waits are capped (30 and 60 frames) and stop as soon as the phase changes.
        runWhile(5, 30);
        assertEquals(0, BattleScreen.gamePhase, "left soft skips the dialog to the intro panel");
        runWhile(0, 60);
        assertEquals(1, BattleScreen.gamePhase);
    }

    @Test
    void everyDialogOfTheFirstGroupPagesOnFiveToItsEnd() throws Exception {
        Game.start();
        // Each stage gets up to 3000 taps on 5. A dialog that is still open after that fails on
        // its stage number.
        for (int s = 0; s < GameUtil.stageCount; s++) {
            start(s);
            for (int i = 0; i < 3000 && BattleScreen.gamePhase == 5; i++) {
                Game.tap(Game.FIVE);
            }
            assertEquals(0, BattleScreen.gamePhase, "stage " + s);
        }
    }

    @Test
    void aClearedStageShowsItsSummaryAndOnFiveStartsTheNextStageUnlockedAndRecorded() throws Exception {
        Game.start();
        GameUtil.levelType = 0;
        // Stage 2 of group 0 is unlocked, so clearing it must raise the group's byte to 3.
        GameUtil.setStage(2);
        Game.play(2);
        Game.clear();
        assertEquals(3, BattleScreen.gamePhase);
        showSummary();
        // Read before the skip, so the count-up can be shown to add to the total.
        int before = BattleScreen.totalScore;
        Game.tap(Game.FIVE);
        Game.frames(1);
        assertEquals(3, BattleScreen.gamePhase, "the first 5 only skips the count-up");
        assertTrue(lastSummaryRowShown(), "all four rows are shown at once");
        int counted = BattleScreen.totalScore;
        assertTrue(counted > before);
        Game.tap(Game.FIVE);
        Game.frames(1);
        assertEquals(3, BattleScreen.selectedStage);
        assertEquals(5, BattleScreen.gamePhase, "stage 3 opens with its dialog");
        assertEquals(counted, BattleScreen.totalScore, "nothing is counted twice");
        assertEquals(3, GameUtil.unlockedStages());
        // Byte 0 of the record belongs to the first group.
        assertEquals(3, record()[0]);
    }

    @Test
    void theLoadingScreenReadsTheStageRecordBack() throws Exception {
        Game.start();
        // Writes the record directly, then lets the loading screen read it during one frame. The
        // loop asks unlockedStages for each of the five groups in turn.
        SpriteDraw.readWriteRecord(false, new byte[] {9, 4, -1, -1, -1}, "stages");
        GameUtil.screen = GameUtil.LOADING;
        Game.frames(1);
        assertEquals(GameUtil.MENU, GameUtil.screen);
        int[] unlocked = new int[5];
        for (GameUtil.levelType = 0; GameUtil.levelType < 5; GameUtil.levelType++) {
            unlocked[GameUtil.levelType] = GameUtil.unlockedStages();
        }
        assertArrayEquals(new int[] {9, 4, -1, -1, -1}, unlocked);
    }

    @Test
    void theLastStageOfAGroupOpensTheNextGroupAndTheLastOfAllWins() throws Exception {
        Game.start();
        GameUtil.levelType = 1;
        // With levelType 1 this closes the second group, so clearing stage 9 must open it at its
        // stage 0 (record byte 1 set to 0).
        GameUtil.setStage(-1); // the second group still closed
        Game.play(9);
        Game.clear();
        assertEquals(3, BattleScreen.gamePhase);
        next();
        // The last stage of a group returns to stage select, not straight into the next stage.
        assertEquals(GameUtil.STAGES, GameUtil.screen);
        assertEquals(9, record()[0]);
        assertEquals(0, record()[1]);
        Game.tap(Game.FIVE);
        assertEquals(GameUtil.BATTLE, GameUtil.screen);
        assertEquals(10, BattleScreen.selectedStage, "the cursor waits on the next group's first stage");
        assertEquals(0, BattleScreen.gamePhase, "no dialog after the first group");

        // Stage 49 is the last of all, so its clear leads to the WON screen.
        Game.play(49);
        Game.clear();
        assertEquals(3, BattleScreen.gamePhase);
        next();
        assertEquals(GameUtil.WON, GameUtil.screen);
        Game.tap(Game.FIVE);
        assertEquals(GameUtil.MENU, GameUtil.screen);
    }

    @Test
    void aFailedStageShowsTheFailPanelThenRetryRestartsItOrOpensStageSelect() throws Exception {
        Game.start();
        Game.play(3);
        fail();
        assertEquals(GameUtil.RETRY, GameUtil.screen);
        Game.tap(Game.FIVE);
        assertEquals(GameUtil.BATTLE, GameUtil.screen);
        assertEquals(3, BattleScreen.selectedStage);
        assertEquals(5, BattleScreen.gamePhase);
        // Retry restarts stage 3 from its dialog with the base's state reset to 0.
        assertEquals(0, TileMap.playerState[2], "the base stands again");

        Game.tap(Game.LEFT_SOFT); // dialog skipped, intro panel run: play again
        runWhile(5, 30);
        runWhile(0, 60);
        fail();
        // DOWN moves to the retry screen's second choice, which opens stage select.
        Game.tap(Game.DOWN);
        Game.tap(Game.FIVE);
        assertEquals(GameUtil.STAGES, GameUtil.screen);
    }

    /** Starts stage s as the stage select does, leaving it in its first phase. */
    private static void start(int s) {
        BattleScreen.selectedStage = s;
        // Stage 23, for example, gives group 2. Both values are set before the tile set is loaded
        // and the level is started, which follow.
        GameUtil.levelType = s / 10;
        BattleScreen.instance.tileMap.loadTileSet();
        BattleScreen.instance.startLevel();
        GameUtil.screen = GameUtil.BATTLE;
    }

    private static void runWhile(int phase, int frames) {
        for (int i = 0; i < frames && BattleScreen.gamePhase == phase; i++) {
            Game.frames(1);
        }
    }

    /** Runs the clear panel until the summary has slid in. */
    private static void showSummary() {
        // Ends once the fade values reach (9, 240), or after 200 frames.
        for (int i = 0; i < 200 && !(GameUtil.fadeX == 9 && GameUtil.fadeY == 240); i++) {
            Game.frames(1);
        }
    }

    /** At the summary, 5 skips the count-up and 5 again goes on. */
    private static void next() {
        showSummary();
        Game.tap(Game.FIVE);
        Game.tap(Game.FIVE);
        Game.frames(1);
    }

    /** The base destroyed in play, the repair declined: the fail panel, then the retry screen. */
    private static void fail() {
        assertEquals(1, BattleScreen.gamePhase);
        // A 1 here marks the base destroyed; 0 is a standing base.
        TileMap.playerState[2] = 1;
        Game.frames(1);
        assertEquals(6, BattleScreen.gamePhase, "the purchase dialog offers a repair");
        Game.tap(Game.LEFT_SOFT);
        assertEquals(2, BattleScreen.gamePhase);
        // The fail panel runs out on its own, for at most 100 frames, before the retry screen.
        runWhile(2, 100);
    }

    /** True when the summary's fourth tank icon (centred at x 163, from y 171) is on screen. */
    private static boolean lastSummaryRowShown() throws Exception {
        Field f = BattleScreen.class.getDeclaredField("tankIcons");
        f.setAccessible(true);
        Image icon = ((Image[]) f.get(BattleScreen.instance))[3];
        int[] colour = new int[2];
        // Samples the icon's centre pixel into colour[0]. The painted screen pixel at the same
        // point of the fourth row goes into colour[1], and equal colours mean the row is drawn.
        icon.getRGB(colour, 0, 1, icon.getWidth() / 2, icon.getHeight() / 2, 1, 1);
        Image screen = Image.createImage(240, 320);
        Game.canvas.paint(screen.getGraphics());
        screen.getRGB(colour, 1, 1, 163, 171 + icon.getHeight() / 2, 1, 1);
        return colour[0] == colour[1];
    }

    private static byte[] record() {
        // Reads the stored bytes back. Passing null data with true is the read form used here.
        return SpriteDraw.readWriteRecord(true, null, "stages");
    }
}
