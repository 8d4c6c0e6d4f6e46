import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The hero's shots on the boss: what each phase takes, and the finishable boss's phases. */
class BossTest {

    private static Hero hero;
    private static BossStage boss;

    /** Boss stage s with the hero under the boss, out of reach of what the boss fires when hit. */
    private static void play(int s) throws Exception {
        Game.start();
        Game.play(s);
        hero = BattleScreen.hero;
        boss = BattleScreen.instance.bossStage;
        heroBelowBoss(3);
    }

    /** The hero facing up under the boss's middle, rows tile rows below its bottom; placeAt also stops the boss. */
    private static void heroBelowBoss(int rows) {
        hero.placeAt(new int[] {(boss.posX + boss.width / 2) / 15, (boss.posY + boss.height) / 15 + rows}, 0);
    }

    /** Frames with the boss's fire taken away first, so none of it hits the hero or stops a shot. */
    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            BattleScreen.bigBullets.removeAllElements();
            BattleScreen.midBullets.removeAllElements();
            BattleScreen.hotspots.removeAllElements();
            Game.frames(1);
        }
    }

    /** Holds 5 for the given frames, releases it and lets the shot fly to the boss. */
    private static Pickup shoot(int charge) {
        Game.hold(Game.FIVE);
        frames(charge);
        Game.release(Game.FIVE);
        frames(1);
        Pickup shot = hero.shots.lastElement();
        frames(9);
        assertTrue(shot.hitEnemy());
        return shot;
    }

    @Test
    void phaseZeroTakesNoShotDamagePhaseOneOnlyStrongShotsPhaseTwoEveryShot() throws Exception {
        play(6);
        assertEquals(0, boss.phase);
        shoot(hero.getStat(4));
        assertEquals(boss.delay, boss.frame);

        play(7);
        assertEquals(1, boss.phase);
        shoot(1);
        assertEquals(boss.delay, boss.frame);
        shoot(hero.getStat(4));
        assertEquals(boss.delay - hero.getDamage() - 100, boss.frame);

        play(8);
        assertEquals(2, boss.phase);
        shoot(1);
        assertEquals(boss.delay - hero.getDamage(), boss.frame);
        shoot(hero.getStat(4));
        assertEquals(boss.delay - 2 * hero.getDamage() - 100, boss.frame);
    }

    @Test
    void theFinishableBossGoesThroughPhasesOneAndTwoAndItsDeathClearsTheStage() throws Exception {
        play(9);
        heroBelowBoss(1);
        assertEquals(0, boss.phase);
        // Shots do not hurt phase 0; a charging kind-4 tank does (Enemy.move: the ram deals its
        // state). One (stage 9 spawns kind 4 at cell (20, 4)) charges from the boss's left at the
        // hero, in the hero's row, with the boss down to what the ram takes; the others are gone.
        BattleScreen.actors.removeAllElements();
        BattleScreen.actors.addElement(boss);
        Enemy rammer = new Enemy(new int[] {20, 4});
        rammer.posX = boss.posX - rammer.width - 4;
        rammer.posY = hero.posY - 20;
        rammer.direction = 3; // facing right
        BattleScreen.actors.addElement(rammer);
        boss.frame = rammer.state;
        hero.active2 = false; // lets it move
        for (int i = 0; i < 30 && boss.phase == 0; i++) {
            frames(1);
        }
        assertEquals(1, boss.phase);
        heroBelowBoss(3);
        frames(45); // the refill, 50 points a frame
        assertEquals(boss.delay, boss.frame);

        // The rest of each phase's points put in place: its last point goes with one shot.
        boss.frame = 1;
        shoot(hero.getStat(4));
        assertEquals(2, boss.phase);
        heroBelowBoss(3);
        frames(65);
        assertEquals(boss.delay, boss.frame);

        boss.frame = 1;
        shoot(1);
        assertTrue(boss.dead);
        for (int i = 0; i < 60 && BattleScreen.gamePhase != 3; i++) {
            frames(1);
        }
        assertEquals(3, BattleScreen.gamePhase);
    }
}
