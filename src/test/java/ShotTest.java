import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The hero's shot: firing on 5, the free shot and charges, strong shots, what a shot hits. */
class ShotTest {

    private static Hero hero;

    /**
     * Stage s (0 or 5) with the hero at tile (0, 34), facing up a clear column far from the enemies;
     * placeAt also freezes the enemies (active2).
     */
    private static void play(int s) throws Exception {
        Game.start();
        Game.play(s);
        hero = BattleScreen.hero;
        hero.placeAt(new int[] {0, 34}, 0);
    }

    /** Releases 5 and returns the shot it fired. */
    private static Pickup fire() {
        int n = hero.shots.size();
        Game.tap(Game.FIVE);
        assertEquals(n + 1, hero.shots.size());
        return hero.shots.lastElement();
    }

    /** Runs frames until the shot is gone (at most 20). */
    private static void untilGone(Pickup shot) {
        for (int i = 0; i < 20 && hero.shots.contains(shot); i++) {
            Game.frames(1);
        }
        assertFalse(hero.shots.contains(shot));
    }

    /** Holds 5 for the given frames and releases it; returns the shot fired. */
    private static Pickup charged(int frames) {
        Game.hold(Game.FIVE);
        Game.frames(frames);
        Game.release(Game.FIVE);
        Game.frames(1);
        return hero.shots.lastElement();
    }

    private static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    void fiveFiresTheFreeShotThenAChargeAndBothComeBack() throws Exception {
        play(0);
        Game.frames(hero.getStat(2));
        assertEquals(1, hero.state2);
        assertEquals(1, hero.charges);
        // Turn right, then fire: the free shot goes right, 8 pixels a frame.
        Game.hold(Game.RIGHT);
        Game.frames(1);
        Game.release(Game.RIGHT);
        Pickup first = fire();
        assertEquals(0, hero.state2);
        assertEquals(1, hero.charges);
        int x = first.position[0], y = first.position[1];
        Game.frames(1);
        assertEquals(x + 8, first.position[0]);
        assertEquals(y, first.position[1]);

        // Then the charge; with neither left, 5 fires nothing.
        fire();
        assertEquals(0, hero.charges);
        Game.tap(Game.FIVE);
        assertEquals(2, hero.shots.size());

        // The first shot's end frees the free shot; only from then on a charge builds up again.
        untilGone(first);
        assertEquals(1, hero.state2);
        Game.frames(hero.getStat(2) - 1);
        assertEquals(0, hero.charges);
        Game.frames(1);
        assertEquals(1, hero.charges);
    }

    @Test
    void holdingFiveForTheAttackLengthFiresAStrongShot() throws Exception {
        play(0);
        Pickup shot = charged(hero.getStat(4) - 1);
        assertFalse(shot.isStrong());
        untilGone(shot);
        assertTrue(charged(hero.getStat(4)).isStrong());
    }

    @Test
    void aShotBreaksBrickStopsAtSteelAndTheBaseAndEndsAtItsRange() throws Exception {
        play(0);
        short[][] tiles = (short[][]) field(TileMap.class, "overlayTiles");
        Vector<?> effects = (Vector<?>) field(BattleScreen.class, "overlays");

        Pickup shot = fire();
        int start = hero.topMiddle[1] - 5;
        untilGone(shot);
        assertEquals(start - hero.getMaxRange(), shot.position[1]);

        // Tiles of the hero's column: 5 is a brick (0-29), 40 steel (30-56), -1 free.
        tiles[31][0] = 5;
        untilGone(fire());
        assertEquals(-1, tiles[31][0]);
        assertEquals(1, effects.size());
        Game.frames(4);
        assertTrue(effects.isEmpty());

        tiles[31][0] = 40;
        tiles[30][0] = 5;
        untilGone(fire());
        assertEquals(40, tiles[31][0]);
        assertEquals(5, tiles[30][0]);

        // The base put in the shot's way, with the brick still behind it.
        tiles[31][0] = -1;
        TileMap.playerState[0] = 0;
        TileMap.playerState[1] = 465;
        untilGone(fire());
        assertEquals(0, TileMap.playerState[2]);
        assertEquals(5, tiles[30][0]);
    }

    @Test
    void aShotHurtsAnEnemyByTheDamagePlus100WhenStrongAndKind7OnlyWhenStrong() throws Exception {
        play(5);
        // Stage 5 spawns kind 0 at cell (4, 4) and kind 7 at (12, 4).
        Enemy tank = enemyInFront(new int[] {4, 4});
        untilGone(fire());
        assertEquals(tank.delay - hero.getDamage(), tank.frame);
        untilGone(charged(hero.getStat(4)));
        assertEquals(tank.delay - 2 * hero.getDamage() - 100, tank.frame);
        BattleScreen.actors.removeElement(tank);

        Enemy kind7 = enemyInFront(new int[] {12, 4});
        Pickup plain = fire();
        untilGone(plain);
        assertTrue(plain.hitEnemy());
        assertEquals(kind7.delay, kind7.frame);
        untilGone(charged(hero.getStat(4)));
        assertEquals(kind7.delay - hero.getDamage() - 100, kind7.frame);
    }

    /** An enemy of the kind of a spawn cell, 60 pixels above the hero, after its spawn flash. */
    private static Enemy enemyInFront(int[] cell) {
        Enemy enemy = new Enemy(cell);
        enemy.posX = hero.posX;
        enemy.posY = hero.posY - 60;
        BattleScreen.actors.addElement(enemy);
        Game.frames(8);
        return enemy;
    }
}
