import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil extends Canvas implements Runnable {
    static int fadeX, fadeY, menuScroll, menuSelect, panelIndex, levelType;
    static int rewardStep = 100;
    static int stageCount = 10;
    static long timeOffset;
    static boolean invincible, showIntro;
    static Image ammoSource, panelSource, sideSource, redBarImage, leftIconImage, selectImage,
            selectShadowImage, fontImage;

    public void run() {
    }

    protected void paint(Graphics g) {
    }

    static Image loadImage(String name) { return null; }
    static Image cropFrame(Image img, int w, int h, int i) { return null; }
    static void resetClip(Graphics g) { }
    static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) { return false; }
    static boolean chance(int percent) { return false; }
    static int randomInt(int lo, int hi) { return lo; }
    static int sin(int deg) { return 0; }
    static int cos(int deg) { return 0; }
    static String[] wrapText(String s, int width) { return new String[] {s}; }
    static void setLoadStep(int step) { }
    static void drawBar(Graphics g, Image img, int x, int y, int transform) { }
    static void drawHpBar(Graphics g, int x, int y) { }
    static void drawSlide(Graphics g, int y) { }
    static void drawBackdrop(Graphics g) { }
    static void drawPanelBackground(Graphics g) { }
    static void drawPanelTopAt(Graphics g, int y) { }
    static void drawSwitch(Graphics g, int x, int y, Image a, Image b) { }
    static void drawDialogBase(Graphics g, int y) { }
    static void drawShieldIcon(Graphics g, int x, int y) { }
    static void drawBarEdge(Graphics g, int x, int y) { }
    static void drawClock(Graphics g, int x, int y, int minutes, int seconds) { }
    static void drawTime(Graphics g, int x, int y, int seconds, int tenths) { }
    static void drawValue(Graphics g, int x, int y, int value) { }
    static void drawScore(Graphics g, int x, int y, int value) { }
    static void drawNumber(Graphics g, int x, int y, int value, int max) { }
    static void drawSmallNumber(Graphics g, int x, int y, int value) { }
    static void drawPrice(Graphics g, int x, int y, int value, boolean right) { }
    static void drawFloating(Graphics g, int x, int y, int value, boolean plus) { }
    static void drawCoinsSmall(Graphics g, int x, int y, int value) { }
    static void fillGradient(Graphics g, int x, int y, int w, int h, int from, int to) { }
    static void initPanels() { }
    static boolean panelFinished() { return false; }
    static void resetPanelTop() { }
    static void tickPanel() { }
    static boolean isUp() { return false; }
    static boolean isDown() { return false; }
    static boolean isLeft() { return false; }
    static boolean isRight() { return false; }
    static boolean isUpKey() { return false; }
    static boolean isDownKey() { return false; }
    static boolean isFirePressed() { return false; }
    static boolean isFireJustPressed() { return false; }
    static boolean isHoldingAttack() { return false; }
    static boolean isActionPressed() { return false; }
    static boolean isLeftPressed() { return false; }
    static boolean isSelectPressed() { return false; }
    static void playEffect(int id) { }
    static void playTick() { }
    static void setStage(int stage) { }
    static void setStageFlag(boolean flag) { }
    static boolean isLastStage() { return false; }
    static int unlockedStages() { return 0; }
    static void clearSelection() { }
    static void showLevelSelect() { }
    static void onGameWon() { }
}
