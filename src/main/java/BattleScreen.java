/*
 * Runs one stage of the game, from its opening dialog to the summary or failure panel. startLevel
 * loads the stage map and fills the shared actor lists with enemies or a boss. paintScene is
 * called each frame and both draws and advances the state, choosing its work from the static
 * gamePhase: 5 plays the dialog, 0 plays the intro panel, 1 is live play with the HUD, 4 is the
 * upgrade menu, 3 is the clear summary, 2 is the failure panel and 6 hands over to SoundPlayer.
 * handleMenuInput steps the hero during play. Most lists and counters are static, so other classes
 * add bullets, overlays and actors through the static add methods.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the per-stage counters, the upgrade menu state and the dialog sequencer; the actor, bullet
 * and effect lists are shared statically.
 */
final public class BattleScreen {
    TileMap tileMap;
    static Hero hero;
    /**
     * Set in the constructor before the Hero is built, so code reached from Hero's constructor can
     * already find this screen through the static field.
     */
    static BattleScreen instance;

    private Banner banner;
    /**
     * -1 when no pickup effect is running; otherwise the kind taken from the last banner touched.
     * Kinds 0 and 4 act at once and reset it to -1, while the other kinds keep it set until the
     * HUD countdown in timeLeft reaches zero.
     */
    static byte bannerKind;

    private Image uiImage;
    private Image powerImage;
    private Image bloodImage;
    private Image bulletUiImage;
    private Image blood2Image;
    private Image bombImage;
    private Image update0Image;
    private Image update1Image;
    private Image updateImage;
    /**
     * Ten 118x11 crops of update.io, one per upgrade menu row; the menu clips each to 59 px and
     * shifts it so the selected row shows the left half and other rows show the right half.
     */
    private Image[] barFrames = new Image[10];
    private Image statusImage;
    private Image refillImage;
    private Image updateArrowImage;
    private Image updateSignImage;
    private Image ammoImage;
    private Image tipTopImage;
    static Image moneySignImage;
    private Image base0Image;
    private Image base1Image;
    private Image lineImage;
    private Image summaryImage;
    private Image dialogTitleImage;
    private Image leftSoftPanelImage;
    private Image timeSignImage;
    private Image bloodSignImage;
    private Image powerSignImage;
    private Image bloodBarImage;
    private Image namePanelImage;
    private static Image dialogBarImage;
    private Image fivePanelImage;
    private Image btImage;
    private Image leftSoftSjImage;
    private static Image rightPanelImage;

    private static Image sideSignImage;
    private Image smallSignImage;
    private static Image bloodRect0Image;
    private static Image bloodRect1Image;
    private static Image bloodRect2Image;
    private Image dundiImage;
    private Image bonusImage;
    private Image[] tankIcons;
    private Image[] crewImagesA;
    private Image[] crewImagesB;
    private Image[] crewImagesC;
    static Image[] tankSignHImages = new Image[4];
    static Image[] tankSignVImages = new Image[4];
    private Image energyImage;

    /**
     * Enemies built in advance for a normal stage, handed out in order by updateEnemies through
     * spawnIndex.
     */
    private static Enemy[] enemyPool;
    /**
     * Reward texts drawn for eight frames above killed actors, then removed in a second pass.
     */
    private static Vector floatingTexts = new Vector();
    /**
     * Every live enemy and, on boss stages, the BossStage; the stage clears when this list empties
     * under the conditions checked in paintScene.
     */
    static Vector actors = new Vector();
    private static Vector overlays = new Vector();
    private static Vector explosions = new Vector();
    /**
     * Boss projectiles; on finishing, each is replaced by a Trajectory aimed at the hero's centre.
     */
    static Vector bigBullets = new Vector();
    private static Vector trajectories = new Vector();
    /**
     * Fragments spawned when a MidBullet explodes; they fly outward each frame and are dropped
     * once off screen.
     */
    static Vector hotspots = new Vector();
    static Vector midBullets = new Vector();

    /**
     * Per-stage banner cap: maybeSpawnBanner stops once bannerCount reaches the entry minus one,
     * so with 5 at most 4 banners appear in a stage.
     */
    private static int[] enemyCounts = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
                                        5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};

    // number of enemies spawned in each stage
    private static int[] spawnTotals = {4, 6, 8, 4, 6, 8, 20, 20, 20, 0, 20, 14, 12, 14, 16, 18, 20, 20,
                                        20, 0, 20, 20, 14, 12, 14, 16, 18, 20, 20, 0, 20, 20, 20, 14, 12, 14,
                                        16, 18, 20, 0, 20, 20, 20, 20, 14, 12, 14, 16, 18, 0};

    /**
     * Index of the next enemy in enemyPool; also counts spawned enemies when checking for a stage
     * clear and for the remaining-enemy markers.
     */
    private int spawnIndex;
    /**
     * Banners created so far this stage, compared against enemyCounts.
     */
    private int bannerCount;

    static int selectedStage = 0;
    static int totalScore = 0;

    /**
     * An enemy taken from the pool, or created on a boss stage, that waits here until isOnScreen()
     * returns false, at which point it joins actors.
     */
    private Enemy currentEnemy;

    /**
     * Selects what paintScene does each frame; setScene can store the old value in previousPhase
     * before switching.
     */
    static byte gamePhase;
    static byte previousPhase;
    private byte selectState;

    BossStage bossStage;
    private int bossPhase;
    private boolean hasEnergy;

    /**
     * Tables for the casting animation drawn over the hero: animIndexes[animSet] lists entries of
     * spriteFrames, and spriteOffsets gives the per-frame placement passed to SpriteDraw.draw.
     */
    private short[][] animIndexes;
    private short[][] spriteFrames;
    private short[] spriteOffsets;
    /**
     * Starts from SoundPlayer.init(), is shown beside energyImage by drawHeartIcon, and drops by
     * one per upgrade bought in the menu.
     */
    public static int score;

    /**
     * One row per stage, one entry per dialog line of that stage: 0 puts the speaker on the left
     * with speakerNames[0], 1 on the right with speakerNames[1]. Each row has as many entries as
     * the matching row of dialogLines, which the dialog sequencer relies on when it indexes both
     * with dialogIndex.
     */
    private int[][] levelPatterns = {{0,1,0,1,0,0,1,0,1},
                                     {0,1,0,1,0,1,0,1,0,0,1},
                                     {1,0,1,0,1,0,1,0,1},
                                     {0,1,0,1,0,1,0},
                                     {0,1,0,1,0,0,1,0,1},
                                     {0,1,0,0,0,0,1},
                                     {1,0,1,0,1,0},
                                     {0,1,0,1,1,0,1},
                                     {0,1,0,1},
                                     {0,1}};

    /**
     * Raw dialog text, one row per stage; initDialog wraps each entry to 220 px into dialogWrapped
     * before display.
     */
    private String[][] dialogLines = {
      {"Крис, наше первое задание  при подготовки Сюй Ли.\n",
       "Сюй Ли Ган? ",
       "Да, нажмите кнопку \"5\" ключ Сюй Ли ... ...",
       "Поняла на 100%" + " Слот ожидания Сюй Ли и освободить его?",
       "Да! ",
       "Зажмите кнопку 5 на некоторое время и отпустите, танк стрельнет супер бластером!",
       "Баррель не сжигать его перегрева?",
       "А? ",
       "Окей ," + "но если я умру, идите в бар ......"},
      {"Пусть танки могут быть загружены системы заместителя оружия.",
       "На левой стороне платформы не загружается а?",
       "Да, нагрузка на то, нажмите клавишу \"1\"" + " ключ может быть использован.",
       "Какие виды оружия имеют мощь?",
       "Многие формы, конкретная информация может помочь в режиме меню.",
       "Итак, что же самое мощное?",
       "Каждый из друзей полезность ~ первой попытке ПРО, использовать можно компенсировать" + " за счет атаки.",
       "Не вопрос, я хочу мощный ... ...\n",
       "Обновление системы с правой софт-клавиша может быть оснащен оружия и других видов порока, чтобы изменить время прийти вверх.",
       "Иди! ",
       "Знайте ~ ~ ~ Колин ~ ~ ~ Эти танки будут уничтожены, и это не шутка!"},
      {"Колин, что вызвало некоторые танки Почему?",
       "Так, что мы знаем? ",
       "А? ",
       "Да, после того" + " как они уничтожили стимул к появлению различного реквизита.",
       "Так что, кажется, ... ах ... предметы на реквизит вступило в силу в то же время.",
       "Да! ",
       "Однако то, что реквизиты используются для?",
       "Ух, уровень, мне не всё ясно ... ты ...",
       "А?"},
      {"Знакомство с основными операциями после разработки тактики против характеристики противника является выxодом для победы!!!\n",
       "А? ",
       "Вы только что встречались с видом игры который является очень стойким.",
       "Сказав, что с правой софт-ключом к укреплению бак системы после обновления не сделали очень простой эффект?",
       "Ах! ",
       "Правая клавиша, используется как магазин. Всё очень просто. Игра взломана, и все СМС БЕСПЛАТНЫ!!!\n",
       "Таким образом, вы попробуйте это враг, не так ли? "},
      {"Нам приходится сталкиваться с таким родом метаморфоз врага!",
       "В самом деле, я должна решать это?",
       "Когда вы стоите перед или рядом с этим врагом, танки-камикадзе будут на вас бросаться!",
       "И это все? ",
       "Xм, затем идет ключ! ",
       "Так, безусловно, со стороны перерыва!",
       "И т. д. Поэтому, если два столкновения с противником?",
       "Может быть, это будет соответствовать ... ...",
       "Ну ... ... не шутите?"},
      {"Другой вид трудно иметь дело с врагом ... ...",
       "Трудно с этим бороться?",
       "Вы знаете, на первый взгляд......",
       "Ах, особенно, когда Есть много слов ... ...",
       "Действительно головная боль ... ты ...",
       "Хотя это редкость для врага ... ...",
       "Колин! "},
      {"Тестирование основанием для глубокого странно, как есть враг?",
       "Глубокие? ",
       "Какие доспехи ах, обычных артиллерийских орудий, и Сюй Ли использует персонал не может ... ...",
       "А? ",
       "Я стараюсь, заманить противника близко к большому танку и маленький врежется в этот большой танк!",
       "... ... Топливозаправочный."},
      {"Убейте его! ",
       "Ха-ха! ",
       "Может, мы просто разбила свою раковину Почему?",
       "Да ... ... но это, сложно для Сюй Ли Ган!",
       "Это очень медленный запуск голубой оболочки, просто не могут быть устранены.\n",
       "Ах, снаряд розрывается на мелкие фиолетовые пули!",
       "Может теперь удалить эти снаряды."},
      {"Убей его!",
       "Это орган, так!",
       "Ага ... ... и это хорошие доспехи, способные иметь дело с обычными артиллерийским снарядом.",
       "Надеюсь, что это не будет так трудно как мы думаем..."},
      {"Этот парень действительно мощный!",
       "Да, но, к счастью, мы знаем его слабости."}
    };
    /**
     * Row of levelPatterns for the current stage, set by initDialog.
     */
    private int[] dialogPattern;
    /**
     * Each dialog entry already split into display lines by GameUtil.wrapText.
     */
    private String[][] dialogWrapped;

    /**
     * Vertical offsets for the bouncing softkey arrows; the dialog code sweeps an index back and
     * forth over this table.
     */
    static int[] bounceOffsets = {0,1,2,3,2,1};
    /**
     * Height of each of the 20 black strips drawn by the fade routines, from 0 (no cover) to 16
     * (the strips, 16 px apart, cover the full 320-px screen).
     */
    private int fadeStep;
    /**
     * True once a fade-in has fully covered the screen; updateFadeOut does nothing but report done
     * until this is set.
     */
    boolean faded;
    /**
     * Top-left of a 15x15 marker in map coordinates, set by setAimPoint and drawn while aimSet is
     * true.
     */
    int aimX;
    int aimY;
    int aimW = 15;
    int aimH = 15;
    boolean aimSet;
    /**
     * Alternates 0 and 1 each frame, picking one of two 15-px frames of bombImage for the marker.
     */
    private int aimFrame;
    /**
     * Frame position inside the current casting sequence animIndexes[animSet].
     */
    private int spare;
    int animSet;

    private Image[] activeCrew;
    /**
     * Reset to -34 by setSceneState; drawTankRow draws at crewBaseY instead.
     */
    private int[] crewY = new int[4];
    /**
     * Four crew images 34 px apart, drawn at y 142 inside the 60-px band of the intro panel.
     */
    private int[] crewX = {52, 86, 120, 154};
    private int crewBaseY = 142;

    /**
     * Values for the four summary rows: kill points, kill count, remaining health and elapsed
     * ticks (shown as a clock).
     */
    private int[] summaryValues = new int[4];
    private int summaryCount;
    private int killPoints;
    private int killCount;
    private int timeBonus;
    private boolean summaryDone;
    private boolean summaryVisible;
    /**
     * Hundreds still to be counted into totalScore on the summary; each step adds 100.
     */
    private int scoreSteps;
    /**
     * Frame counter shared by the intro panel hold (20 frames) and the summary reveal (up to 25).
     */
    private int phaseTimer;
    /**
     * Intro panel progress: 0 closing, 1 holding, 2 opening, 3 fading, 4 finished.
     */
    private int introPhase;
    /**
     * Distance from the top to the panel band's upper edge; 160 means a zero-height band, 130 the
     * fully closed 60-px band.
     */
    private int panelY = 0;
    /**
     * -1 until the first HUD frame, which pins the HUD image to the bottom-left corner.
     */
    private int hudX = -1;
    private int hudY = -1;
    private int barX;
    private int barY;

    /**
     * While true, the HUD draws a second, lagging health bar from timerValue that drains toward
     * the real health.
     */
    private static boolean bulletTimerOn;
    private static int timerValue;

    private int minutes;
    private int seconds;

    /**
     * Play frames counted by the HUD; read as tenths of a second, so 725 shows 1:12.
     */
    private int elapsedTicks = 0;
    /**
     * Remaining time of the active banner effect, in tenths: setTimeLeft(20) stores 200, and the
     * HUD subtracts 1 per play frame.
     */
    private long timeLeft;
    private int secondsLeft;
    private int tenths;

    private int menuIndex;
    private int itemCount;
    /**
     * Cleared when the upgrade menu opens.
     */
    private int[] upgradeLevels = new int[10];
    private int leftValue;
    private int rightValue;
    /**
     * Rise offsets for a floating reward text, one per frame; the text finishes after the eighth.
     */
    static int[] sparkOffsets = {3, 2, 1, 0, 1, 0, 1, 0};

    /**
     * Fragment counts when a MidBullet explodes: kind 0 uses spreadA (8 pieces, 45 apart), other
     * kinds spreadB (6 pieces, 60 apart).
     */
    private static int spreadA = 8;
    private static int spreadB = 6;
    /**
     * Frames-by-distance limits for the portrait slide: slideTimer grows by slideStep (21), so the
     * left portrait needs 6 frames to pass 123 and the right one 5 frames to pass 87.
     */
    private int waitA = 123;
    private int waitB = 87;
    private int bounceDir = 1;
    /**
     * The dialog bar and title slide in over this many pixels, 21 at a time, taking 5 frames to
     * reach 91.
     */
    private int slideDistance = 91;
    private int slideStep = 21;
    /**
     * Height of the text area above dialogBarImage; the number of text lines per page is this
     * divided by the font height.
     */
    private int dialogHeight = 60;
    private int portraitY = 52;
    private int slideTimer;
    private int bounceIndex;
    private int dialogIndex;
    private int dialogState;
    private int linesPerPage;
    private DialogBox dialog;
    private String[] speakerNames = {"Колин", "Крис"};


