/*
 * Tests the five weapons fired with key 1: burrow, shield, full heal, bomb and beam. In the flag
 * and level arrays these are indexes 0 to 4 shifted by 5. The helper play marks one weapon bought
 * and equipped, then starts stage 2 still through Game.playStill. Tests then place enemies with
 * Game.enemyAt and step frames until an effect shows, capped at 60 frames by framesUntil. A full
 * hero here has health 200, so health left at 200 means no damage was taken.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The five weapons on key 1 (stage 2). */
class WeaponTest {
    /**
     * Facing values passed to Game.enemyAt, used for where a placed enemy points and shoots.
     */
    static final int FACING_DOWN = 1, FACING_RIGHT = 3;

    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    @Test
    void anEquippedWeaponIsStillEquippedAndReadyInTheNextStage() {
        play(4);
        Game.tap(Game.ONE);
        // A skill state of 4 shows the beam running. Moving to the next stage must keep it
        // equipped and reset its cooldown.
        assertEquals(4, Hero.skillStates[4], "the beam fires");
        Game.play(BattleScreen.selectedStage + 1);
        assertEquals(4, Hero.currentSkill, "still equipped in the next stage");
        assertTrue(Hero.isSkillReady(), "the cooldown does not carry into the next stage");
    }

    @Test
    void burrowLetsShotsAndEnemiesPassUntilTheHeroSurfacesThenCoolsDown() {
        Hero hero = play(0);
        Game.hold(Game.DOWN);
        Game.frames(15);
        Game.release(Game.DOWN); // on the open bottom rows
        Game.tap(Game.ONE);
        assertTrue(Hero.isCasting());
        // Set 3 pixels left of the hero and 60 pixels above, facing down, so its shot runs through
        // the burrowed hero.
        Game.enemyAt(hero.posX - 3, hero.posY - 60, FACING_DOWN); // shoots down through the hero
        Enemy driver = Game.enemyAt(hero.posX - 60, hero.posY - 6, FACING_RIGHT);
        driver.timer = 3; // drives right across the hero
        Game.frames(25); // spawn flashes, the shot fired and gone past, the driver on the hero
        assertEquals(200, hero.health, "the shot went through");
        assertTrue(touches(driver, hero), "the enemy drove in");
        Game.tap(Game.ONE);
        // A tap while an enemy overlaps the hero does not surface it.
        assertTrue(Hero.isCasting(), "no surfacing while an enemy touches");
        Game.frames(12);
        assertFalse(touches(driver, hero), "the enemy drove on");
        // Surfacing plays the dundi set 2, then the cooldown starts.
        Game.tap(Game.ONE);
        Game.frames(2);
        assertFalse(Hero.isCasting());
        assertFalse(Hero.isSkillReady());
    }

    @Test
    void shieldTakesOneHitWithoutDamageThenCoolsDown() {
        Hero hero = play(1);
        Game.tap(Game.ONE);
        assertTrue(Hero.isEffectActive());
        Enemy enemy = Game.enemyAt(hero.posX, hero.posY - 60, FACING_DOWN);
        // The enemy's first shot ends the shield with no health lost, and the weapon is left
        // cooling down.
        framesUntil(() -> !Hero.isEffectActive());
        assertEquals(200, hero.health);
        assertTrue(hero.castEffect.isDone());
        assertFalse(Hero.isSkillReady());
        framesUntil(() -> hero.health < 200);
        // enemy.state is taken as what the second, unshielded shot takes off.
        assertEquals(200 - enemy.state, hero.health, "the next shot hurts");
    }

    @Test
    void fullHealRefillsAHurtHeroAndIsKeptAtFullHealth() {
        Hero hero = play(2);
        Game.tap(Game.ONE);
        // At full health the tap spends nothing. Once health is lowered to 30, the same tap
        // refills to 200 and starts the cooldown.
        assertTrue(Hero.isSkillReady(), "not spent at full health");
        hero.health = 30;
        Game.tap(Game.ONE);
        assertEquals(200, hero.health);
        assertFalse(Hero.isSkillReady());
    }

    @Test
    void bombDestroysTheEnemyThatTouchesItAndIsUsedUp() {
        Hero hero = play(3);
        BattleScreen world = BattleScreen.instance;
        Game.tap(Game.ONE);
        assertTrue(world.aimSet);
        // aimSet and an aim box that overlaps the hero show the bomb was laid where the hero
        // stands.
        assertTrue(GameUtil.rectsOverlap(world.aimX, world.aimY, world.aimW, world.aimH,
                hero.posX, hero.posY, hero.width, hero.height), "laid at the hero");
        // The hero drives left for 12 frames, leaving the bomb behind. The enemy is then placed
        // above the bomb's box.
        Game.hold(Game.LEFT);
        Game.frames(12);
        Game.release(Game.LEFT);
        Enemy enemy = Game.enemyAt(world.aimX - 4, world.aimY - 40, FACING_DOWN);
        enemy.timer = 3;
        framesUntil(() -> enemy.dead);
        assertTrue(enemy.dead);
        assertFalse(world.aimSet);
        // A skill state of -1 means the bomb is used up.
        assertEquals(-1, Hero.skillStates[3]);
    }

    @Test
    void beamHurtsTheEnemyItCrossesEveryFrameAndStopsItsShot() {
        Hero hero = play(4);
        Enemy enemy = Game.enemyAt(hero.posX, hero.posY - 100, FACING_DOWN);
        framesUntil(() -> enemy.minion != null);
        Bullet shot = enemy.minion;
        Game.tap(Game.ONE);
        // The beam costs the enemy touchDamage the frame it fires and again each frame after, so
        // one more frame makes it twice.
        assertEquals(enemy.delay - hero.touchDamage, enemy.frame);
        assertTrue(shot.dead);
        Game.frames(1);
        assertEquals(enemy.delay - 2 * hero.touchDamage, enemy.frame);
        Game.frames(8);
        assertTrue(enemy.dead);
        assertEquals(200, hero.health);
        assertEquals(-1, Hero.skillStates[4], "the beam is over");
        assertFalse(Hero.isSkillReady());
    }

    /** Starts stage 2 with the weapon equipped, and its enemies parked still off screen. */
    private static Hero play(int weapon) {
        // Only this weapon ends up flagged; the levels of other weapons are left as they were.
        Arrays.fill(Hero.flags, false);
        Hero.levels[5 + weapon] = 1;
        Hero.flags[5 + weapon] = true;
        return Game.playStill();
    }

    private static boolean touches(Actor a, Hero hero) {
        return GameUtil.rectsOverlap(a.posX, a.posY, a.width, a.height, hero.posX, hero.posY,
                hero.width, hero.height);
    }

    private static void framesUntil(BooleanSupplier done) {
        // Stops after 60 frames even if the condition never holds, so the caller's next assertion
        // reports the failure.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Game.frames(1);
        }
    }
}
