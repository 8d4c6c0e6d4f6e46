import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM through MicroEmulator's headless emulator (surefire
 * gives every test class its own JVM), stops its frame loop and lets the tests run the frames.
 */
final class Game {
    static final int FIVE = Canvas.KEY_NUM5, ONE = Canvas.KEY_NUM1, LEFT_SOFT = -6, RIGHT_SOFT = -7,
            UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static GameUtil canvas;

    /** Starts the game and waits for its loading to end on the menu. */
    static synchronized void start() throws InterruptedException {
        if (canvas != null) {
            return;
        }
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--propertiesjad", "src/main/manifest/MANIFEST.MF", "--appclassloader", "system",
                "MidletHost"});
        for (int i = 0; i < 600 && GameUtil.screen != GameUtil.MENU; i++) {
            Thread.sleep(50);
        }
        canvas = GameUtil.canvas;
        canvas.stop();
        Thread.sleep(3 * GameUtil.rewardStep);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.frame();
        }
    }

    /** A key pressed and released within one frame. */
    static void tap(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        canvas.frame();
    }

    static void hold(int key) {
        canvas.keyPressed(key);
    }

    static void release(int key) {
        canvas.keyReleased(key);
    }

    /** Starts stage s as the stage select does, and runs its dialog and intro panel into play. */
    static void play(int s) {
        BattleScreen.selectedStage = s;
        GameUtil.levelType = s / 10;
        BattleScreen.instance.tileMap.loadTileSet();
        BattleScreen.instance.startLevel();
        GameUtil.screen = GameUtil.BATTLE;
        if (BattleScreen.gamePhase == 5) {
            tap(LEFT_SOFT);
        }
        for (int i = 0; i < 200 && BattleScreen.gamePhase != 1; i++) {
            canvas.frame();
        }
    }

    /** Starts stage 2 with its enemies parked still at the top, off screen, so only a test's act. */
    static Hero playStill() {
        play(2);
        for (int i = 0; i < BattleScreen.actors.size(); i++) {
            Actor parked = (Actor) BattleScreen.actors.elementAt(i);
            parked.posX = 40 * i;
            parked.posY = 0;
            parked.timer = 0;
        }
        return BattleScreen.hero;
    }

    /** A still enemy of kind 0 (stage 2's middle spawn point) at x, y facing dir. */
    static Enemy enemyAt(int x, int y, int dir) {
        Enemy enemy = new Enemy(BattleScreen.instance.tileMap.spawnPoints[1]);
        enemy.posX = x;
        enemy.posY = y;
        enemy.direction = dir;
        enemy.timer = 0;
        BattleScreen.actors.addElement(enemy);
        return enemy;
    }

    /** Kills every enemy and the boss (through its forms) frame by frame until the stage clears. */
    static void clear() {
        for (int i = 0; i < 500 && BattleScreen.gamePhase != 3; i++) {
            for (Object o : BattleScreen.actors.toArray()) {
                Actor actor = (Actor) o;
                if (!actor.dead && actor.frame > 0) {
                    actor.setState(actor.frame);
                }
            }
            canvas.frame();
        }
    }
}
