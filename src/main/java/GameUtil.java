import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen game canvas: a frame loop of rewardStep ms that draws into an off-screen
 * buffer, the key state, the screens around the battle (loading, menu, story, recommend, gallery,
 * stage select, retry, won) and the helpers the other classes call.
 */
public final class GameUtil extends Canvas implements Runnable {
    static int fadeX, fadeY, menuScroll, menuSelect, panelIndex, levelType;
    static int rewardStep = 100;
    static int stageCount = 10;
    static long timeOffset;
    static boolean invincible, showIntro;
    static Image ammoSource, panelSource, sideSource, redBarImage, leftIconImage, selectImage,
            selectShadowImage, fontImage;

    /** Screens, the values of screen. */
    static final int LOADING = 0, MENU = 1, STORY = 2, RECOMMEND = 3, GALLERY = 4, STAGES = 5,
            BATTLE = 6, RETRY = 7, WON = 8;
    /** The screen the next frame runs. */
    static int screen = LOADING;
    /** The canvas, once MidletHost has made it. */
    static GameUtil canvas;

    /** Manifest property that names the page of the recommend screen's download button. */
    private static final String DOWNLOAD_PROPERTY = "Download-URL";
    /** Record store of the stage progress: record 1 holds one byte per group (see clearSelection). */
    private static final String STAGE_STORE = "stages";
    private static final int GROUPS = 5;
    private static final int LOAD_STEPS = 130;
    private static final int KEY_LEFT_SOFT = -6, KEY_RIGHT_SOFT = -7;
    private static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, ACTION = 32,
            LEFT_SOFT = 64, RIGHT_SOFT = 128;
    private static final String[] MENU_ITEMS = {"Новая игра", "Сюжет", "Рекомендуем", "Галерея",
            "Выход"};
    private static final String[] GALLERY_TITLES = {"Враги", "Босс: форма 1", "Босс: форма 2",
            "Босс: форма 3", "Бонусы"};
    private static Random random = new Random();
    private static Font font;
    private static Image buffer;
    private static Graphics bufferGraphics;
    private volatile Thread thread;

    /** Keys held now; keys pressed and released since the last frame; the same for this frame. */
    private static int held, pressedPending, releasedPending, pressed, released;
    /** 0 no panel change, 1 asked for (resetPanelTop), 2 done and not yet reported. */
    private static int panelState;

    private static BattleScreen battle;
    private static MenuData menuData;
    /** Highest unlocked stage of each group, -1 while the group is closed. */
    private static int[] unlocked = {0, -1, -1, -1, -1};
    private static int cursor;
    private static int storyLine;
    private static int galleryPage;

    GameUtil() {
        canvas = this;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        buffer = Image.createImage(240, 320);
        bufferGraphics = buffer.getGraphics();
    }

    /** Starts the frame loop if it is not running. */
    void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /** Ends the frame loop after the frame it is in. */
    void stop() {
        thread = null;
    }

