/*
 * Drives the shop of gamePhase 4 by key taps on a game started once for the whole class. Each test
 * first calls playWith, which clears every upgrade and weapon, plays stage 0 and sets the score,
 * and that score is the coin count the shop spends. It then opens the shop with right soft and
 * moves down the rows. As the assertions show, the row reached by n DOWN taps is the one whose
 * level is Hero.levels[n]. Upgrade rows spend one coin a level, while weapon rows are bought once
 * and then equipped.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The shop of gamePhase 4. */
class ShopTest {

    @BeforeAll
    static void start() throws InterruptedException {
        Game.start();
    }

    /** Stage 0 in play with no upgrades, no weapon and the coins given. */
    private static void playWith(int coins) {
        // Cleared before Game.play so the stage starts from the base stats, and so a weapon
        // equipped by an earlier test cannot change the shop's rows.
        Arrays.fill(Hero.levels, 0);
        Arrays.fill(Hero.flags, false);
        Game.play(0);
        // Set after Game.play, so the coin count the shop sees is exactly the number given.
        BattleScreen.score = coins;
    }

    private static void openShop() {
        Game.tap(Game.RIGHT_SOFT);
        // One frame lets the game act on the tap before the phase is read.
        Game.frames(1);
    }

    private static void down(int rows) {
        for (int i = 0; i < rows; i++) {
            Game.tap(Game.DOWN);
        }
    }

    /**
     * A tap after one frame's time: the shop holds the weapon cooldown by moving skillStart on
     * GameUtil.rewardStep a frame, so its frames must take that long as in the game's loop.
     */
    private static void tapInTime(int key) throws InterruptedException {
        // rewardStep is used here as milliseconds. Without this wait, a tap would land before the
        // weapon row is ready again.
        Thread.sleep(GameUtil.rewardStep);
        Game.tap(key);
    }

    @Test
    void rightSoftKeyOpensTheShopInPlayAndLeftSoftKeyGoesBack() {
        playWith(0);
        openShop();
        assertEquals(4, BattleScreen.gamePhase);
        Game.tap(Game.LEFT_SOFT);
        Game.frames(1);
        assertEquals(1, BattleScreen.gamePhase);
    }

    @Test
    void buyingAnUpgradeCostsOneSavedCoinAndHealthRefillsToTheNewMaximum() {
        playWith(5);
        // Lowered first, so the refill to 300, the new maximum after the first level of upgrade 0,
        // can be seen.
        BattleScreen.hero.health = 50;
        openShop();
        Game.tap(Game.FIVE);
        assertEquals(1, Hero.levels[0]);
        assertEquals(4, BattleScreen.score);
        // SoundPlayer.init() falls in step with the score: 4 here, 3 after the second purchase.
        assertEquals(4, SoundPlayer.init());
        assertEquals(300, BattleScreen.hero.health);
        assertEquals(BattleScreen.hero.getMaxHealth(), BattleScreen.hero.health);

        // Set to 1 first, so this purchase takes the upgrade from 1 to 2.
        Hero.levels[1] = 1;
        down(1);
        Game.tap(Game.FIVE);
        assertEquals(2, Hero.levels[1]);
        assertEquals(1, BattleScreen.hero.rank);
        assertEquals(3, SoundPlayer.init());
    }

    @Test
    void anUpgradeStopsAtFourLevels() {
        playWith(10);
        openShop();
        down(2);
        // With 10 coins, four taps buy levels 1 to 4 at one coin each (10 to 6). The fifth tap
        // changes neither the level nor the score.
        for (int i = 0; i < 5; i++) {
            Game.tap(Game.FIVE);
        }
        assertEquals(4, Hero.levels[2]);
        assertEquals(6, BattleScreen.score);
    }

    @Test
    void aWeaponIsBoughtOnceThenEquippedAndOnlyOneIsEquipped() throws InterruptedException {
        playWith(10);
        openShop();
        down(5);
        // The first tap only buys: level 1 and one coin spent, but not yet equipped.
        tapInTime(Game.FIVE);
        assertEquals(1, Hero.levels[5]);
        assertEquals(9, BattleScreen.score);
        assertFalse(Hero.flags[5]);
        assertEquals(-1, Hero.currentSkill);

        // Two further taps leave it equipped with no coin spent, and currentSkill 0 stands for
        // Hero.levels[5].
        tapInTime(Game.FIVE);
        tapInTime(Game.FIVE);
        assertTrue(Hero.flags[5]);
        assertEquals(0, Hero.currentSkill);
        assertEquals(1, Hero.levels[5]);
        assertEquals(9, BattleScreen.score);

        // On the next weapon row, buying and then equipping spends a coin. currentSkill becomes 1,
        // and flags[5] is cleared so only flags[6] is set.
        tapInTime(Game.DOWN);
        tapInTime(Game.FIVE);
        tapInTime(Game.FIVE);
        assertEquals(8, BattleScreen.score);
        assertEquals(1, Hero.currentSkill);
        boolean[] onlySix = new boolean[10];
        onlySix[6] = true;
        assertTrue(Arrays.equals(onlySix, Hero.flags));
    }

    @Test
    void withNoCoinsBuyingOpensTheCoinsDialogAndDecliningReturnsToTheShop() {
        playWith(0);
        openShop();
        // With no coins, the buy tap opens phase 6 once a frame has run; left soft declines it and
        // returns to phase 4 with nothing spent or bought.
        Game.tap(Game.FIVE);
        Game.frames(1);
        assertEquals(6, BattleScreen.gamePhase);
        Game.tap(Game.LEFT_SOFT);
        assertEquals(4, BattleScreen.gamePhase);
        assertEquals(0, BattleScreen.score);
        assertEquals(0, Hero.levels[0]);
    }
}