/**
 * Builds the map, the hero and the boss holder, and loads the dundi animation tables used when the
 * hero casts. The static instance is assigned first because the Hero and ArmsSign constructors
 * receive this screen.
 */
public BattleScreen() {
        instance = this;
        tileMap = new TileMap();
        hero = new Hero(this, tileMap);
        new ArmsSign(this, hero);
        bossStage = new BossStage();
        animIndexes = SpriteDraw.loadTable("/dundi.mdat");
        spriteFrames = SpriteDraw.loadTable("/dundi.fdat");
        spriteOffsets = SpriteDraw.loadShorts("/dundi.pdat");
        score = SoundPlayer.init();
    }

    /**
     * Resets one stage and picks its start phase; the caller sets selectedStage first. Counters,
     * banner state and effect lists are cleared before the map loads, so no actor or banner from
     * the last stage survives. After this call, paintScene shows the dialog if the stage has one,
     * else the intro panel.
     */
    public final void startLevel() {
        spawnIndex = 0;
        bannerCount = 0;
        killCount = 0;
        killPoints = 0;
        timeBonus = 0;
        bannerKind = -1;
        banner = null;
        aimSet = false;
        explosions.removeAllElements();
        overlays.removeAllElements();
        actors.removeAllElements();
        // The map is read from a resource named by the stage number, e.g. stage 12 loads
        // "/12.bin"; the hero is then placed at the player position it defines.
        tileMap.loadLevel("/" + selectedStage + ".bin");
        hero.placeAt(tileMap.getPlayerPosition(), 0);
        Hero.refreshUpgrades();
        hero.shots.removeAllElements();
        elapsedTicks = 0;
        // Past stage 34 showIntro is forced off; earlier stages take it from
        // SoundPlayer.isEnabled(4).
        if (selectedStage > 34) {
            GameUtil.showIntro = false;
        } else {
            GameUtil.showIntro = SoundPlayer.isEnabled(4);
        }
        // Normal stages fill actors from a prebuilt pool. Boss stages clear the projectile lists,
        // start the boss at the horizontal centre of the map (tileWidth * mapWidth / 2) and y 15,
        // and add it to actors last.
        if (!isBattleLevel()) {
            spawnEnemies();
        } else {
            clearBattleLists();
            // Maps each battle stage to the boss phase it starts in and whether it carries the
            // energy flag.
            switch (selectedStage) {
            case 6:
                bossPhase = 0;
                hasEnergy = false;
                break;
            case 7:
                bossPhase = 1;
                hasEnergy = false;
                break;
            case 8:
                bossPhase = 2;
                hasEnergy = false;
                break;
            case 9:
                bossPhase = 0;
                hasEnergy = true;
                break;
            case 19:
                bossPhase = 2;
                hasEnergy = false;
                break;
            case 29:
                bossPhase = 1;
                hasEnergy = false;
                break;
            case 39:
            case 49:
                bossPhase = 0;
                hasEnergy = true;
                break;
            }
            bossStage.start(bossPhase, hero, TileMap.tileWidth
                    * TileMap.mapWidth / 2, 15, hasEnergy);
            // A boss starting in phase 0 also gets one enemy per spawn point plus a waiting
            // currentEnemy, which paintScene keeps replacing while that phase lasts.
            if (bossPhase == 0) {
                spawnInitialEnemies();
            }
            actors.addElement(bossStage);
        }
        phaseTimer = 0;
        introPhase = 0;
        panelY = 160;
        // Stages below GameUtil.stageCount open with the dialog (phase 5), which indexes
        // levelPatterns and dialogLines by selectedStage; later stages go straight to the intro
        // panel (phase 0).
        if (selectedStage < GameUtil.stageCount) {
            initDialog();
            gamePhase = 5;
        } else
            gamePhase = 0;
        // Selects the crew images shown on the opening panel.
        setSceneState((byte)0);
        GameUtil.initPanels();
    }

    /**
     * Switches gamePhase; with savePrev the old phase is kept in previousPhase so the screen that
     * takes over can return to it.
     */
    public static void setScene(byte newState, boolean savePrev) {
        if (savePrev)
            previousPhase = gamePhase;
        gamePhase = newState;
    }

    /**
     * Clears the boss projectile and fragment lists, so no shot outlives a cleared stage or a new
     * boss fight.
     */
    private static void clearBattleLists() {
        bigBullets.removeAllElements();
        trajectories.removeAllElements();
        hotspots.removeAllElements();
        midBullets.removeAllElements();
    }

    /**
     * The hero's centre in map coordinates, e.g. posX 100 and width 24 give 112.
     */
    public static int centerX() {
        return hero.posX + hero.width / 2;
    }

    public static int centerY() {
        return hero.posY + hero.height / 2;
    }

    /**
     * May attach a banner to an enemy as it spawns. Nothing happens on stage 0, while a banner
     * exists, while an effect is running (bannerKind not -1), once the stage cap is reached, or
     * when the GameUtil.chance(50) roll fails.
     */
    private void maybeSpawnBanner(Enemy enemy) {
        if (selectedStage == 0)
            return;
        if (banner != null
                || bannerKind != -1
                || bannerCount >= enemyCounts[selectedStage] - 1
                || !GameUtil.chance(50))
            return;
        byte type;
        // A random type from randomInt(0, 6); type 3 needs TileMap.playerState, so without it the
        // banner becomes type 2.
        if ((type = (byte) GameUtil.randomInt(0, 6)) == 3
                && TileMap.playerState == null)
            type = 2;
        banner = new Banner(enemy, type);
        bannerCount++;
    }

    /**
     * Feeds the pool into play one enemy at a time. A new enemy is taken only while the stage
     * total is not reached and actors holds fewer entries than there are spawn points. It joins
     * actors as soon as isOnScreen() is false; otherwise it waits in currentEnemy and is retried
     * on later calls, blocking the rest of the pool.
     */
    public final void updateEnemies() {
        if (currentEnemy == null) {
            if (spawnIndex < spawnTotals[selectedStage]
                    && actors.size() < tileMap.spawnPoints.length) {
                currentEnemy = enemyPool[spawnIndex];
                maybeSpawnBanner(currentEnemy);
                spawnIndex++;
                if (!currentEnemy.isOnScreen()) {
                    actors.addElement(currentEnemy);
                    currentEnemy = null;
                    return;
                }
            }
        } else if (!currentEnemy.isOnScreen()) {
            actors.addElement(currentEnemy);
            currentEnemy = null;
        }
    }

    /**
     * Builds the whole pool for a normal stage and places the first wave. Spawn points are reused
     * in turn: with 6 enemies and 4 points the enemies use points 0,1,2,3,0,1.
     */
    private void spawnEnemies() {
        currentEnemy = null;
        enemyPool = null;
        enemyPool = new Enemy[spawnTotals[selectedStage]];
        for (int i = 0; i < enemyPool.length; i++)
            enemyPool[i] = new Enemy(
                    tileMap.spawnPoints[i % tileMap.spawnPoints.length]);
        // The first wave adds one enemy per spawn point and may attach a banner to each; it stops
        // early if the stage total is smaller than the number of points.
        for (int i = 0; i < tileMap.spawnPoints.length; i++) {
            maybeSpawnBanner(enemyPool[spawnIndex]);
            Enemy enemy = enemyPool[spawnIndex];
            actors.addElement(enemy);
            spawnIndex++;
            if (spawnIndex == spawnTotals[selectedStage])
                return;
        }
    }

    /**
     * Boss phase 0 setup: one enemy per spawn point goes straight into actors, and one more waits
     * at a random spawn point for paintScene to release.
     */
    private void spawnInitialEnemies() {
        for (int i = 0; i < tileMap.spawnPoints.length; i++) {
            Enemy enemy = new Enemy(tileMap.spawnPoints[i]);
            actors.addElement(enemy);
        }
        currentEnemy = new Enemy(
                tileMap.spawnPoints[GameUtil.randomInt(0,
                        tileMap.spawnPoints.length - 1)]);
    }

    public static void addActor(Actor actor) {
        actors.addElement(actor);
    }

    /**
     * These eight stage numbers are the boss stages; startLevel and paintScene branch on this to
     * use the boss path instead of the enemy pool.
     */
    public static boolean isBattleLevel() {
        if (selectedStage == 6 || selectedStage == 7
                || selectedStage == 8 || selectedStage == 9
                || selectedStage == 19 || selectedStage == 29
                || selectedStage == 39 || selectedStage == 49)
            return true;
        else
            return false;
    }

    /**
     * Covers the screen with 20 black strips 16 px apart, each one pixel taller per call. It
     * returns true, and sets faded, only on the call that finds fadeStep already at 16, so from 0
     * it takes 17 calls.
     */
    private boolean updateFadeIn(Graphics graphics) {
        GameUtil.resetClip(graphics);
        graphics.setColor(0);
        for (int i = 0; i < 20; i++)
            graphics.fillRect(0, i << 4, 240, fadeStep);
        if (fadeStep == 16) {
            faded = true;
            return true;
        } else if (fadeStep < 16) {
            fadeStep++;
            if (fadeStep > 16)
                fadeStep = 16;
        }
        return false;
    }

    /**
     * Shrinks the strips by one pixel per call; returns true at once when no fade-in happened,
     * otherwise only once fadeStep is back at 0, when faded is cleared again.
     */
    public final boolean updateFadeOut(Graphics graphics) {
        if (!faded)
            return true;
        GameUtil.resetClip(graphics);
        graphics.setColor(0);
        for (int i = 0; i < 20; i++)
            graphics.fillRect(0, i << 4, 240, fadeStep);
        if (fadeStep == 0) {
            faded = false;
            return true;
        } else if (fadeStep > 0) {
            fadeStep--;
            if (fadeStep < 0)
                fadeStep = 0;
        }
        return false;
    }

    public static void addOverlay(Overlay overlay) {
        overlays.addElement(overlay);
    }

    /**
     * Loads every image and table the screen draws, reporting load steps 65 to 126 to GameUtil as
     * it goes. It must run before the first paintScene, which uses these fields unchecked.
     */
    public final void loadImages() {
        uiImage = GameUtil.loadImage("/gameUi.io");
        GameUtil.setLoadStep(65);
        powerImage = GameUtil.loadImage("/power.io");
        GameUtil.setLoadStep(66);
        bloodImage = GameUtil.loadImage("/blood.io");
        GameUtil.setLoadStep(67);
        blood2Image = GameUtil.loadImage("/blood2.io");
        GameUtil.setLoadStep(68);
        bulletUiImage = GameUtil.loadImage("/bulletUi.io");
        GameUtil.setLoadStep(69);

        GameUtil.loadImage("/loss.io");

        GameUtil.setLoadStep(70);
        GameUtil.loadImage("/win.io");
        GameUtil.setLoadStep(71);
        bombImage = GameUtil.loadImage("/bomb.io");
        GameUtil.setLoadStep(72);
        base0Image = GameUtil.loadImage("/base0.io");
        GameUtil.setLoadStep(73);
        base1Image = GameUtil.loadImage("/base1.io");
        GameUtil.setLoadStep(74);
        summaryImage = GameUtil.loadImage("/xjt.io");
        GameUtil.setLoadStep(75);
        lineImage = GameUtil.loadImage("/line.io");
        GameUtil.setLoadStep(76);
        update0Image = GameUtil.loadImage("/update0.io");
        GameUtil.setLoadStep(77);
        update1Image = GameUtil.loadImage("/update1.io");
        GameUtil.setLoadStep(78);
        updateImage = GameUtil.loadImage("/update.io");
        GameUtil.setLoadStep(79);
        // Cuts the ten 118x11 menu bar frames out of update.io; updateImage is cleared later in
        // this method, after the crops are taken.
        for (int i = 0; i < barFrames.length; i++)
            barFrames[i] = GameUtil.cropFrame(updateImage, 118, 11, i);

        statusImage = GameUtil.loadImage("/zhuangbeizhuangtai.io");
        refillImage = GameUtil.loadImage("/huafei.io");
        GameUtil.setLoadStep(80);
        updateSignImage = GameUtil.loadImage("/updateSign.io");
        GameUtil.setLoadStep(81);
        ammoImage = GameUtil.ammoSource;
        GameUtil.setLoadStep(82);

        GameUtil.setLoadStep(83);
        updateArrowImage = GameUtil.loadImage("/updateJT.io");
        GameUtil.setLoadStep(84);

        GameUtil.loadImage("/updateMoney.io");
        GameUtil.setLoadStep(85);
        tipTopImage = GameUtil.loadImage("/tipTop.io");
        GameUtil.setLoadStep(86);
        GameUtil.loadImage("/totalMoney.io");
        GameUtil.setLoadStep(87);
        moneySignImage = GameUtil.loadImage("/moneySign.io");
        GameUtil.setLoadStep(88);
        timeSignImage = GameUtil.loadImage("/timeSign.io");
        GameUtil.setLoadStep(89);
        GameUtil.loadImage("/updateAsk.io");

        GameUtil.setLoadStep(90);
        GameUtil.setLoadStep(91);
        bloodSignImage = GameUtil.loadImage("/bloodSign.io");
        GameUtil.setLoadStep(92);
        powerSignImage = GameUtil.loadImage("/powerSign.io");
        GameUtil.setLoadStep(93);
        bloodBarImage = GameUtil.loadImage("/bloodBar.io");
        GameUtil.setLoadStep(94);
        GameUtil.loadImage("/moneyLack.io");
        GameUtil.setLoadStep(95);
        GameUtil.setLoadStep(96);
        dialogTitleImage = GameUtil.loadImage("/dialogTitle.io");
        GameUtil.setLoadStep(97);
        dialogBarImage = GameUtil.loadImage("/dialogBar.io");
        GameUtil.setLoadStep(98);
        namePanelImage = GameUtil.loadImage("/namePanel.io");
        GameUtil.setLoadStep(99);
        rightPanelImage = GameUtil.panelSource;
        GameUtil.setLoadStep(100);
        fivePanelImage = GameUtil.loadImage("/fivePanel.io");
        GameUtil.setLoadStep(101);
        leftSoftPanelImage = GameUtil.loadImage("/leftSoftPanel.io");
        GameUtil.setLoadStep(102);
        btImage = GameUtil.loadImage("/bt.io");
        GameUtil.setLoadStep(103);
        leftSoftSjImage = GameUtil.loadImage("/leftSoftSJ.io");
        GameUtil.setLoadStep(104);
        GameUtil.loadImage("/fiveSJ.io");
        GameUtil.setLoadStep(105);
        sideSignImage = GameUtil.sideSource;
        GameUtil.setLoadStep(106);
        smallSignImage = GameUtil.loadImage("/smallSign.io");
        GameUtil.setLoadStep(107);
        GameUtil.setLoadStep(108);
        tankIcons = new Image[] {GameUtil.loadImage("/t0.io"),
                GameUtil.loadImage("/t1.io"),
                GameUtil.loadImage("/t2.io"),
                GameUtil.loadImage("/t3.io")};
        GameUtil.setLoadStep(109);
        bonusImage = GameUtil.loadImage("/t4.io");
        GameUtil.setLoadStep(110);
        crewImagesA = new Image[] {GameUtil.loadImage("/ren.io"),
                GameUtil.loadImage("/wu.io"),
                GameUtil.loadImage("/kai.io"),
                GameUtil.loadImage("/shi.io")};
        GameUtil.setLoadStep(111);
        crewImagesB = new Image[] {GameUtil.loadImage("/ren.io"),
                GameUtil.loadImage("/wu.io"),
                GameUtil.loadImage("/wan.io"),
                GameUtil.loadImage("/cheng.io")};
        GameUtil.setLoadStep(112);
        crewImagesC = new Image[] {GameUtil.loadImage("/ren1.io"),
                GameUtil.loadImage("/wu1.io"),
                GameUtil.loadImage("/shi1.io"),
                GameUtil.loadImage("/bai1.io")};
        GameUtil.setLoadStep(113);
        bloodRect0Image = GameUtil.loadImage("/bloodRect0.io");
        GameUtil.setLoadStep(114);
        bloodRect1Image = GameUtil.loadImage("/bloodRect1.io");
        GameUtil.setLoadStep(115);
        bloodRect2Image = GameUtil.loadImage("/bloodRect2.io");
        GameUtil.setLoadStep(116);
        dundiImage = GameUtil.loadImage("/dundi.io");
        GameUtil.setLoadStep(117);
        for (int i = 0; i < tankSignHImages.length; i++)
            tankSignHImages[i] = GameUtil.loadImage("/tankSignH_"
                    + i + ".io");
        GameUtil.setLoadStep(118);
        for (int i = 0; i < tankSignVImages.length; i++)
            tankSignVImages[i] = GameUtil.loadImage("/tankSignV_"
                    + i + ".io");
        GameUtil.setLoadStep(119);

        updateImage = null;
        bossStage.loadResources();
        energyImage = GameUtil.loadImage("/nengyuanbao.io");
        GameUtil.setLoadStep(120);
        tileMap.loadSprites();
        GameUtil.setLoadStep(121);
        hero.loadSprites();
        GameUtil.setLoadStep(122);
        Enemy.loadImages();
        GameUtil.setLoadStep(123);
        Pickup.loadAssets();
        GameUtil.setLoadStep(124);
        Bullet.loadAssets();
        GameUtil.setLoadStep(125);
        // AnimationPlayer's frames are built from the sheet and tables; the sheet reference is
        // then cleared and System.gc() requested, since only the built frames are used afterward.
        AnimationPlayer.sheetImage = GameUtil
                .loadImage("/specific.io");
        AnimationPlayer.animSequences = SpriteDraw
                .loadTable("/specific.mdat");
        AnimationPlayer.frameTable = SpriteDraw
                .loadTable("/specific.fdat");
        AnimationPlayer.offsets = SpriteDraw
                .loadShorts("/specific.pdat");
        AnimationPlayer.frames = SpriteDraw.buildFrames(
                AnimationPlayer.sheetImage, AnimationPlayer.offsets);
        AnimationPlayer.sheetImage = null;
        System.gc();
        GameUtil.setLoadStep(126);
        Overlay.loadImages();
        System.gc();
    }

    /**
     * Centres the 15x15 marker on the given map point, e.g. (100, 60) gives a top-left of (93,
     * 53), and turns the marker on.
     */
    public final void setAimPoint(int x, int y) {
        aimX = x - aimW / 2;
        aimY = y - aimH / 2;
        aimSet = true;
    }

    /**
     * Fills a full-width 60-px band at y with the panel colour; the caller's clip limits what
     * shows.
     */
    private static void fillPanel(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(4953261);
        graphics.fillRect(0, y, 240, 60);
    }

    /**
     * Chooses the crew images for the panel: 0 for the stage start, 1 for a clear, 2 for a
     * failure; other values keep the current set.
     */
    void setSceneState(int state) {
        if (state == 0)
            activeCrew = crewImagesA;
        else if (state == 1)
            activeCrew = crewImagesB;
        else if (state == 2)
            activeCrew = crewImagesC;
        for (int i = 0; i < crewY.length; i++)
            crewY[i] = -34;
    }

    /**
     * Draws the active crew images across the panel band at the fixed crewX positions.
     */
    private void drawTankRow(Graphics graphics) {
        for (int i = 0; i < activeCrew.length; i++)
            graphics.drawImage(activeCrew[i], crewX[i], crewBaseY, 0);
    }

    /**
     * Enters the clear summary (phase 3) and freezes the stage results. The bars start off screen:
     * fadeX one image-width to the left, fadeY at 308, and both slide into place in
     * drawStagePanel.
     */
    private void onStageClear() {
        summaryCount = 0;
        phaseTimer = 0;
        introPhase = 0;
        panelY = 160;
        summaryDone = false;
        summaryVisible = false;
        GameUtil.fadeX = -GameUtil.redBarImage.getWidth();
        GameUtil.fadeY = 308;
        gamePhase = 3;
        // Time bonus in steps of 10 from a 300-tick par, e.g. 123 ticks gives (300 - 123) / 10 *
        // 10 = 170; above 300 ticks it turns negative, e.g. 340 gives -40.
        timeBonus = (300 - elapsedTicks) / 10 * 10;
        summaryValues[0] = killPoints;
        summaryValues[1] = killCount;
        summaryValues[2] = hero.health;
        summaryValues[3] = elapsedTicks;
        // each step of the bonus count-up adds 100 to the total score
        scoreSteps = (summaryValues[0] + (summaryValues[1] * 200)
                + summaryValues[2] + timeBonus)
                / 100;
        setSceneState((byte)1);
    }

    /**
     * Enters the failure panel (phase 2) with the third crew set; paintScene then runs the intro
     * panel followed by GameUtil.tickPanel.
     */
    public final void onStageFail() {
        phaseTimer = 0;
        introPhase = 0;
        panelY = 160;
        gamePhase = 2;
        setSceneState((byte)2);
    }

    /**
     * Animates the panel band: it closes from 160 to 130 in steps of 10, holds for 20 frames,
     * opens back to 160, then runs a fade-in. Each step returns right after changing introPhase,
     * so the next step begins on the following frame.
     */
    private void drawIntroPanel(Graphics graphics) {
        if (introPhase != 3) {
            graphics.drawImage(lineImage, 0, panelY, 36);
            graphics.drawImage(lineImage, 0, 320 - panelY,
                    0);
            // The clip spans panelY to 320 - panelY, e.g. 130 gives a 60-px band from 130 to 190
            // and 160 gives nothing.
            graphics.setClip(0, panelY, 240, 320
                    - (panelY << 1));
            fillPanel(graphics, 0, panelY, 240, 60);
            drawTankRow(graphics);
            GameUtil.resetClip(graphics);
        }
        if (introPhase == 0) {
            panelY -= 10;
            if (panelY < 130) {
                panelY = 130;
                introPhase = 1;
                return;
            }
        } else if (introPhase == 1) {
            phaseTimer++;
            if (phaseTimer >= 20) {
                phaseTimer = 0;
                introPhase = 2;
                return;
            }
        } else if (introPhase == 2) {
            panelY += 10;
            if (panelY > 160) {
                panelY = 160;
                introPhase = 3;
                return;
            }
        } else if (introPhase == 3 && updateFadeIn(graphics)) {
            introPhase = 4;
        }
    }

    /**
     * Drives the clear summary once the intro panel has finished and the fade-out is done. It
     * slides the bars in, reveals the four result rows one by one, counts the bonus into
     * totalScore, then leaves when GameUtil reports the panel finished.
     */
    private void drawStagePanel(Graphics graphics) {
        if (gamePhase != 3)
            return;
        if (introPhase < 4) {
            drawIntroPanel(graphics);
            return;
        }
        GameUtil.drawScreenBase(graphics, null);
        if (!updateFadeOut(graphics))
            return;
        // On leaving, remaining bonus steps are credited first. At the stage whose number modulo
        // 10 equals stageCount - 1, progress is saved and control goes to the level select, or to
        // onGameWon on the last stage; otherwise selectedStage moves on.
        if (GameUtil.panelFinished()) {
            for (int i = 0; i < scoreSteps; i++)
                totalScore += 100;
            if (selectedStage % 10 == GameUtil.stageCount - 1) {
                GameUtil.setStageFlag(true);
                GameUtil.setStage(selectedStage % 10);
                GameUtil.clearSelection();
                GameUtil.panelIndex = 0;
                if (GameUtil.isLastStage()) {
                    GameUtil.onGameWon();
                    return;
                }
                GameUtil.showLevelSelect();
                return;
            }
            if (selectedStage % 10 < GameUtil.stageCount - 1) {
                selectedStage++;
            }
            // If the next stage is past what is unlocked, GameUtil's stage is updated and the
            // selection cleared before tickPanel.
            if (selectedStage % 10 > GameUtil.unlockedStages()) {
                GameUtil.setStage(selectedStage % GameUtil.stageCount);
                GameUtil.clearSelection();
            }
            GameUtil.panelIndex = 0;
            GameUtil.tickPanel();
            return;
        }
        // Pressing fire skips the reveal: all four rows appear, the timer jumps to 25, the
        // remaining bonus is added at once and scoreSteps is zeroed.
        if (!summaryDone && GameUtil.isFirePressed()) {
            summaryCount = 4;
            summaryDone = true;
            summaryVisible = true;
            GameUtil.fadeX = 9;
            GameUtil.fadeY = 240;
            phaseTimer = 25;
            for (int i = 0; i < scoreSteps; i++)
                totalScore += 100;
            scoreSteps = 0;
            GameUtil.initPanels();
        }
        // Slides the bars into place, 20 px per frame: fadeY goes 308, 288, 268, 248, then clamps
        // to 240; the rows are shown only after both bars have arrived.
        if (!summaryVisible) {
            if ((GameUtil.fadeX += 20) > 9)
                GameUtil.fadeX = 9;
            if ((GameUtil.fadeY -= 20) < 240)
                GameUtil.fadeY = 240;
            if (GameUtil.fadeX == 9 && GameUtil.fadeY == 240)
                summaryVisible = true;
        }
        GameUtil.drawBar(graphics, GameUtil.redBarImage, GameUtil.fadeX, 16,
                8192);
        GameUtil.drawHpBar(graphics, GameUtil.fadeX, 16);
        GameUtil.drawSlide(graphics, GameUtil.fadeY);
        if (!summaryVisible)
            return;
        GameUtil.fillGradient(graphics, 99, 35, 128, 234, 2117243, 4815243);
        graphics.drawImage(summaryImage, 84, 69, 0);
        // Only the first summaryCount rows are drawn; row 3 shows elapsedTicks as minutes and
        // seconds, e.g. 725 ticks is 1:12.
        for (int i = 0; i < summaryCount; i++)
            graphics.drawImage(tankIcons[i], 163, 45 + i * 42, 17);
        for (int i = 0; i < summaryCount; i++) {
            if (i == 3) {
                int y = 71 + i * 42;
                Graphics canvas = graphics;
                BattleScreen battle = this;
                GameUtil.resetClip(canvas);
                battle.seconds = battle.elapsedTicks / 10 % 60;
                battle.minutes = battle.elapsedTicks / 10 / 60;
                GameUtil.drawClock(canvas, 160, y, battle.minutes,
                        battle.seconds);
            } else {
                GameUtil.drawValue(graphics, 160, 71 + i * 42,
                        summaryValues[i]);
            }
        }
        // The timer stops at 25; rows appear at frames 5, 10, 15 and 20, and the bonus line at 25.
        if (phaseTimer != 25)
            phaseTimer++;
        if (phaseTimer == 5) {
            summaryCount = 1;
        } else if (phaseTimer == 10) {
            summaryCount = 2;
        } else if (phaseTimer == 15) {
            summaryCount = 3;
        } else if (phaseTimer == 20) {
            summaryCount = 4;
            return;
        }
        if (phaseTimer != 25)
            return;
        graphics.drawImage(bonusImage, 163, 213, 17);
        GameUtil.drawScore(graphics, 181, 239, totalScore);
        // Counts the bonus up by 100 per frame until scoreSteps is used up, then marks the summary
        // done.
        if (!summaryDone) {
            if (scoreSteps > 0) {
                scoreSteps--;
                totalScore += 100;
            }
            if (scoreSteps == 0)
                summaryDone = true;
        }
    }

    /**
     * Starts the lagging health bar from the hero's current health; the HUD then drains it toward
     * the real value.
     */
    public static void armBulletTimer() {
        bulletTimerOn = true;
        timerValue = hero.health;
    }

    /**
     * Advances every isOnScreen Enemy to its delay. Actors that are not Enemy instances, such as
     * the boss, fail the cast and the empty catch skips them.
     */
    public static void removeEnemies() {
        for (int i = 0; i < actors.size(); i++) {
            try {
                Enemy enemy;
                if ((enemy = (Enemy) actors.elementAt(i)).isOnScreen())
                    enemy.setState(enemy.delay);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores seconds as tenths, e.g. 20 becomes 200, matching the one-per-frame countdown in the
     * HUD.
     */
    public final void setTimeLeft(int t) {
        timeLeft = t * 10;
    }

    /**
     * Draws and updates one frame for the current gamePhase. Phases 6, 4 and 5 are handled in
     * their own blocks and return. All other phases draw the play field, advance its lists, run
     * the HUD during phase 1, the intro panel during phase 0, and the summary or failure panel.
     */
    public final void paintScene(Graphics graphics) {
        if (gamePhase == 6) {
            SoundPlayer.paint(graphics);
            SoundPlayer.update();
            return;
        }
        // Upgrade menu: up and down wrap over Hero.levels, fire or select applies getMenuAction,
        // and GameUtil.panelFinished returns to play.
        if (gamePhase == 4) {
            Hero.skillStart += GameUtil.rewardStep;
            Graphics canvasA = graphics;
            BattleScreen battle = this;
            GameUtil.drawScreenBase(canvasA, null);
            if (GameUtil.fadeY != 240 && (GameUtil.fadeY -= 20) < 240)
                GameUtil.fadeY = 240;
            GameUtil.drawBackdrop(canvasA);
            canvasA.setClip(0, 0, 240, 320);
            canvasA.drawImage(battle.refillImage,
                    120, 57, 17);
            for (int i = 0; i < 11; i++) {
                canvasA.setColor(0);
                canvasA.drawLine(39, 72 + i * 18, 200, 72 + i * 18);
                canvasA.setColor(4809072);
                canvasA.drawLine(39, 73 + i * 18, 200, 73 + i * 18);
            }
            // selectState 2 was set by a purchase attempt without funds; on the next frame the
            // screen switches to phase 6, keeping this phase in previousPhase.
            if (battle.selectState == 2) {
                battle.selectState = 0;
                SoundPlayer.play((short)23, false);
                setScene((byte)6, true);
            } else {
                if (GameUtil.isUpKey()) {
                    GameUtil.menuScroll = 0;
                    battle.menuIndex--;
                    if (battle.menuIndex < 0)
                        battle.menuIndex = Hero.levels.length - 1;
                } else if (GameUtil.isDownKey()) {
                    GameUtil.menuScroll = 0;
                    battle.menuIndex++;
                    if (battle.menuIndex >= Hero.levels.length)
                        battle.menuIndex = 0;
                } else if (GameUtil.isFirePressed() || GameUtil.isSelectPressed()) {
                    int action;
                    // Action 0 buys a level and spends one point of score. Row 0 also calls
                    // hero.levelUp, and row 1 sets hero.rank to half its level, e.g. level 3 gives
                    // rank 1.
                    if ((action = battle.getMenuAction()) == 0) {
                        Hero.levels[battle.menuIndex]++;
                        addScore(-1, true);
                        SoundPlayer.playTone(score);
                        GameUtil.playTick();
                        GameUtil.clearSelection();
                        if (battle.menuIndex == 0) {
                            hero.levelUp();
                        } else if (battle.menuIndex == 1) {
                            hero.rank = Hero.levels[1] / 2;
                        }
                    } else if (action == 1) {
                        for (int i = 0; i < Hero.flags.length; i++)
                            Hero.flags[i] = false;
                        Hero.flags[battle.menuIndex] = true;
                        hero.cancelSkill();
                        for (int i = 0; i < Hero.flags.length; i++)
                            if (Hero.flags[i])
                                Hero.currentSkill = battle.menuIndex - 5;
                        System.currentTimeMillis();
                        Hero.refreshUpgrades();
                    } else if (action == 2) {
                        battle.selectState = 2;
                    }
                }
                // Leaving the menu resumes play; if the banner timer has already run out, active2
                // is switched off.
                if (GameUtil.panelFinished()) {
                    gamePhase = 1;
                    if (battle.timeLeft <= 0L)
                        hero.active2 = false;
                    return;
                }
            }
            int action;
            if ((action = battle.getMenuAction()) == 0|| action == 1)
                GameUtil.drawPanelTopAt(canvasA, GameUtil.fadeY);
            GameUtil.drawSlide(canvasA, GameUtil.fadeY);
            GameUtil.drawSwitch(canvasA, 6, 19, battle.update0Image,
                    battle.update1Image);
            canvasA.drawImage(GameUtil.selectImage, 120, 75 + 18 * battle.menuIndex, 17);
            canvasA.drawImage(GameUtil.selectShadowImage, 120 - GameUtil.menuScroll, 75 + 18
                            * battle.menuIndex - GameUtil.menuScroll, 17);
            battle.drawHeartIcon(canvasA, 170, 255);
            // Each row is 18 px below the last, starting at y 75; the selected row is nudged up
            // and left by menuScroll, which grows to 2.
            for (int i = 0; i < Hero.levels.length; i++) {
                int selected = battle.menuIndex;
                int index = i;
                int rowY = 75 + i * 18;
                Graphics canvasB = canvasA;
                BattleScreen battle2 = battle;
                int x = 40;
                int y = rowY;
                if (index == selected) {
                    x = 40 - GameUtil.menuScroll;
                    y -= GameUtil.menuScroll;
                }
                canvasB.setClip(x, y, 14, 14);
                // updateSignImage holds 14-px icons stacked vertically; drawing at y - index * 14
                // puts row index's icon inside the 14x14 clip.
                canvasB.drawImage(battle2.updateSignImage, x, y - index * 14, 0);
                battle2.itemCount = Hero.levels[index];
                x += 18;
                y++;
                canvasB.setClip(x, y, 59, 11);
                if (index == selected)
                    canvasB.drawImage(battle2.barFrames[index], x, y, 0);
                else
                    canvasB.drawImage(battle2.barFrames[index], x - 59, y, 0);
                x += 92;
                y += 2;
                // Rows 0-4 show four 13-px pips, filled while k is below the row's level. Rows
                // above 4 force k to 3, so the loop runs once and draws a single pip.
                for (int k = 0; k < 4; k++) {
                    if (index > 4)
                        k = 3;
                    if (index < 5) {
                        canvasB.setClip(x + k * 13, y, 12, 7);
                        if (k < battle2.itemCount)
                            canvasB.drawImage(battle2.ammoImage, x + k * 13, y, 0);
                        else
                            canvasB.drawImage(battle2.ammoImage, x + k * 13, y - 7, 0);
                    } else {
                        // A single pip at x + 39 picks one of three 7-px frames of ammoImage:
                        // offset 0 when owned and equipped, -14 when owned but not equipped, and
                        // -7 when not owned.
                        canvasB.setClip(x + 39, y, 12, 7);
                        if (battle2.itemCount == 1
                                && Hero.flags[index])
                            canvasB.drawImage(battle2.ammoImage, x + 39, y, 0);
                        else if (battle2.itemCount == 1
                                && !Hero.flags[index])
                            canvasB.drawImage(battle2.ammoImage, x + 39, y - 14, 0);
                        else
                            canvasB.drawImage(battle2.ammoImage, x + 39, y - 7, 0);
                    }
                    // For skill rows the status image is clipped to 35x11 and shifted by 0, 11 or
                    // 22 px: 0 when equipped and ready, 11 when ready but not equipped, and 22
                    // when not ready.
                    canvasB.setClip(x + k * 13 - 40, y - 2, 35, 11);
                    if (index > 4) {
                        if (battle2.itemCount == 1 && Hero.flags[index]) {
                            if (Hero.isSkillReady())
                                canvasB.drawImage(battle2.statusImage, x + k * 13 - 40, y - 2, 0);
                            else
                                canvasB.drawImage(battle2.statusImage, x + k * 13 - 40,
                                        y - 2 - 22, 0);
                        } else if (Hero.isSkillReady())
                            canvasB.drawImage(battle2.statusImage, x + k * 13 - 40,
                                    y - 2 - 11, 0);
                        else
                            canvasB.drawImage(battle2.statusImage, x + k * 13 - 40,
                                    y - 2 - 22, 0);
                    }
                }
                // Rows 0-4 also show the current stat and a preview; the arrow frame is shifted 5
                // px for rows that are not selected.
                if (index < 5) {
                    x -= 24;
                    y++;
                    canvasB.setClip(x, y, 7, 5);
                    if (index == selected)
                        canvasB.drawImage(battle2.updateArrowImage, x, y, 0);
                    else
                        canvasB.drawImage(battle2.updateArrowImage, x, y - 5, 0);
                    y--;
                    // The right-hand value previews the stat after the next level of the
                    // selected row, while it is below its cap of 4.
                    battle2.leftValue = hero.getStat(index);
                    if (index == selected)
                        battle2.rightValue = hero.getStat(index)
                                + hero.growth[index]
                                * (Hero.levels[index] < 4 ? 1 : 0);
                    else
                        battle2.rightValue = hero.getStat(index);
                    // Rows 2 and 4 show their stat through a lookup instead of the raw value, e.g.
                    // 18 in row 2 displays as 150.
                    if (index == 2) {
                        battle2.leftValue = mapAngleA(battle2.leftValue);
                        battle2.rightValue = mapAngleA(battle2.rightValue);
                    } else if (index == 4) {
                        battle2.leftValue = mapAngleB(battle2.leftValue);
                        battle2.rightValue = mapAngleB(battle2.rightValue);
                    }
                    GameUtil.drawPrice(canvasB, x - 1, y, battle2.leftValue, false);
                    GameUtil.drawPrice(canvasB, x + 7 + 1, y, battle2.rightValue,
                            true);
                }
                if (index == selected) {
                    if (GameUtil.menuScroll < 2)
                        GameUtil.menuScroll++;
                } else {
                    GameUtil.resetClip(canvasB);
                    // The top-level tip appears when the selected row is at level 4; it is drawn
                    // during the non-selected rows of the loop.
                    if (Hero.levels[selected] == 4)
                        canvasB.drawImage(battle2.tipTopImage, 36, 256, 0);
                }
            }
            return;
        }
        // Pre-stage dialog. dialogState runs 0 (bar and title slide in), 1 (portrait slides in), 2
        // (text types out), 3 (portrait slides out) and 4 (fade to black, then phase 0). Pressing
        // left jumps straight to state 4.
        if (gamePhase == 5) {
            Graphics canvasA = graphics;
            BattleScreen battle = this;
            BattleScreen battle1 = this;
            if (GameUtil.isLeftPressed())
                battle1.dialogState = 4;
            else if (GameUtil.isSelectPressed())
                GameUtil.resetPanelTop();
            else if (battle1.dialogState == 2
                    && GameUtil.isFirePressed()) {
                DialogBox box;
                // Fire while text is still typing shows the whole page at once; fire on a full
                // page moves to the next page.
                if (!(box = battle1.dialog).done) {
                    battle1.dialog.setDone(true);
                } else {
                    DialogBox box1;
                    int i;
                    // i is 1 while more pages remain. setDone(false) runs before lineIndex is set
                    // because setDone resets lineIndex to 0, which would undo the jump to the
                    // page's first line.
                    if ((i = (box1 = battle1.dialog).pageIndex != box1.pageCount - 1 ? 1 : 0) != 0) {
                        box1.pageIndex++;
                        box1.setDone(false);
                        box1.lineIndex = box1.pageIndex * box1.perPage;
                        box1.charCount = 0;
                    }
                    // After the last page, the next entry follows directly if the same side
                    // speaks, keeping the portrait in place; otherwise the portrait slides out.
                    if (i == 0) {
                        if (battle1.dialogIndex < battle1.dialogPattern.length - 1) {
                            if (battle1.dialogPattern[battle1.dialogIndex] == battle1.dialogPattern[battle1.dialogIndex + 1]) {
                                battle1.dialogState = 2;
                                battle1.dialogIndex++;
                                battle1.dialog.setLines(battle1.dialogWrapped[battle1.dialogIndex]);
                            } else {
                                battle1.dialogState = 3;
                            }
                        } else {
                            battle1.dialogState = 3;
                        }
                        battle1.dialog.setDone(false);
                    }
                }
            }
            BattleScreen battle2 = battle;
            // The index sweeps up to 5 and back down to 1, holding one extra frame at each end, so
            // bounceOffsets gives 1,2,3,2,1,1,2,... and entry 0 shows only before the first step.
            battle.bounceIndex += battle2.bounceDir;
            if (battle2.bounceIndex >= bounceOffsets.length) {
                battle2.bounceIndex -= battle2.bounceDir;
                battle2.bounceDir = -battle2.bounceDir;
            }
            if (battle2.bounceIndex <= 0) {
                battle2.bounceIndex -= battle2.bounceDir;
                battle2.bounceDir = -battle2.bounceDir;
            }
            if (battle2.dialogState == 0) {
                battle2.slideTimer += battle2.slideStep;
                if (battle2.slideTimer >= battle2.slideDistance) {
                    battle2.dialogState = 1;
                    battle2.slideTimer = 0;
                }
            }
            // After a slide-out the next entry begins. When dialogIndex reaches the end of the
            // pattern, the labelled break skips the slide-in block, which would otherwise index
            // the pattern past its end.
            advance: {
            if (battle2.dialogState == 3) {
                battle2.slideTimer += battle2.slideStep;
                if (battle2.dialogPattern[battle2.dialogIndex] == 0) {
                    if (battle2.slideTimer > battle2.waitA) {
                        battle2.slideTimer = 0;
                        battle2.dialogIndex++;
                        battle2.dialogState = 1;
                    }
                } else if (battle2.dialogPattern[battle2.dialogIndex] == 1
                        && battle2.slideTimer > battle2.waitB) {
                    battle2.slideTimer = 0;
                    battle2.dialogIndex++;
                    battle2.dialogState = 1;
                }
                if (battle2.dialogState == 1) {
                    if (battle2.dialogIndex == battle2.dialogPattern.length) {
                        battle2.dialogState = 4;
                        break advance;
                    }
                    battle2.dialog.setLines(battle2.dialogWrapped[battle2.dialogIndex]);
                }
            }
            if (battle2.dialogState == 1) {
                battle2.slideTimer += battle2.slideStep;
                if (battle2.dialogPattern[battle2.dialogIndex] == 0) {
                    if (battle2.slideTimer > battle2.waitA) {
                        battle2.slideTimer = 0;
                        battle2.dialogState = 2;
                    }
                } else if (battle2.dialogPattern[battle2.dialogIndex] == 1
                        && battle2.slideTimer > battle2.waitB) {
                    battle2.slideTimer = 0;
                    battle2.dialogState = 2;
                }
            } }
            GameUtil.drawDialogBase(canvasA, 0);
            if (battle.dialogState == 0) {
                // During state 0 the bar and its background sit slideDistance - slideTimer px
                // below their rest position, and the title moves in from the left by the same
                // amount.
                GameUtil.fillGradient(canvasA, 0,
                        320
                                - dialogBarImage.getHeight()
                                - battle.dialogHeight + battle.slideDistance
                                - battle.slideTimer, 240, battle.dialogHeight,
                        3822194, 4880010);
                canvasA.drawImage(dialogBarImage, 120, 320
                                - dialogBarImage.getHeight()
                                - battle.dialogHeight + battle.slideDistance
                                - battle.slideTimer, 33);
                canvasA.drawImage(battle.dialogTitleImage, -battle.slideDistance
                                + battle.slideTimer, 8, 0);
            }
            // The left portrait enters from x -123 + slideTimer and the right one from 240 + 87 -
            // slideTimer; in state 3 they move out by +slideTimer.
            if (battle.dialogState == 1) {
                if (battle.dialogPattern[battle.dialogIndex] == 0)
                    drawPortrait(canvasA, -battle.waitA + battle.slideTimer,
                            battle.portraitY, 0);
                else if (battle.dialogPattern[battle.dialogIndex] == 1)
                    drawPortrait(canvasA, 240 + battle.waitB - battle.slideTimer,
                            battle.portraitY, 1);
            }
            if (battle.dialogState == 2) {
                if (battle.dialogPattern[battle.dialogIndex] == 0)
                    drawPortrait(canvasA, 0, battle.portraitY, 0);
                else if (battle.dialogPattern[battle.dialogIndex] == 1)
                    drawPortrait(canvasA, 240, battle.portraitY, 1);
            }
            if (battle.dialogState == 3) {
                if (battle.dialogPattern[battle.dialogIndex] == 0)
                    drawPortrait(canvasA, -battle.slideTimer, battle.portraitY, 0);
                else if (battle.dialogPattern[battle.dialogIndex] == 1)
                    drawPortrait(canvasA, 240 + battle.slideTimer,
                            battle.portraitY, 1);
            }
            // Top of the text bar; the name panel sits on its upper edge and the DialogBox text
            // starts one pixel lower.
            int barY = 320 - dialogBarImage.getHeight() - battle.dialogHeight
                    + 1;
            if (battle.dialogState == 1 || battle.dialogState == 2
                    || battle.dialogState == 3) {
                GameUtil.fillGradient(canvasA, 0, barY, 240,
                        battle.dialogHeight, 3822194, 4880010);
                canvasA.drawImage(dialogBarImage, 120, barY, 33);
                canvasA.setColor(16777215);
                // Left speakers get the name panel anchored bottom-left (36) with the name at x
                // 10. Right speakers get a mirrored panel at the right edge with the name anchored
                // bottom-right (40) at x 230.
                if (battle.dialogPattern[battle.dialogIndex] == 0) {
                    canvasA.drawImage(battle.namePanelImage, 0, barY, 36);
                    canvasA.drawString(
                            battle.speakerNames[battle.dialogPattern[battle
                                    .dialogIndex]], 10, barY - 2, 36);
                } else if (battle.dialogPattern[battle.dialogIndex] == 1) {
                    SpriteDraw.drawTransformed(canvasA,
                            battle.namePanelImage, 0, 0, battle
                                    .namePanelImage.getWidth(), battle
                                    .namePanelImage.getHeight(),
                            240 - battle.namePanelImage.getWidth(), barY
                                    - battle.namePanelImage.getHeight()
                                    + 1,
                            SpriteDraw.flipX);
                    canvasA
                            .drawString(
                                    battle.speakerNames[battle.dialogPattern[battle
                                            .dialogIndex]],
                                    230, barY - 2, 40);
                }
                GameUtil.resetClip(canvasA);
                canvasA.drawImage(battle.dialogTitleImage, 0, 8, 0);
            }
            // Draws the current page: lines from pageIndex * perPage up to the page end, where the
            // last page ends at lines.length, e.g. 5 lines with 3 per page gives pages 0-2 and
            // 3-4.
            if (battle.dialogState == 2) {
                DialogBox box = battle.dialog;
                Graphics canvasC = canvasA;
                DialogBox box1 = box;
                int first = box.pageIndex * box1.perPage;
                int last = box1.pageIndex == box1.pageCount - 1 ? box1.lines.length
                        : (box1.pageIndex + 1) * box1.perPage;
                if (box1.done) {
                    int row = 0;
                    while (first < last) {
                        canvasC.drawString(box1.lines[first], box1.textX, box1.textY
                                        + row * box1.lineHeight, 0);
                        first++;
                        row++;
                    }
                }
                // Typewriter mode: earlier lines of the page are drawn whole, and the current line
                // shows charCount characters, which grows by one before drawing, so the first
                // frame shows one character.
                if (!box1.done) {
                    box1.charCount++;
                    int row = 0;
                    while (first < box1.lineIndex) {
                        canvasC.drawString(box1.lines[first], box1.textX, box1.textY
                                        + row * box1.lineHeight, 0);
                        first++;
                        row++;
                    }
                    canvasC
                            .drawString(box1.lines[box1.lineIndex].substring(0,
                                    box1.charCount), box1.textX, box1.textY
                                    + row * box1.lineHeight, 0);
                    // When a line is fully shown, typing moves to the next line; reaching the page
                    // end marks the box done, and setDone also resets lineIndex to 0.
                    if (box1.charCount >= box1.lines[box1.lineIndex].length()) {
                        box1.charCount = 0;
                        box1.lineIndex++;
                        if (box1.lineIndex == last)
                            box1.setDone(true);
                    }
                }
            }
            // Softkey hints along the bottom edge; the arrows move by the bounce offset.
            canvasA.drawImage(dialogBarImage, 120, 320, 33);
            canvasA.drawImage(battle.leftSoftPanelImage, 10, 318, 36);
            canvasA.drawImage(battle.leftSoftSjImage, 11,
                    318 - bounceOffsets[battle.bounceIndex], 36);
            canvasA.drawImage(rightPanelImage, 200,
                    318, 36);
            canvasA.drawImage(sideSignImage, 210
                            - bounceOffsets[battle.bounceIndex], 318, 36);
            canvasA.drawImage(battle.fivePanelImage,
                    220, 318, 36);
            canvasA.drawImage(sideSignImage, 230
                    - bounceOffsets[battle.bounceIndex], 318, 36);
            // In state 4 the text area stays drawn under a fade-in; once the screen is black the
            // intro panel phase begins.
            if (battle.dialogState == 4) {
                GameUtil.fillGradient(canvasA, 0, barY, 240,
                        battle.dialogHeight, 3822194, 4880010);
                canvasA.drawImage(dialogBarImage, 120, barY, 33);
                canvasA.drawImage(battle.dialogTitleImage, 0, 8, 0);
                if (battle.updateFadeIn(canvasA))
                    gamePhase = 0;
            }
            return;
        }
        // Play field: map layers first, then effects, actors, projectiles and floating texts, then
        // clean-up, the stage-clear check, the HUD and the phase-specific panels.
        tileMap.paintScrolled(graphics);
        tileMap.paintOverlay(graphics);
        tileMap.paintPlayer(graphics);
        // Explosions show frames 0 to 3 once each, one per frame. The anchor depends on kind: 0
        // bottom-centre, 1 top-centre, 2 right and 3 left, both vertically centred.
        for (int i = 0; i < explosions.size(); i++) {
            Explosion explosion = (Explosion) explosions.elementAt(i);
            Graphics canvasB = graphics;
            Explosion ex1 = explosion;
            if (!explosion.done) {
                GameUtil.resetClip(canvasB);
                switch (ex1.kind) {
                case 0:
                    canvasB.drawImage(ex1.frames[ex1.frame], ex1.x
                            - TileMap.cameraX, ex1.y - TileMap.cameraY, 33);
                    break;
                case 1:
                    canvasB.drawImage(ex1.frames[ex1.frame], ex1.x
                            - TileMap.cameraX, ex1.y - TileMap.cameraY, 17);
                    break;
                case 2:
                    canvasB.drawImage(ex1.frames[ex1.frame], ex1.x
                            - TileMap.cameraX, ex1.y - TileMap.cameraY, 10);
                    break;
                case 3:
                    canvasB.drawImage(ex1.frames[ex1.frame], ex1.x
                            - TileMap.cameraX, ex1.y - TileMap.cameraY, 6);
                    break;
                }
                ex1.frame++;
                if (ex1.frame == 4)
                    ex1.done = true;
            }
        }
        // Finished explosions are removed in a separate pass after all of them have drawn.
        for (int i = 0; i < explosions.size(); i++) {
            Explosion explosion;
            if ((explosion = (Explosion) explosions.elementAt(i)).done)
                explosions.removeElement(explosion);
        }
        for (int i = 0; i < overlays.size(); i++) {
            Overlay overlay = (Overlay) overlays.elementAt(i);
            overlay.render(graphics);
        }
        Graphics canvasD = graphics;
        BattleScreen battle = this;
        // The marker clip is one 15-px cell, and the image is shifted by aimFrame * 15 to choose
        // between two frames.
        if (aimSet) {
            canvasD.setClip(battle.aimX - TileMap.cameraX, battle.aimY
                            - TileMap.cameraY, 15, 15);
            canvasD.drawImage(battle.bombImage, battle.aimX - TileMap.cameraX
                            - battle.aimFrame * 15, battle.aimY - TileMap.cameraY, 0);
            GameUtil.resetClip(canvasD);
            battle.aimFrame++;
            if (battle.aimFrame > 1)
                battle.aimFrame = 0;
        }
        Graphics canvasE = graphics;
        BattleScreen battle1 = this;
        if (bannerKind == 3) {
            GameUtil.resetClip(canvasE);
            // Above 50 tenths the base image is drawn steadily. Otherwise it alternates between
            // base0 and base1 every half second, on timeLeft % 10.
            if (battle1.timeLeft > 50L) {
                canvasE.drawImage(
                        battle1.base0Image,
                        TileMap.getLeftOfPlayer() - TileMap.cameraX,
                        TileMap.getAbovePlayer() - TileMap.cameraY, 0);
            } else if (battle1.timeLeft % 10L < 5L) {
                canvasE.drawImage(battle1.base0Image,
                        TileMap.getLeftOfPlayer()
                                - TileMap.cameraX, TileMap.getAbovePlayer()
                                - TileMap.cameraY, 0);
            } else {
                canvasE.drawImage(battle1.base1Image,
                        TileMap.getLeftOfPlayer()
                                - TileMap.cameraX, TileMap.getAbovePlayer()
                                - TileMap.cameraY, 0);
            }
        }
        hero.drawOverlay(graphics);
        BattleScreen battle2 = this;
        // While the hero casts, the current sequence is drawn at the hero's centre. When a
        // sequence ends, set 0 moves on to set 1; when set 2 ends, the skill timer starts and set
        // 0 comes back. hurtFlash is cleared on each casting frame.
        if (Hero.isCasting()) {
            SpriteDraw.draw(graphics, battle2.dundiImage,
                    battle2.spriteFrames[battle2.animIndexes[battle2.animSet][battle2.spare]],
                    battle2.spriteOffsets,
                    hero.posX + hero.width / 2 - TileMap.cameraX, hero.posY + hero.height
                            / 2 - TileMap.cameraY, 0,
                    false);
            battle2.spare++;
            if (battle2.spare > battle2.animIndexes[battle2.animSet].length - 1) {
                battle2.spare = 0;
                if (battle2.animSet == 0)
                    battle2.animSet = 1;
                if (battle2.animSet == 2) {
                    Hero.startSkillTimer();
                    battle2.animSet = 0;
                }
            }
            if (hero.hurtFlash)
                hero.hurtFlash = false;
        }
        BattleScreen battle3 = this;
        // Normal stages feed enemies from the pool. During boss phase 0 a fresh enemy at a random
        // spawn point replaces each one released, as long as fewer than 5 actors exist, so that
        // phase has no fixed enemy count.
        if (!isBattleLevel())
            battle3.updateEnemies();
        else if (battle3.bossStage.phase == 0) {
            BattleScreen battle4 = battle3;
            if (!battle3.currentEnemy.isOnScreen()
                    && BattleScreen.actors.size() < 5) {
                BattleScreen.actors.addElement(battle4.currentEnemy);
                battle4.currentEnemy = new Enemy(
                        battle4.tileMap.spawnPoints[GameUtil.randomInt(0,
                                battle4.tileMap.spawnPoints.length - 1)]);
            }
        }
        for (int i = 0; i < BattleScreen.actors.size(); i++) {
            Actor actor = (Actor) BattleScreen.actors.elementAt(i);
            actor.drawOverlay(graphics);
        }
        BattleScreen battle5 = this;
        BattleScreen battle6 = this;
        // Touching a banner applies its kind while the hero is alive and not casting. Kinds 0 and
        // 4 act at once and leave bannerKind at -1; the others set timeLeft and are undone by the
        // HUD when it reaches zero. The banner is removed in either case.
        if (banner != null && !hero.dead && !Hero.isCasting()
                && GameUtil.rectsOverlap(hero.posX, hero.posY, hero.width, hero.height,
                        battle6.banner.screenX, battle6.banner.screenY, Banner.width,
                        Banner.height)) {
            hero.hurtFlash = true;
            if ((bannerKind = battle6.banner.lift) == 0) {
                bannerKind = -1;
                // Kind 0 heals 100; kind 1 sets active2 for 10 s; kind 2 starts the aura for 20 s;
                // kind 3 places the target marker for 30 s.
                hero.heal(100);
            } else if (bannerKind == 1) {
                hero.active2 = true;
                battle6.setTimeLeft(10);
            } else if (bannerKind == 2) {
                hero.auraEffect.startAnim(hero.posX + hero.width / 2, hero.posY
                        + hero.height / 2, 5);
                battle6.setTimeLeft(20);
            } else if (bannerKind == 3) {
                TileMap.setTargetMarker();
                battle6.setTimeLeft(30);
            } else if (bannerKind == 4) {
                // Kind 4 calls removeEnemies on the actors and then releases the next waiting
                // enemy at once.
                bannerKind = -1;
                removeEnemies();
                battle6.updateEnemies();
            } else if (bannerKind == 5) {
                // Kind 5 swaps hero.rank for getProjectileFrame() and kind 6 adds 2 to speed, both
                // for 20 s; the HUD restores rank from levels[1] / 2 and removes the 2 speed.
                hero.rank = hero.getProjectileFrame();
                battle6.setTimeLeft(20);
            } else if (bannerKind == 6) {
                hero.speed += 2;
                battle6.setTimeLeft(20);
            }
            battle6.banner = null;
        }
        // An untouched banner draws itself each frame and is dropped once it reports done.
        if (battle5.banner != null) {
            battle5.banner.paint(graphics);
            if (battle5.banner.isDone())
                battle5.banner = null;
        }
        Graphics canvasI = graphics;
        BattleScreen battle7 = this;
        hero.render(canvasI);
        for (int i = 0; i < BattleScreen.actors.size(); i++) {
            Actor actor = (Actor) BattleScreen.actors.elementAt(i);
            actor.render(canvasI);
        }
        // Boss projectiles are active only after the boss leaves phase 0. Finished big bullets
        // become trajectories toward the hero, and exploded mid bullets burst into fragments.
        if (isBattleLevel() && battle7.bossStage.phase > 0) {
            for (int i = 0; i < bigBullets.size(); i++) {
                BigBullet bullet = (BigBullet) bigBullets.elementAt(i);
                bullet.draw(canvasI);
            }
            for (int i = 0; i < bigBullets.size(); i++) {
                BigBullet bullet;
                if ((bullet = (BigBullet) bigBullets.elementAt(i)).finished) {
                    trajectories.addElement(new Trajectory(bullet.screenX,
                            bullet.screenY, hero.posX + hero.width / 2, hero.posY
                                    + hero.height / 2, bullet.damage));
                    bigBullets.removeElement(bullet);
                }
            }
            for (int i = 0; i < trajectories.size(); i++) {
                Trajectory trajectory = (Trajectory) trajectories
                        .elementAt(i);
                trajectory.advance();
            }
            for (int i = 0; i < midBullets.size(); i++) {
                MidBullet mid = (MidBullet) midBullets.elementAt(i);
                mid.draw(canvasI);
            }
            for (int i = 0; i < midBullets.size(); i++) {
                MidBullet mid = (MidBullet) midBullets.elementAt(i);
                if (mid.exploded) {
                    MidBullet mid1 = mid;
                    // Fragments are spaced evenly around a circle with step 360 / count; the
                    // exploded bullet and its owner trajectory are both removed.
                    int count = mid.kind == 0 ? spreadA : spreadB;
                    int step = 360 / count;
                    for (int k = 0; k < count; k++) {
                        Hotspot spot = new Hotspot(mid1.x, mid1.y, step * k,
                                mid1.kind);
                        hotspots.addElement(spot);
                    }
                    midBullets.removeElement(mid);
                    trajectories.removeElement(mid.owner);
                }
            }
            for (int i = 0; i < hotspots.size(); i++) {
                Hotspot spot = (Hotspot) hotspots.elementAt(i);
                Hotspot spot2 = spot;
                // Each fragment moves along its angle by counter * cos and counter * sin, divided
                // by 1000. counter grows by step each frame, so fragments speed up. The y term is
                // subtracted because screen y grows downward.
                spot.left += spot2.counter * GameUtil.cos(spot2.index)
                        / 1000;
                spot2.top -= spot2.counter * GameUtil.sin(spot2.index) / 1000;
                spot2.counter += spot2.step;
                canvasI.drawImage(Hotspot.image, spot2.left
                        - TileMap.cameraX, spot2.top - TileMap.cameraY, 0);
            }
            // Fragments are removed once TileMap.isOnScreen rejects their screen position.
            for (int i = 0; i < hotspots.size(); i++) {
                Hotspot spot;
                if (!TileMap.isOnScreen((spot = (Hotspot) hotspots.elementAt(i)).left
                                - TileMap.cameraX, spot.top - TileMap.cameraY, spot.halfWidth,
                        spot.halfHeight))
                    hotspots.removeElementAt(i);
            }
        }
        Graphics canvasN = graphics;
        hero.hitEffect.draw(canvasN);
        hero.castEffect.draw(canvasN);
        hero.auraEffect.draw(canvasN);
        for (int i = 0; i < BattleScreen.actors.size(); i++) {
            Actor actor;
            (actor = (Actor) BattleScreen.actors.elementAt(i)).startPoint
                    .draw(canvasN);
            actor.endPoint.draw(canvasN);
        }
        // Each reward text rises and falls by sparkOffsets for eight frames next to the money
        // sign, then is removed in the pass below.
        for (int i = 0; i < floatingTexts.size(); i++) {
            FloatingText text = (FloatingText) floatingTexts.elementAt(i);
            Graphics canvasP = graphics;
            FloatingText text2 = text;
            if (!text.done) {
                GameUtil.resetClip(canvasP);
                canvasP.drawImage(moneySignImage, text2.x - TileMap.cameraX,
                        text2.y - TileMap.cameraY, 0);
                GameUtil.drawFloating(canvasP, text2.x + 12
                        - TileMap.cameraX, text2.y
                        - sparkOffsets[text2.frame] - TileMap.cameraY, text2.value,
                        true);
                text2.frame++;
                if (text2.frame == sparkOffsets.length)
                    text2.done = true;
            }
        }
        for (int i = 0; i < floatingTexts.size(); i++) {
            FloatingText text;
            if ((text = (FloatingText) floatingTexts.elementAt(i)).done)
                floatingTexts.removeElement(text);
        }
        for (int i = 0; i < overlays.size(); i++) {
            Overlay overlay;
            if ((overlay = (Overlay) overlays.elementAt(i)).isFinished())
                overlays.removeElement(overlay);
        }
        BattleScreen battle10 = this;
        // A dead but still visible actor first starts the pending banner, if any, and is hidden,
        // so start() runs once per death.
        for (int i = 0; i < actors.size(); i++) {
            Actor actor;
            if ((actor = (Actor) actors.elementAt(i)).dead
                    && actor.visible) {
                if (battle10.banner != null)
                    battle10.banner.start();
                actor.visible = false;
            }
            // A finished actor adds to the kill count and kill points and leaves a floating reward
            // text. The stage clears when the last actor goes and every enemy of the stage has
            // spawned and joined the actors, or when the finished actor is the boss.
            if (actor.isFinished()) {
                battle10.killCount++;
                // The actor's targetY supplies the reward points. The text is centred for an 11-px
                // height, e.g. a 31-px actor puts it 10 px below its top.
                battle10.killPoints += actor.targetY;
                floatingTexts.addElement(new FloatingText(actor.posX,
                        actor.posY
                                + (actor.height - 11)
                                / 2, actor.targetY));
                actors.removeElement(actor);
                if (actors.size() == 0 && battle10.currentEnemy == null
                        && battle10.spawnIndex == spawnTotals[selectedStage]) {
                    battle10.onStageClear();
                    clearBattleLists();
                } else if (actor == battle10.bossStage) {
                    removeEnemies();
                    battle10.onStageClear();
                    hero.active2 = true;
                    clearBattleLists();
                }
            }
        }
        // The fade-out runs every play frame; it only draws after a fade-in has completed.
        tileMap.paintObjects(graphics);
        updateFadeOut(graphics);
        Graphics canvasQ = graphics;
        BattleScreen battle11 = this;
        if (gamePhase == 1) {
            GameUtil.resetClip(canvasQ);
            if (battle11.hudX == -1) {
                battle11.hudX = 0;
                battle11.hudY = 320
                        - battle11.uiImage.getHeight();
            }
            BattleScreen battle12 = battle11;
            // Timed banner effects count down here, one tenth per play frame, e.g. 57 shows 5 s
            // and 70 for the tenths. At zero the effect is undone and bannerKind returns to -1.
            if (bannerKind != -1 && bannerKind != 0 && bannerKind != 4) {
                BattleScreen battle13 = battle12;
                battle12.timeLeft -= 1L;
                if (battle13.timeLeft < 0L)
                    battle13.timeLeft = 0L;
                battle13.secondsLeft = (int) (battle13.timeLeft / 10L);
                battle13.tenths = (int) (battle13.timeLeft % 10L * 10L);
                GameUtil.drawTime(canvasQ, 56, 2, battle13.secondsLeft,
                        battle13.tenths);
                if (battle13.timeLeft == 0L) {
                    if (bannerKind == 1)
                        hero.active2 = false;
                    if (bannerKind == 2)
                        hero.auraEffect.stop();
                    if (bannerKind == 3)
                        TileMap.clearTargetMarker();
                    if (bannerKind == 5)
                        hero.rank = Hero.levels[1] / 2;
                    if (bannerKind == 6)
                        hero.speed -= 2;
                    bannerKind = -1;
                }
            }
            canvasQ.drawImage(battle11.uiImage, battle11.hudX,
                    battle11.hudY, 0);
            Graphics canvasT = canvasQ;
            BattleScreen battle14 = battle11;
            battle11.barX = battle14.hudX + 34;
            battle14.barY = battle14.hudY + 6;
            // After a hit, the lagging bar (blood2) shows timerValue and drains by hero.hitTicks per
            // frame down to the real hp. Death is applied only when the drain catches up.
            if (bulletTimerOn) {
                // getHealthPermille is per-mille of a 70 px bar. For example, 500 clips the bar to 35 px.
                canvasT.setClip(battle14.barX, battle14.barY, 70
                        * hero.getHealthPermille(timerValue) / 1000, 8);
                canvasT.drawImage(battle14.blood2Image, battle14.barX,
                        battle14.barY, 0);
                GameUtil.resetClip(canvasT);
                canvasT.setClip(battle14.barX, battle14.barY, 70
                        * hero.getHealthPermille(hero.health) / 1000, 8);
                canvasT.drawImage(battle14.bloodImage, battle14.barX,
                        battle14.barY, 0);
                GameUtil.resetClip(canvasT);
                GameUtil.drawNumber(canvasT, 60, battle14.barY - 4,
                        timerValue, hero.getMaxHealth());
                // Example: timerValue 80, health 50, hitTicks 10 drains 70, 60, 50, then 40 < 50
                // snaps back to 50 and ends the drain.
                if ((timerValue -= hero.hitTicks) < hero.health) {
                    timerValue = hero.health;
                    bulletTimerOn = false;
                    if (hero.health <= 0)
                        hero.startCast();
                }
            } else {
                canvasT.setClip(battle14.barX, battle14.barY, 70
                        * hero.getHealthPermille(hero.health) / 1000, 8);
                canvasT.drawImage(battle14.bloodImage, battle14.barX,
                        battle14.barY, 0);
                GameUtil.resetClip(canvasT);
                GameUtil.drawNumber(canvasT, 60, battle14.barY - 4, hero.health,
                        hero.getMaxHealth());
            }
            canvasT.drawImage(battle14.bloodSignImage, battle14.barX,
                    battle14.barY - 4, 0);
            Graphics canvasU = canvasQ;
            BattleScreen battle15 = battle11;
            battle11.barX = battle15.hudX + 136;
            battle15.barY = battle15.hudY + 6;
            // The attack bar uses the same 70-px per-mille width, and its number is the progress
            // divided by 10.
            canvasU.setClip(battle15.barX, battle15.barY, 70
                    * hero.getAttackProgress() / 1000, 8);
            canvasU.drawImage(battle15.powerImage, battle15.barX,
                    battle15.barY, 0);
            GameUtil.drawValue(canvasU, battle15.barX + 59,
                    battle15.barY - 4, hero.getAttackProgress() / 10);
            GameUtil.resetClip(canvasU);
            canvasU.drawImage(battle15.powerSignImage, battle15.barX + 70,
                    battle15.barY - 4, 24);
            Graphics canvasV = canvasQ;
            if (Hero.currentSkill != -1) {
                ArmsSign.drawSign(canvasV, 105, 297, Hero.currentSkill);
                if (Hero.currentSkill != 3) {
                    // Cooldown mask. The visible height shrinks from 14 px as getSkillProgress rises
                    // toward 1000.
                    canvasV.setClip(105, 297, 14, 14 - 14
                            * hero.getSkillProgress() / 1000);
                    canvasV.drawImage(battle11.btImage, 106, 297, 0);
                    GameUtil.resetClip(canvasV);
                }
            }
            if (bannerKind != -1 && bannerKind != 0 && bannerKind != 4)
                Banner.instance.paintIdle(canvasQ, 121, 297, bannerKind);
            Graphics canvasX = canvasQ;
            BattleScreen battle17 = battle11;
            // Draws getMaxCharges + 1 slot frames, 29 px apart.
            for (int i = 0; i < hero.getMaxCharges() + 1; i++) {
                canvasX.setClip(35 + i * 29, 313, 22, 6);
                canvasX.drawImage(battle17.bulletUiImage, 35 + i * 29,
                        313, 0);
            }
            if (!hero.dead) {
                // Slot graphics are 22 px wide with two halves; drawing the image 22 px left of
                // the slot shows the lit half, e.g. at x 13 for slot 0.
                if (hero.state2 == 1) {
                    canvasX.setClip(35, 313, 22, 6);
                    canvasX.drawImage(battle17.bulletUiImage, 13, 313, 0);
                }
                // Slots 1 to charges are lit, and slot 0 is lit while state2 is 1.
                for (int i = 1; i < hero.charges + 1; i++) {
                    canvasX.setClip(35 + i * 29, 313, 22, 6);
                    canvasX.drawImage(battle17.bulletUiImage,
                            35 + i * 29 - 22, 313, 0);
                }
                // The cooldown line is 170 px at 1000 per-mille, e.g. 400 gives 68 px.
                canvasX.setClip(35, 310,
                        170 * hero.getCooldownPercent() / 1000, 4);
                canvasX.drawImage(battle17.bloodBarImage, 35, 310, 0);
                GameUtil.resetClip(canvasX);
            }
            Graphics canvasY = canvasQ;
            BattleScreen battle18 = battle11;
            // The clock advances only on HUD frames, that is, only while gamePhase is 1.
            battle11.elapsedTicks++;
            GameUtil.resetClip(canvasY);
            battle18.seconds = battle18.elapsedTicks / 10 % 60;
            battle18.minutes = battle18.elapsedTicks / 10 / 60;
            canvasY.drawImage(battle18.timeSignImage, 139, 2, 0);
            GameUtil.drawClock(canvasY, 165, 2, battle18.minutes,
                    battle18.seconds);
            Graphics canvasZ = canvasQ;
            canvasZ.drawImage(moneySignImage, 189, 2, 0);
            GameUtil.drawScore(canvasZ, 239, 2, battle11.killPoints);
            battle11.drawHeartIcon(canvasQ, 105, 1);
            if (!isBattleLevel()) {
                BattleScreen battle20 = battle11;
                // Remaining enemies are those not yet spawned plus the actors still alive. Markers
                // are 8 px apart in two columns, e.g. marker 5 sits at (231, 31).
                int remaining = spawnTotals[selectedStage]
                        - battle20.spawnIndex + BattleScreen.actors.size();
                for (int i = 0; i < remaining; i++)
                    canvasQ.drawImage(battle20.smallSignImage,
                            223 + (i % 2 << 3), 15 + (i / 2 << 3), 0);
            } else {
                Graphics canvasAb = canvasQ;
                BattleScreen battle21 = battle11;
                battle11.bossStage.advanceFill();
                GameUtil.resetClip(canvasAb);
                // The boss gauge has 40 cells of 4 px filled from the bottom: progress 625 gives
                // 25 filled and 15 empty, so the filled cells start at y 16 + 15 * 4 = 76. The
                // track colour and cell image change with the boss phase.
                int filled = battle21.bossStage.getProgress() * 40 / 1000;
                int empty = 40 - filled;
                if (battle21.bossStage.phase == 0) {
                    canvasAb.setColor(0);
                    canvasAb.fillRect(229, 15, 10, 161);
                    canvasAb.setColor(12529674);
                    for (int i = 0; i < 40; i++)
                        canvasAb.drawLine(233, 17 + (i << 2),
                                235, 17 + (i << 2));
                    for (int i = 0; i < filled; i++)
                        canvasAb.drawImage(bloodRect0Image, 230, 16
                                        + (i + empty << 2), 0);
                } else if (battle21.bossStage.phase == 1) {
                    canvasAb.setColor(0);
                    canvasAb.fillRect(229, 15, 10, 161);
                    canvasAb.setColor(10514687);
                    for (int i = 0; i < 40; i++)
                        canvasAb.drawLine(233, 17 + (i << 2),
                                235, 17 + (i << 2));
                    for (int i = 0; i < filled; i++)
                        canvasAb.drawImage(bloodRect1Image, 230, 16
                                        + (i + empty << 2), 0);
                } else if (battle21.bossStage.phase == 2) {
                    canvasAb.setColor(0);
                    canvasAb.fillRect(229, 15, 10, 161);
                    canvasAb.setColor(8947712);
                    for (int i = 0; i < 40; i++)
                        canvasAb.drawLine(233, 17 + (i << 2),
                                235, 17 + (i << 2));
                    for (int i = 0; i < filled; i++)
                        canvasAb.drawImage(bloodRect2Image, 230, 16
                                        + (i + empty << 2), 0);
                }
            }
        }
        Graphics canvasAc = graphics;
        BattleScreen battle22 = this;
        // Intro panel before play, shown until the fade-out has completed. It closes, holds for 20
        // frames, then opens; at the end, play starts (phase 1) with active2 cleared.
        if (gamePhase == 0 && !battle22.faded) {
            canvasAc.drawImage(battle22.lineImage, 0, battle22.panelY, 36);
            canvasAc.drawImage(battle22.lineImage, 0,
                    320 - battle22.panelY, 0);
            canvasAc.setClip(0, battle22.panelY, 240,
                    320 - (battle22.panelY << 1));
            fillPanel(canvasAc, 0, battle22.panelY, 240, 60);
            battle22.drawTankRow(canvasAc);
            GameUtil.resetClip(canvasAc);
            if (battle22.introPhase == 0) {
                battle22.panelY -= 10;
                if (battle22.panelY < 130) {
                    battle22.panelY = 130;
                    battle22.introPhase = 1;
                }
            } else if (battle22.introPhase == 1) {
                battle22.phaseTimer++;
                if (battle22.phaseTimer >= 20) {
                    battle22.phaseTimer = 0;
                    battle22.introPhase = 2;
                }
            } else if (battle22.introPhase == 2) {
                battle22.panelY += 10;
                if (battle22.panelY > 160) {
                    battle22.panelY = 160;
                    gamePhase = 1;
                    hero.active2 = false;
                }
            }
        }
        // During play, a finished hero or TileMap.playerState[2] equal to 1 hands over to phase 6
        // with a different sound, saving the current phase.
        if (gamePhase == 1) {
            if (hero.isFinished()) {
                setScene((byte)6, true);
                SoundPlayer.play((short)3, false);
            }
            else if (TileMap.playerState != null
                    && TileMap.playerState[2] == 1) {
                setScene((byte)6, true);
                SoundPlayer.play((short)2, false);
            }
        }
        // Returns at once unless gamePhase is 3.
        drawStagePanel(graphics);
        BattleScreen battle23 = this;
        // The failure panel runs the intro panel animation first, then leaves control to
        // GameUtil.tickPanel.
        if (gamePhase == 2) {
            if (battle23.introPhase < 4) {
                battle23.drawIntroPanel(graphics);
                return;
            }
            GameUtil.tickPanel();
        }
    }

    /**
     * Draws the score with its icon, the number 30 px to the right.
     */
    private void drawHeartIcon(Graphics graphics, int x, int y) {
        graphics.drawImage(energyImage, x, y, 0);
        GameUtil.drawScore(graphics, x + 30, y + 1, score);
    }

    /**
     * Turns active2 off once the banner timer has run out.
     */
    public final void checkBulletTimer() {
        if (timeLeft <= 0L)
            hero.active2 = false;
    }

    /**
     * Returns 0 to buy a level (rows 0-4 below level 4, or rows above 4 at level 0, with score
     * above 0), 2 when that purchase lacks funds, 1 to equip an owned skill that is ready and not
     * already equipped, and 3 when nothing applies.
     */
    private int getMenuAction() {
        if (menuIndex < 5) {
            if (Hero.levels[menuIndex] < 4) {
                if (score > 0)
                    return 0;
                else
                    return 2;
            }
        } else {
            if (Hero.levels[menuIndex] == 0) {
                if (score > 0)
                    return 0;
                else
                    return 2;
            }
            if (Hero.levels[menuIndex] == 1
                    && Hero.isSkillReady()
                    && !Hero.flags[menuIndex])
                return 1;
        }
        return 3;
    }

    /**
     * Turns row 2's stat into its display value: 24, 21, 18, 15 and 12 show as 100 to 200 in steps
     * of 25; any other value shows 0.
     */
    private static int mapAngleA(int angle) {
        if (angle == 24)
            return 100;
        if (angle == 21)
            return 125;
        if (angle == 18)
            return 150;
        if (angle == 15)
            return 175;
        if (angle == 12)
            return 200;
        return 0;
    }

    /**
     * The same display scale for row 4, from 48 down to 24 in steps of 6; any other value shows 0.
     */
    private static int mapAngleB(int angle) {
        if (angle == 48)
            return 100;
        if (angle == 42)
            return 125;
        if (angle == 36)
            return 150;
        if (angle == 30)
            return 175;
        if (angle == 24)
            return 200;
        return 0;
    }

    static void resetFlash() {
        GameUtil.resetPanelTop();
    }

    /**
     * True during play and during the pre-stage dialog.
     */
    static boolean isPlaying() {
        if (gamePhase == 1 || gamePhase == 5)
            return true;
        else
            return false;
    }

    /**
     * Per-frame input during play only: it steps the hero and, when GameUtil's panel finishes,
     * opens the upgrade menu with the selection, scroll and upgradeLevels reset and the slide at
     * 308.
     */
    public final void handleMenuInput() {
        if (gamePhase != 1)
            return;
        hero.update();
        if (GameUtil.isSelectPressed())
            GameUtil.resetPanelTop();
        if (GameUtil.panelFinished()) {
            hero.attackTimer = 0;
            gamePhase = 4;
            GameUtil.fadeY = 308;
            selectState = 0;
            menuIndex = 0;
            for (int i = 0; i < upgradeLevels.length; i++)
                upgradeLevels[i] = 0;
            GameUtil.menuScroll = 0;
            GameUtil.menuSelect = 0;
            GameUtil.initPanels();
        }
    }

    /**
     * Explosions added here are drawn and removed by paintScene; kinds 2 and 3 use the vertical
     * image set.
     */
    public final void addExplosion(int x, int y, int kind) {
        explosions.addElement(new Explosion(x, y, kind));
    }

    public static void addShrapnel(Hotspot spot) {
        hotspots.addElement(spot);
    }

    public static void addFloatEffect(MidBullet bullet) {
        midBullets.addElement(bullet);
    }

    public static void addBlast(Trajectory trajectory) {
        trajectories.addElement(trajectory);
    }

    /**
     * Fires a big bullet from (x, y) at the hero's centre, with a random kind of 0 or 1.
     */
    public static void spawnSmoke(int x, int y) {
        BigBullet bullet = new BigBullet(x, y, hero.posX + hero.width / 2,
                hero.posY + hero.height / 2, GameUtil.randomInt(0, 1));
        bigBullets.addElement(bullet);
    }

    /**
     * Prepares the dialog for selectedStage: picks its speaker pattern, wraps every entry to 220
     * px, and sizes a DialogBox just above the bar. With a 12-px font, 60 / 12 gives 5 lines per
     * page.
     */
    private void initDialog() {
        dialogState = 0;
        dialogIndex = 0;
        slideTimer = 0;
        bounceIndex = 0;
        dialogPattern = levelPatterns[selectedStage];
        dialogWrapped = new String[dialogLines[selectedStage].length][];
        for (int i = 0; i < dialogWrapped.length; i++)
            dialogWrapped[i] = GameUtil.wrapText(
                    dialogLines[selectedStage][i], 220);
        linesPerPage = dialogHeight / GameUtil.fontImage.getHeight();
        dialog = null;
        dialog = new DialogBox(10, 320 - dialogBarImage.getHeight()
                - dialogHeight + 2, linesPerPage,
                GameUtil.fontImage.getHeight());
        dialog.setLines(dialogWrapped[dialogIndex]);
    }

    /**
     * Side 0 draws the left portrait anchored top-left (20); side 1 draws the right one anchored
     * top-right (24) at x, with its edge one image width to the left.
     */
    private static void drawPortrait(Graphics graphics, int x, int y,
            int side) {
        if (side == 0) {
            graphics.drawImage(GameUtil.leftIconImage, x, y, 20);
            GameUtil.drawShieldIcon(graphics, x, y);
            return;
        }
        if (side == 1) {
            graphics.drawImage(GameUtil.redBarImage, x, y, 24);
            GameUtil.drawBarEdge(graphics, x - GameUtil.redBarImage.getWidth(), y);
        }
    }

    /**
     * Adds to score; the menu passes -1 to spend a point. The flag is not used.
     */
    public static void addScore(int points, boolean flag) {
        score += points;
    }

    /**
     * Drops references held by actors: each Enemy's minion and minion list, and each BossStage's
     * enemy, projectile, missile and bullet lists.
     */
    public static void releaseImages() {
        for (int i = 0; i < actors.size(); i++) {
            if (actors.elementAt(i) instanceof Enemy) {
                Enemy enemy;
                if ((enemy = (Enemy) actors.elementAt(i)).minion != null)
                    enemy.minion = null;
                if (enemy.minions != null)
                    enemy.minions.removeAllElements();
            } else if (actors.elementAt(i) instanceof BossStage) {
                BossStage boss;
                if ((boss = (BossStage) actors.elementAt(i)).enemies != null)
                    boss.enemies.removeAllElements();
                if (boss.projectiles != null)
                    boss.projectiles.removeAllElements();
                if (boss.missiles != null)
                    boss.missiles.removeAllElements();
                if (boss.bullets != null)
                    boss.bullets.removeAllElements();
            }
        }
    }

    /**
     * One-shot explosion of four frames, placed in map coordinates and drawn relative to the
     * camera.
     */
    final class Explosion {
        int kind;
        int x;
        int y;
        int frame;
        Image[] frames;
        boolean done;

        Explosion(int x1, int y1, int kind1) {
            x = x1;
            y = y1;
            kind = kind1;
            // Kinds above 1 use the vertical images, kinds 0 and 1 the horizontal ones.
            if (kind1 > 1) {
                frames = tankSignVImages;
                return;
            }
            frames = tankSignHImages;
        }
    }

    /**
     * A reward number at a map position; frame indexes sparkOffsets, and done is set after the
     * last offset.
     */
    final class FloatingText {
        int x;
        int y;
        int value;
        int frame;
        boolean done;

        FloatingText(int x1, int y1, int value1) {
            x = x1;
            y = y1;
            value = value1;
        }
    }

    /**
     * Pages a list of wrapped lines and tracks how much of the current page has been typed.
     */
    private final class DialogBox {
        String[] lines = null;
        int perPage;
        int textX;
        int textY;
        int lineHeight;
        int pageCount;
        int pageIndex;
        int lineIndex;
        int charCount;
        boolean done;

        /**
         * Starts a new entry on page 0 with typing restarted. The page count rounds up, e.g. 7
         * lines at 3 per page give 3 pages.
         */
        public final void setLines(String[] newLines) {
            lines = newLines;
            pageCount = lines.length / perPage
                    + (lines.length % perPage == 0 ? 0 : 1);
            pageIndex = 0;
            charCount = 0;
            setDone(false);
        }

        /**
         * The text x is fixed at 10, and the x argument is not stored.
         */
        public DialogBox(int x, int textY, int perPage, int lineHeight) {
            new StringBuffer();
            this.perPage = perPage;
            lineIndex = 0;
            textX = 10;
            this.textY = textY;
            this.lineHeight = lineHeight;
        }

        /**
         * Also moves typing back to the first line; callers that need another line set lineIndex
         * after calling this.
         */
        public final void setDone(boolean done) {
            lineIndex = 0;
            this.done = done;
        }
    }
}