    public void run() {
        Thread me = Thread.currentThread();
        while (thread == me) {
            long begin = System.currentTimeMillis();
            frame();
            long wait = rewardStep - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: takes this frame's key edges, runs the screen into the buffer, shows it. */
    void frame() {
        synchronized (this) {
            pressed = pressedPending;
            released = releasedPending;
            pressedPending = 0;
            releasedPending = 0;
        }
        Graphics g = bufferGraphics;
        resetClip(g);
        g.setFont(font);
        switch (screen) {
        case LOADING:
            load();
            screen = MENU;
            break;
        case MENU:
            runMenu(g);
            break;
        case STORY:
            runStory(g);
            break;
        case RECOMMEND:
            runRecommend(g);
            break;
        case GALLERY:
            runGallery(g);
            break;
        case STAGES:
            runStages(g);
            break;
        case BATTLE:
            // The summary continues on fire once it shows; the shop closes on the left soft key.
            if (BattleScreen.gamePhase == 3 && isFirePressed() && fadeX == 9 && fadeY == 240)
                BattleScreen.resetFlash();
            if (BattleScreen.gamePhase == 4 && isLeftPressed())
                BattleScreen.resetFlash();
            // The super shield pickup (banner kind 2) keeps the hero from harm while it lasts.
            invincible = BattleScreen.bannerKind == 2;
            battle.handleMenuInput();
            battle.paintScene(g);
            break;
        case RETRY:
            runRetry(g);
            break;
        case WON:
            runWon(g);
            break;
        }
        // A panel change asked for in this frame is done from the next frame on.
        if (panelState == 1)
            panelState = 2;
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (this) {
            held |= bit;
            pressedPending |= bit;
        }
    }

    protected void keyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (this) {
            held &= ~bit;
            releasedPending |= bit;
        }
    }

    /** The key bit of a key code: soft keys by code, 5 and 1 by number, the rest by game action. */
    private int keyBit(int keyCode) {
        if (keyCode == KEY_LEFT_SOFT)
            return LEFT_SOFT;
        if (keyCode == KEY_RIGHT_SOFT)
            return RIGHT_SOFT;
        if (keyCode == KEY_NUM5)
            return FIRE;
        if (keyCode == KEY_NUM1)
            return ACTION;
        switch (getGameAction(keyCode)) {
        case Canvas.UP:
            return UP;
        case Canvas.DOWN:
            return DOWN;
        case Canvas.LEFT:
            return LEFT;
        case Canvas.RIGHT:
            return RIGHT;
        case Canvas.FIRE:
            return FIRE;
        }
        return 0;
    }

    /** Loads everything the game draws, moving the loading bar, and reads the stage progress. */
    private static void load() {
        setLoadStep(0);
        leftIconImage = loadImage("/portraitLeft.io");
        redBarImage = loadImage("/portraitRight.io");
        selectImage = loadImage("/select.io");
        selectShadowImage = loadImage("/selectShadow.io");
        ammoSource = loadImage("/ammo.io");
        panelSource = loadImage("/rightSoftPanel.io");
        sideSource = loadImage("/sideSign.io");
        fontImage = Image.createImage(1, font.getHeight());
        Hotspot.image = loadImage("/shrapnel.io");
        setLoadStep(20);
        battle = new BattleScreen();
        setLoadStep(64);
        battle.loadImages();
        Banner.loadImage();
        ArmsSign.loadImages();
        setLoadStep(127);
        BigBullet.loadImages();
        MidBullet.loadImages();
        setLoadStep(128);
        menuData = new MenuData();
        menuData.initLayout();
        menuData.loadMenuImages();
        setLoadStep(129);
        byte[] data = SpriteDraw.readWriteRecord(true, null, STAGE_STORE);
        if (data != null)
            for (int i = 0; i < GROUPS; i++)
                unlocked[i] = data[i];
        setLoadStep(LOAD_STEPS);
    }

    /** Shows the loading bar at step (of LOAD_STEPS) at once. */
    static void setLoadStep(int step) {
        Graphics g = bufferGraphics;
        resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawText(g, "Загрузка...", 120, 140, Graphics.TOP | Graphics.HCENTER, 0xffffff);
        g.setColor(0x808080);
        g.drawRect(19, 169, 201, 11);
        g.setColor(0x40c040);
        g.fillRect(20, 170, 200 * step / LOAD_STEPS, 10);
        canvas.repaint();
        canvas.serviceRepaints();
    }

    private static void runMenu(Graphics g) {
        if (isUpKey())
            cursor = (cursor + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
        else if (isDownKey())
            cursor = (cursor + 1) % MENU_ITEMS.length;
        else if (isFirePressed()) {
            switch (cursor) {
            case 0:
                Hero.resetLevels();
                BattleScreen.hero.reset();
                BattleScreen.totalScore = 0;
                showStages(0);
                break;
            case 1:
                menuData.menuState = 0;
                storyLine = 0;
                screen = STORY;
                break;
            case 2:
                menuData.selectedItem = 0;
                screen = RECOMMEND;
                break;
            case 3:
                galleryPage = 0;
                screen = GALLERY;
                break;
            case 4:
                canvas.stop();
                ((MIDlet) MidletHost.main).notifyDestroyed();
                break;
            }
            return;
        }
        drawScreenBase(g, "Меню");
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            int y = 100 + i * 30;
            if (i == cursor) {
                g.setColor(0x3060a0);
                g.fillRect(50, y - 4, 140, font.getHeight() + 8);
            }
            drawText(g, MENU_ITEMS[i], 120, y, Graphics.TOP | Graphics.HCENTER, 0xffffff);
        }
        drawSoftKeys(g, null, "5: выбрать");
    }

    /** Pages through MenuData's intro texts; 5 turns the page, the left soft key goes back. */
    private static void runStory(Graphics g) {
        String[] lines = menuData.textLines[menuData.menuState];
        int perPage = menuData.screenHeight / font.getHeight();
        if (isLeftPressed()) {
            screen = MENU;
            return;
        }
        if (isFirePressed()) {
            if (storyLine + perPage < lines.length) {
                storyLine += perPage;
            } else if (menuData.menuState < menuData.textLines.length - 1) {
                menuData.menuState++;
                storyLine = 0;
            } else {
                screen = MENU;
                return;
            }
            lines = menuData.textLines[menuData.menuState];
        }
        drawScreenBase(g, "Сюжет");
        for (int i = storyLine; i < lines.length && i < storyLine + perPage; i++)
            drawText(g, lines[i], 32, 40 + (i - storyLine) * font.getHeight(),
                    Graphics.TOP | Graphics.LEFT, 0xffffff);
        drawSoftKeys(g, "Назад", "5: далее");
    }

    /** MenuData's images with two buttons: download (opens DOWNLOAD_PROPERTY) and return. */
    private static void runRecommend(Graphics g) {
        if (isLeftKey() || isRightKey())
            menuData.selectedItem = 1 - menuData.selectedItem;
        if (isLeftPressed()) {
            screen = MENU;
            return;
        }
        if (isFirePressed()) {
            if (menuData.selectedItem == 0) {
                MenuData.openAppUrl(DOWNLOAD_PROPERTY);
            } else {
                screen = MENU;
                return;
            }
        }
        drawScreenBase(g, null);
        int y = 8;
        Image[] column = {menuData.recommendTitle0, menuData.recommendImages[0],
                menuData.recommendTitle1, menuData.recommendImages[1]};
        for (int i = 0; i < column.length; i++) {
            g.drawImage(column[i], 120, y, Graphics.TOP | Graphics.HCENTER);
            y += column[i].getHeight() + 4;
        }
        Image[] buttons = {menuData.downloadImage, menuData.returnImage};
        for (int i = 0; i < buttons.length; i++) {
            int x = 60 + i * 120;
            g.drawImage(buttons[i], x, menuData.buttonY, Graphics.BOTTOM | Graphics.HCENTER);
            if (i == menuData.selectedItem) {
                g.setColor(0xffff00);
                g.drawRect(x - buttons[i].getWidth() / 2 - 2,
                        menuData.buttonY - buttons[i].getHeight() - 2,
                        buttons[i].getWidth() + 3, buttons[i].getHeight() + 3);
            }
        }
    }

    /** Pages 0-3 through BossStage.drawAnimated (the enemies, then the boss forms), page 4 the pickups. */
    private static void runGallery(Graphics g) {
        if (isLeftKey())
            galleryPage = (galleryPage + GALLERY_TITLES.length - 1) % GALLERY_TITLES.length;
        else if (isRightKey())
            galleryPage = (galleryPage + 1) % GALLERY_TITLES.length;
        else if (isLeftPressed() || isFirePressed()) {
            screen = MENU;
            return;
        }
        drawScreenBase(g, GALLERY_TITLES[galleryPage]);
        if (galleryPage < 4) {
            battle.bossStage.drawAnimated(g, 120, 160, galleryPage);
            resetClip(g);
        } else {
            for (int i = 0; i < Banner.names.length; i++) {
                int y = 50 + i * 30;
                Banner.paintIcon(g, 20, y, i);
                drawText(g, Banner.names[i], 42, y, Graphics.TOP | Graphics.LEFT, 0xffffff);
            }
        }
        drawSoftKeys(g, "Назад", "< >");
    }

    /** Opens stage select with the cursor on stage s. */
    private static void showStages(int s) {
        cursor = s;
        screen = STAGES;
    }

    /** The 50 stages in rows of 10, one row per group; only unlocked stages can be chosen. */
    private static void runStages(Graphics g) {
        int group = cursor / 10;
        int stage = cursor % 10;
        if (isLeftKey() && stage > 0)
            cursor--;
        else if (isRightKey() && stage < unlocked[group])
            cursor++;
        else if (isUpKey() && group > 0)
            cursor = (group - 1) * 10 + Math.min(stage, unlocked[group - 1]);
        else if (isDownKey() && group < GROUPS - 1 && unlocked[group + 1] >= 0)
            cursor = (group + 1) * 10 + Math.min(stage, unlocked[group + 1]);
        else if (isLeftPressed()) {
            cursor = 0;
            screen = MENU;
            return;
        } else if (isFirePressed()) {
            BattleScreen.selectedStage = cursor;
            levelType = cursor / 10;
            battle.tileMap.loadTileSet();
            battle.startLevel();
            screen = BATTLE;
            return;
        }
        drawScreenBase(g, "Выбор уровня");
        for (int i = 0; i < GROUPS; i++) {
            int y = 40 + i * 52;
            drawText(g, "Глава " + (i + 1), 12, y, Graphics.TOP | Graphics.LEFT, 0xffffff);
            for (int k = 0; k < 10; k++) {
                int x = 16 + k * 21;
                boolean open = k <= unlocked[i];
                g.setColor(open ? 0x3060a0 : 0x404040);
                g.fillRect(x, y + 18, 19, 19);
                if (i * 10 + k == cursor) {
                    g.setColor(0xffff00);
                    g.drawRect(x - 1, y + 17, 20, 20);
                }
                if (open)
                    drawText(g, String.valueOf(k + 1), x + 10, y + 21,
                            Graphics.TOP | Graphics.HCENTER, 0xffffff);
            }
        }
        drawSoftKeys(g, "Меню", "5: начать");
    }

    /** After a failed stage: retry it or go to stage select, panelIndex being the cursor. */
    private static void runRetry(Graphics g) {
        if (isUpKey() || isDownKey())
            panelIndex = 1 - panelIndex;
        else if (isFirePressed()) {
            if (panelIndex == 0) {
                battle.startLevel();
                screen = BATTLE;
            } else {
                leaveBattle();
                showStages(BattleScreen.selectedStage);
            }
            return;
        }
        drawScreenBase(g, "Поражение");
        String[] items = {"Повторить", "Выбор уровня"};
        for (int i = 0; i < items.length; i++) {
            int y = 130 + i * 30;
            if (i == panelIndex) {
                g.setColor(0x3060a0);
                g.fillRect(50, y - 4, 140, font.getHeight() + 8);
            }
            drawText(g, items[i], 120, y, Graphics.TOP | Graphics.HCENTER, 0xffffff);
        }
        drawSoftKeys(g, null, "5: выбрать");
    }

    private static void runWon(Graphics g) {
        if (isFirePressed()) {
            cursor = 0;
            screen = MENU;
            return;
        }
        drawScreenBase(g, "Победа!");
        drawText(g, "Все уровни пройдены", 120, 120, Graphics.TOP | Graphics.HCENTER, 0xffffff);
        drawText(g, "Очки: " + BattleScreen.totalScore, 120, 150, Graphics.TOP | Graphics.HCENTER,
                0xffff00);
        drawSoftKeys(g, null, "5: в меню");
    }

    /** Releases what a battle holds when play goes back to the screens around it. */
    private static void leaveBattle() {
        BattleScreen.releaseImages();
        TileMap.releaseTiles();
    }

    /** Clears the screen and draws a title at the top (none when null). */
    static void drawScreenBase(Graphics g, String title) {
        resetClip(g);
        g.setColor(0x101828);
        g.fillRect(0, 0, 240, 320);
        if (title != null)
            drawText(g, title, 120, 10, Graphics.TOP | Graphics.HCENTER, 0xffff00);
    }

    /** Labels of the left soft key and of the 5 key along the bottom; null draws none. */
    private static void drawSoftKeys(Graphics g, String left, String five) {
        int y = 318;
        if (left != null)
            drawText(g, left, 2, y, Graphics.BOTTOM | Graphics.LEFT, 0xffffff);
        if (five != null)
            drawText(g, five, 120, y, Graphics.BOTTOM | Graphics.HCENTER, 0xc0c0c0);
    }

    /** A string in colour with a black shadow, over the whole screen. */
    private static void drawText(Graphics g, String s, int x, int y, int anchor, int color) {
        resetClip(g);
        g.setFont(font);
        g.setColor(0);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** Two-digit form of 0-99. */
    private static String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /** The image at name, or null (and a stack trace naming it) when it cannot be read. */
    static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            new Exception(name).printStackTrace();
            return null;
        }
    }

