/*
 * Checks each of the 50 stages, 0 to 49, loads and clears, and checks that the map is drawn to the
 * bottom of the view. It also checks that the boss of stage 49 does not depend on which boss stage
 * came before. A last test walks every class of the game by reflection. It follows static fields
 * into the game's own objects and reports any Image field left null, except the sheets named in
 * RELEASED. The get helper opens private fields for both checks.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class StagesTest {

    @Test
    void everyStageLoadsItsMapAndCanBePlayedToAClear() throws Exception {
        Game.start();
        for (int s = 0; s < 50; s++) {
            Game.play(s);
            assertEquals(1, BattleScreen.gamePhase, "stage " + s + " reaches play");
            TileMap map = BattleScreen.instance.tileMap;
            // The hero's start tile must be free (-1).
            assertEquals(-1, TileMap.getTileValue(map.getPlayerPosition()), "stage " + s + ": hero start");
            assertNotNull(TileMap.playerState, "stage " + s + ": base");
            // Spawn points may be absent only on a battle level whose boss is past phase 0.
            if (!BattleScreen.isBattleLevel() || BattleScreen.instance.bossStage.phase == 0) {
                assertNotNull(map.spawnPoints, "stage " + s + ": spawn points");
            }
            Image[] tiles = (Image[]) get(TileMap.class, null, "tileImages");
            // Every base tile must index a tile image that is loaded.
            for (short[] row : (short[][]) get(TileMap.class, null, "baseTiles")) {
                for (short t : row) {
                    assertTrue(t >= 0 && t < tiles.length && tiles[t] != null, "stage " + s + ": tile " + t);
                }
            }
            Game.clear();
            assertEquals(3, BattleScreen.gamePhase, "stage " + s + " clears");
        }
    }

    @Test
    void theLastStagesBossIsTheSameWhicheverBossStageCameBefore() throws Exception {
        Game.start();
        // Stage 49's boss phase is taken after stage 19, then compared with the phase it has after
        // stage 9.
        Game.play(19);
        Game.play(49);
        int afterStage19 = BattleScreen.instance.bossStage.phase;
        Game.play(9);
        Game.play(49);
        assertEquals(afterStage19, BattleScreen.instance.bossStage.phase);
    }

    @Test
    void theMapCoversTheWholeViewWhenTheCameraStopsBetweenTwoTileRows() throws Exception {
        Game.start();
        Game.play(2);
        // One pixel short of a whole tile leaves the camera between rows, so a 23rd partly seen
        // row is needed to reach the bottom.
        TileMap.setCameraPosition(0, TileMap.tileHeight - 1); // 23 tile rows in sight
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        // Magenta is painted first. Any magenta left in the bottom pixel row means the map did not
        // cover it, and the 0xFFFFFF mask drops the alpha byte.
        g.setColor(0xFF00FF);
        g.fillRect(0, 0, 240, 320);
        BattleScreen.instance.tileMap.paintScrolled(g);
        int[] lastRow = new int[240];
        screen.getRGB(lastRow, 0, 240, 0, 319, 240, 1);
        for (int x = 0; x < 240; x++) {
            assertTrue((lastRow[x] & 0xFFFFFF) != 0xFF00FF, "x " + x);
        }
    }

    /** Sheets the loading cuts into frames and then drops. */
    private static final List<String> RELEASED = Arrays.asList("BattleScreen.updateImage",
            "TileMap.levelImage", "Enemy.sheetMain", "Enemy.sheetAlt", "Enemy.sheetAltTwo",
            "Pickup.sheet", "Bullet.sheet", "AnimationPlayer.sheetImage");

    @Test
    void everyImageTheGameHoldsIsLoaded() throws Exception {
        Game.start();
        Game.play(0);
        List<String> missing = new ArrayList<>();
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // The folder the game's classes load from. Each .class file name minus its six-letter
        // suffix is loaded as a class, so nested classes are included.
        File classes = new File(GameUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (String file : classes.list()) {
            if (file.endsWith(".class")) {
                check(Class.forName(file.substring(0, file.length() - 6)), null, seen, missing);
            }
        }
        assertTrue(missing.isEmpty(), "not loaded: " + missing);
    }

    /** Adds to missing every null Image (or null in an Image[]) in the static fields of c (o null)
     *  or the fields of o, following the fields that hold other objects of the game. */
    private static void check(Class<?> c, Object o, Set<Object> seen, List<String> missing) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            // Only static fields are read when o is null, and only instance fields otherwise.
            // Synthetic fields are skipped.
            if (Modifier.isStatic(f.getModifiers()) != (o == null) || f.isSynthetic()) {
                continue;
            }
            Object v = get(c, o, f.getName());
            String name = c.getName() + "." + f.getName();
            if (f.getType() == Image.class || f.getType() == Image[].class) {
                // A null Image or Image[] is missing unless it is one of the RELEASED sheets. A
                // non-null array with a null element is always missing.
                if (v == null ? !RELEASED.contains(name) : v instanceof Image[] && Arrays.asList((Image[]) v).contains(null)) {
                    missing.add(name);
                }
            } else if (v != null && v.getClass().getName().indexOf('.') < 0 && !v.getClass().isArray() && seen.add(v)) {
                // Recurses only into objects whose class name has no dot, which excludes library
                // and array classes. The identity set stops cycles and repeat visits.
                check(v.getClass(), v, seen, missing);
            }
        }
    }

    private static Object get(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
