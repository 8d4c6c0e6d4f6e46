import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Play on stage 2: moving, enemy shots and the health bar, pickups. */
class PlayTest {
    static final int FACING_UP = 0, FACING_DOWN = 1, FACING_RIGHT = 3;

    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    @Test
    void anArrowMovesAndTurnsTheHeroUpToABlockedTile() throws Exception {
        Hero hero = Game.playStill();
        int x = hero.posX;
        int col = x / TileMap.tileWidth + 3; // steel past one free column right of the hero
        wall(col, hero.posY / TileMap.tileHeight);
        wall(col, hero.posY / TileMap.tileHeight + 1);
        Game.hold(Game.RIGHT);
        Game.frames(1);
        assertEquals(x + hero.speed, hero.posX);
        assertEquals(FACING_RIGHT, hero.getProjectileFrame() - 3, "facing right (levels[1] is 0)");
        Game.frames(15);
        Game.release(Game.RIGHT);
        assertEquals(col * TileMap.tileWidth - hero.width, hero.posX, "stops flush at the wall");
    }

    @Test
    void anEnemyShotCostsItsDamageAndTheBarDrainsFromTheOldHealth() {
        Hero hero = Game.playStill();
        hero.health = 70;
        Enemy enemy = Game.enemyAt(hero.posX, hero.posY - 60, FACING_DOWN);
        for (int i = 0; i < 40 && hero.health == 70; i++) {
            Game.frames(1);
        }
        BattleScreen.actors.removeElement(enemy); // no second shot
        assertEquals(70 - enemy.state, hero.health);
        assertEquals(enemy.state / 10, hero.hitTicks);
        int newWidth = 70 * hero.getHealthPermille(hero.health) / 1000;
        // From the frame of the hit the lagging bar shows 70 and loses hitTicks a frame down to 20.
        for (int k = 0; k * hero.hitTicks <= enemy.state; k++) {
            int[] bars = bars();
            assertEquals(newWidth, bars[0], "health bar, frame " + k);
            int lag = 70 * hero.getHealthPermille(70 - k * hero.hitTicks) / 1000;
            assertEquals(lag, bars[1], "lagging bar, frame " + k);
            Game.frames(1);
        }
    }

    @Test
    void theHeroDiesOnlyWhenTheDrainCatchesUpThenThePurchaseDialogOpens() {
        Hero hero = Game.playStill();
        Enemy enemy = Game.enemyAt(hero.posX, hero.posY - 60, FACING_DOWN);
        hero.health = enemy.state;
        for (int i = 0; i < 40 && hero.health > 0; i++) {
            Game.frames(1);
        }
        assertEquals(0, hero.health);
        int frames = 0;
        for (; frames < 40 && !hero.dead; frames++) {
            Game.frames(1);
            assertEquals(1, BattleScreen.gamePhase);
        }
        assertEquals(enemy.state / hero.hitTicks, frames, "startCast when the drain reaches 0");
        for (int i = 0; i < 10 && BattleScreen.gamePhase == 1; i++) {
            Game.frames(1);
        }
        assertTrue(hero.isFinished());
        assertEquals(6, BattleScreen.gamePhase);
        assertEquals(1, BattleScreen.previousPhase);
    }

    @Test
    void healAndDestroyAllPickupsActAtOnce() throws Exception {
        Enemy carrier = dropOn(0);
        Hero hero = BattleScreen.hero;
        hero.health = 50;
        collect(carrier);
        assertEquals(150, hero.health);
        assertEquals(-1, BattleScreen.bannerKind);
        carrier = dropOn(4);
        Enemy onScreen = Game.enemyAt(0, 300, FACING_UP);
        Actor offScreen = (Actor) BattleScreen.actors.elementAt(1);
        collect(carrier);
        assertTrue(onScreen.dead);
        assertFalse(offScreen.dead);
        assertEquals(-1, BattleScreen.bannerKind);
    }

    @Test
    void timedPickupsLastTheirCountdownAndThenUndoThemselves() throws Exception {
        int[] seconds = {0, 10, 20, 30, 0, 20, 20};
        for (int kind : new int[] {1, 2, 3, 5, 6}) {
            collect(dropOn(kind));
            Hero hero = BattleScreen.hero;
            int[] corner = {TileMap.getLeftOfPlayer(), TileMap.getAbovePlayer()};
            assertEquals(kind, BattleScreen.bannerKind);
            // timeLeft is in tenths of a second, one a frame, the first in the frame of the pickup.
            Game.frames(seconds[kind] * 10 - 2);
            boolean[] on = {false, hero.active2, !hero.auraEffect.isDone() && GameUtil.invincible,
                    TileMap.getOverlayAt(corner) == TileMap.blockedTile, false,
                    hero.rank == hero.getProjectileFrame(), hero.speed == 5};
            assertTrue(on[kind], "kind " + kind + " holds to its last tenth");
            Game.frames(1);
            boolean[] off = {false, !hero.active2, hero.auraEffect.isDone(),
                    TileMap.getOverlayAt(corner) == 0, false, hero.rank == 0, hero.speed == 3};
            assertTrue(off[kind], "kind " + kind + " undone");
            assertEquals(-1, BattleScreen.bannerKind);
        }
    }

    /**
     * Starts stage 2 as Game.playStill does, with the game's dice loaded so that its first enemy
     * carries a pickup of the kind; returns that enemy.
     */
    private static Enemy dropOn(int kind) throws Exception {
        Field random = GameUtil.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, new Random() {
            public int nextInt(int bound) {
                return bound == 7 ? kind : 0; // every chance passes; randomInt(0, 6) gives the kind
            }
        });
        Game.playStill();
        random.set(null, new Random());
        return (Enemy) BattleScreen.actors.firstElement();
    }

    /** Kills the carrier right above the hero, and drives up onto the pickup it drops. */
    private static void collect(Enemy carrier) throws Exception {
        Hero hero = BattleScreen.hero;
        carrier.posX = hero.posX;
        carrier.posY = hero.posY - 29;
        carrier.direction = FACING_UP;
        Field banner = BattleScreen.class.getDeclaredField("banner");
        banner.setAccessible(true);
        carrier.setState(carrier.delay);
        Game.hold(Game.UP);
        for (int i = 0; i < 10 && banner.get(BattleScreen.instance) != null; i++) {
            Game.frames(1);
        }
        Game.release(Game.UP);
        assertNull(banner.get(BattleScreen.instance), "picked up");
    }

    /** Puts a steel overlay (spriteSize or more) on a tile. */
    private static void wall(int col, int row) throws Exception {
        Field overlay = TileMap.class.getDeclaredField("overlayTiles");
        overlay.setAccessible(true);
        ((short[][]) overlay.get(null))[row][col] = 40;
    }

    /**
     * Widths of the health bar and of the lagging bar behind it, read off the screen: the bar
     * starts at 34, 296, and left of x 60, where its value is written, it shows up to 26 pixels.
     */
    private static int[] bars() {
        Image screen = Image.createImage(240, 320);
        Game.canvas.paint(screen.getGraphics());
        int[] row = new int[26];
        screen.getRGB(row, 0, 26, 34, 299, 26, 1);
        int health = 0;
        while (health < 25 && row[health] == row[0]) {
            health++;
        }
        int lag = health;
        while (lag < 25 && row[lag] != row[25]) {
            lag++;
        }
        return new int[] {health, lag};
    }
}