    /** Cell i of a vertical strip of w x h cells. */
    static Image cropFrame(Image img, int w, int h, int i) {
        return Image.createImage(img, 0, i * h, w, h, 0);
    }

    /** Sets the clip back to the whole 240x320 screen. */
    static void resetClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    /** True when the two boxes share at least one pixel. */
    static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** True with a chance of percent in 100. */
    static boolean chance(int percent) {
        return random.nextInt(100) < percent;
    }

    /** A random number from lo to hi, both included. */
    static int randomInt(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }

    /** Sine of whole degrees, in thousandths. */
    static int sin(int deg) {
        return (int) (Math.sin(Math.toRadians(deg)) * 1000);
    }

    /** Cosine of whole degrees, in thousandths. */
    static int cos(int deg) {
        return (int) (Math.cos(Math.toRadians(deg)) * 1000);
    }

    /** Splits s into lines no wider than width in the game font, breaking at spaces and at '\n'. */
    static String[] wrapText(String s, int width) {
        Vector lines = new Vector();
        int start = 0;
        int space = -1;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                if (i > start)
                    lines.addElement(s.substring(start, i));
                start = i + 1;
                space = -1;
                continue;
            }
            if (i > start && font.substringWidth(s, start, i - start + 1) > width) {
                if (space > start) {
                    lines.addElement(s.substring(start, space));
                    start = space + 1;
                } else {
                    lines.addElement(s.substring(start, i));
                    start = i;
                }
                space = -1;
            }
            if (c == ' ')
                space = i;
        }
        if (start < s.length())
            lines.addElement(s.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Draws img whole at x, y with a SpriteDraw transform. */
    static void drawBar(Graphics g, Image img, int x, int y, int transform) {
        SpriteDraw.drawTransformed(g, img, 0, 0, img.getWidth(), img.getHeight(), x, y, transform);
        resetClip(g);
    }

    /** The hero's health under the summary portrait drawn at x, y. */
    static void drawHpBar(Graphics g, int x, int y) {
        int w = redBarImage.getWidth();
        y += redBarImage.getHeight() + 4;
        resetClip(g);
        g.setColor(0);
        g.fillRect(x, y, w, 6);
        g.setColor(0xd02020);
        g.fillRect(x, y, w * BattleScreen.hero.getHealthPermille(BattleScreen.hero.health) / 1000, 6);
        g.setColor(0xffffff);
        g.drawRect(x, y, w - 1, 5);
    }

    /**
     * The bottom band of the shop and the summary, its top 12 px below y, with the key labels:
     * in the shop the left soft key goes back and the right soft key or 5 buys; in the summary 5
     * goes on.
     */
    static void drawSlide(Graphics g, int y) {
        resetClip(g);
        g.setColor(0x203048);
        g.fillRect(0, y + 12, 240, 320 - y - 12);
        g.setColor(0x6080a0);
        g.drawLine(0, y + 12, 240, y + 12);
        if (BattleScreen.gamePhase == 4) {
            drawText(g, "Назад", 2, y + 78, Graphics.BOTTOM | Graphics.LEFT, 0xffffff);
            drawText(g, "Купить", 238, y + 78, Graphics.BOTTOM | Graphics.RIGHT, 0xffffff);
        } else {
            drawText(g, "5: далее", 238, y + 78, Graphics.BOTTOM | Graphics.RIGHT, 0xffffff);
        }
    }

    /** The shop's frame behind the list. */
    static void drawBackdrop(Graphics g) {
        resetClip(g);
        g.setColor(0x182438);
        g.fillRect(30, 48, 180, 210);
        g.setColor(0x6080a0);
        g.drawRect(30, 48, 179, 209);
    }

    /** The shop's hint that 5 buys or equips the selected row, on the band at y. */
    static void drawPanelTopAt(Graphics g, int y) {
        drawText(g, "5: выбрать", 36, y + 16, Graphics.TOP | Graphics.LEFT, 0xffff00);
    }

    /** Draws a for five frames, then b for five, counting frames in menuSelect. */
    static void drawSwitch(Graphics g, int x, int y, Image a, Image b) {
        menuSelect++;
        resetClip(g);
        g.drawImage(menuSelect / 5 % 2 == 0 ? a : b, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** The dialog's background from y down. */
    static void drawDialogBase(Graphics g, int y) {
        resetClip(g);
        g.setColor(0x101828);
        g.fillRect(0, y, 240, 320 - y);
    }

    /** A small shield badge on the corner of the left portrait drawn at x, y. */
    static void drawShieldIcon(Graphics g, int x, int y) {
        resetClip(g);
        g.setColor(0x3060a0);
        g.fillRect(x + 4, y + 4, 10, 12);
        g.setColor(0xffffff);
        g.drawRect(x + 4, y + 4, 9, 11);
    }

    /** The edge line along the left side of the right portrait, whose left edge is x. */
    static void drawBarEdge(Graphics g, int x, int y) {
        resetClip(g);
        g.setColor(0xffffff);
        g.drawLine(x, y, x, y + redBarImage.getHeight() - 1);
    }

    /** Minutes and seconds as m:ss, left at x. */
    static void drawClock(Graphics g, int x, int y, int minutes, int seconds) {
        drawText(g, minutes + ":" + twoDigits(seconds), x, y, Graphics.TOP | Graphics.LEFT, 0xffffff);
    }

    /** A countdown as seconds.tenths (tenths given as 0-90), left at x. */
    static void drawTime(Graphics g, int x, int y, int seconds, int tenths) {
        drawText(g, seconds + "." + twoDigits(tenths), x, y, Graphics.TOP | Graphics.LEFT, 0xffff00);
    }

    /** A value, left at x. */
    static void drawValue(Graphics g, int x, int y, int value) {
        drawText(g, String.valueOf(value), x, y, Graphics.TOP | Graphics.LEFT, 0xffffff);
    }

    /** A score or the coin balance, right-aligned at x. */
    static void drawScore(Graphics g, int x, int y, int value) {
        drawText(g, String.valueOf(value), x, y, Graphics.TOP | Graphics.RIGHT, 0xffff00);
    }

    /** value/max, left at x. */
    static void drawNumber(Graphics g, int x, int y, int value, int max) {
        drawText(g, value + "/" + max, x, y, Graphics.TOP | Graphics.LEFT, 0xffffff);
    }

    /** A shop stat: ending at x, or starting at x when right (the value after the upgrade). */
    static void drawPrice(Graphics g, int x, int y, int value, boolean right) {
        drawText(g, String.valueOf(value), x, y - 3,
                Graphics.TOP | (right ? Graphics.LEFT : Graphics.RIGHT), right ? 0x80ff80 : 0xffffff);
    }

    /** A reward rising over the map, with a plus sign when plus. */
    static void drawFloating(Graphics g, int x, int y, int value, boolean plus) {
        drawText(g, (plus ? "+" : "") + value, x, y, Graphics.TOP | Graphics.LEFT, 0xffff00);
    }

    /** A vertical gradient from colour from at the top to to at the bottom. */
    static void fillGradient(Graphics g, int x, int y, int w, int h, int from, int to) {
        for (int i = 0; i < h; i++) {
            int r = ((from >> 16 & 255) * (h - i) + (to >> 16 & 255) * i) / h;
            int gr = ((from >> 8 & 255) * (h - i) + (to >> 8 & 255) * i) / h;
            int b = ((from & 255) * (h - i) + (to & 255) * i) / h;
            g.setColor(r, gr, b);
            g.fillRect(x, y + i, w, 1);
        }
    }

    /** Drops any panel change asked for. */
    static void initPanels() {
        panelState = 0;
    }

    /** True once, the frame after resetPanelTop asked for a panel change. */
    static boolean panelFinished() {
        if (panelState == 2) {
            panelState = 0;
            return true;
        }
        return false;
    }

    /** Asks for a panel change (opening or closing the shop, leaving the summary). */
    static void resetPanelTop() {
        panelState = 1;
    }

    /**
     * Called by the battle when its stage panel ends: after a clear (gamePhase 3, selectedStage
     * already the next stage) it starts that stage; after a fail (gamePhase 2) it offers a retry.
     */
    static void tickPanel() {
        if (BattleScreen.gamePhase == 2) {
            panelIndex = 0;
            screen = RETRY;
        } else {
            battle.startLevel();
        }
    }

    static boolean isUp() {
        return (held & UP) != 0;
    }

    static boolean isDown() {
        return (held & DOWN) != 0;
    }

    static boolean isLeft() {
        return (held & LEFT) != 0;
    }

    static boolean isRight() {
        return (held & RIGHT) != 0;
    }

    /** Up pressed this frame. */
    static boolean isUpKey() {
        return (pressed & UP) != 0;
    }

    /** Down pressed this frame. */
    static boolean isDownKey() {
        return (pressed & DOWN) != 0;
    }

    private static boolean isLeftKey() {
        return (pressed & LEFT) != 0;
    }

    private static boolean isRightKey() {
        return (pressed & RIGHT) != 0;
    }

    /** 5 or FIRE pressed this frame. */
    static boolean isFirePressed() {
        return (pressed & FIRE) != 0;
    }

    /** 5 or FIRE released this frame: the shot goes. */
    static boolean isFireJustPressed() {
        return (released & FIRE) != 0;
    }

    /** 5 or FIRE held: the shot charges. */
    static boolean isHoldingAttack() {
        return (held & FIRE) != 0;
    }

    /** 1 pressed this frame: the weapon is used. */
    static boolean isActionPressed() {
        return (pressed & ACTION) != 0;
    }

    /** Left soft key pressed this frame. */
    static boolean isLeftPressed() {
        return (pressed & LEFT_SOFT) != 0;
    }

    /** Right soft key pressed this frame. */
    static boolean isSelectPressed() {
        return (pressed & RIGHT_SOFT) != 0;
    }

    /** Sound effect id as a short tone. */
    static void playEffect(int id) {
        tone(60 + id * 2, 80);
    }

    /** The shop's purchase click. */
    static void playTick() {
        tone(84, 40);
    }

    private static void tone(int note, int ms) {
        try {
            Manager.playTone(note, ms, 60);
        } catch (Exception e) {
        }
    }

    /** Unlocks stage (0-9) of the current group. */
    static void setStage(int stage) {
        unlocked[levelType] = stage;
    }

    /** flag true: the current group is done and the next one opens at its first stage. */
    static void setStageFlag(boolean flag) {
        if (flag && levelType < GROUPS - 1 && unlocked[levelType + 1] < 0)
            unlocked[levelType + 1] = 0;
    }

    /** True when the current group is the last. */
    static boolean isLastStage() {
        return levelType == GROUPS - 1;
    }

    /** Highest unlocked stage (0-9) of the current group. */
    static int unlockedStages() {
        return unlocked[levelType];
    }

    /** Saves the stage progress: one byte per group, its highest unlocked stage or -1. */
    static void clearSelection() {
        byte[] data = new byte[GROUPS];
        for (int i = 0; i < GROUPS; i++)
            data[i] = (byte) unlocked[i];
        SpriteDraw.readWriteRecord(false, data, STAGE_STORE);
    }

    /** After the last stage of a group: stage select, on the next group's first stage. */
    static void showLevelSelect() {
        leaveBattle();
        showStages((levelType + 1) * 10);
    }

    /** After the last stage of the last group: the won screen, then the menu. */
    static void onGameWon() {
        leaveBattle();
        screen = WON;
    }
}
