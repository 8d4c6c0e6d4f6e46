/*
 * Draws one 14x14 icon from a vertical strip image. loadImages must run before drawSign, and the
 * constructor does nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArmsSign {

    private static Image signImage;
    private static int iconWidth = 14;
    private static int iconHeight = 14;

    static {
        String[] loreA = new String[]{
            "Закрытый", "Точеные", "Были оборудованы"};
        String[] loreB = new String[]{
            "Экскаватор", "Щит области", "Возмещение", "Bomberma"
        };

    }

    public ArmsSign(BattleScreen b, Hero hero) {
    }

    public static void loadImages() {
        signImage = GameUtil.loadImage("/armsSign.io");
    }

    public static void drawSign(Graphics g, int x, int y, int type) {
        g.setClip(x, y, iconWidth, iconHeight);
        // The clip shows one cell, and the strip is shifted up by type cells: type 2 moves it up
        // 28 pixels, so image rows 28 to 41 fill the clip.
        g.drawImage(signImage, x, y - type * iconHeight, 0);
        GameUtil.resetClip(g);
    }
}
