/*
 * Shows an icon over an Enemy and times it out. After construction each paint only recentres it on
 * the owner. start then records the time: for the first 5000 ms the icon is drawn steadily with a
 * red outline, until 8000 ms it blinks, and after that nothing is drawn and isDone returns true.
 * The lift value picks the icon's row in the strip image. paintIdle and paintIcon draw icons from
 * the same strip independently of this timed sequence.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Banner {

    private static Image image;

    private Enemy owner;
    private long startTime;
    static int width = 14;
    static int height = 14;
    private long elapsed;
    /**
     * Set only by a constructor that finds it null, so it keeps pointing at the first Banner
     * created until other code clears it.
     */
    static Banner instance;
    private boolean blink;
    private int blinkTick;
    /**
     * Row of the icon in the strip image; paintBody shifts the image up by lift times height to
     * show that row.
     */
    byte lift;
    private byte phase;
    int screenX;
    int screenY;

    static String[] names = {"\u0420\u0435\u043c\u043e\u043d\u0442 \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430",
                "\u0412\u0440\u0435\u043c\u044f \u0438 \u043f\u0440\u043e\u0441\u0442\u0440\u0430\u043d\u0441\u0442\u0432\u043e \u043c\u0430\u0448\u0438\u043d\u044b",
                "\u0421\u0443\u043f\u0435\u0440 \u0449\u0438\u0442",
                "\u0421\u0438\u043b\u044c\u043d\u0430\u044f \u043e\u0431\u043e\u0440\u043e\u043d\u0430",
                "\u041f\u0440\u0435\u0434\u0432\u0430\u0440\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0431\u043e\u043c\u0431\u0430",
                "\u042f\u0434\u0435\u0440\u043d\u044b\u0435 \u0431\u0430\u0442\u0430\u0440\u0435\u0438",
                "\u0423\u0441\u043a\u043e\u0440\u0438\u0442\u0435\u043b\u044c"};

    public Banner(Enemy m, byte height) {
        if (instance == null) {
            instance = this;
        }
        m.visible = true;
        this.lift = height;
        this.phase = 0;
        this.owner = m;

    }

    static void loadImage() {
        image = GameUtil.loadImage("/pro.io");
    }

    public final boolean isDone() {
        if (this.phase == 3) {
            return true;
        }
        return false;
    }

    public final void start() {
        this.phase = 1;
        this.startTime = System.currentTimeMillis();
    }

    public final void paint(Graphics g) {
        if (this.phase == 0) {
            // Until start is called, each paint just recentres on the owner by its width and
            // height.
            this.screenX = this.owner.posX + (this.owner.width - width) / 2;
            this.screenY = this.owner.posY + (this.owner.height - height) / 2;
            return;
        }
        // Time since start, used both for the blink and for the phase changes below.
        this.elapsed = System.currentTimeMillis() - this.startTime;
        switch (this.phase) {
            case 1: {
                this.paintBody(g);
                break;
            }
            case 2: {
                // Blinking shows the icon while elapsed modulo 1000 is at most 500 ms: at 5300 ms
                // it is drawn, at 5700 ms it is hidden.
                if (this.elapsed % 1000L <= 500L) {
                    if (!this.blink) {
                        this.blink = true;
                    }
                } else if (this.blink) {
                    this.blink = false;
                }
                if (!this.blink) break;

                this.paintBody(g);
            }
        }

        // Phases change only after drawing, so the frame that first passes 5000 ms is still drawn
        // solid. The elapsed < 8000 bound keeps a late call from going back to phase 2 once phase
        // 3 is due.
        if (this.elapsed >= 5000L && this.elapsed < 8000L && this.phase != 2) {
            this.phase = 2;
        }
        if (this.elapsed >= 8000L && this.phase != 3) {
            this.phase = 3;
        }
    }

    // Blinking icon at a fixed screen position; x and y are not used.
    public final void paintIdle(Graphics g, int x, int y, int type) {
        // blinkTick cycles through 0 to 9 and the icon is drawn for values 0 to 5, so six of every
        // ten calls.
        this.blinkTick++;
        if (this.blinkTick == 10) {
            this.blinkTick = 0;
        }
        if (this.blinkTick <= 5) {
            g.setClip(121, 297, width, height);
            g.drawImage(image, 121, 297 - type * height, 0);
            GameUtil.resetClip(g);
        }

    }

    public static void paintIcon(Graphics g, int x, int y, int type) {
        g.setClip(x, y, width, height);
        g.drawImage(image, x, y - type * height, 0);
        GameUtil.resetClip(g);
    }

    private void paintBody(Graphics g) {
        GameUtil.resetClip(g);
        // Map coordinates minus the camera give screen coordinates, and the clip keeps a single
        // 14x14 cell of the strip.
        g.setClip(this.screenX - TileMap.cameraX, this.screenY - TileMap.cameraY, width, height);
        g.drawImage(image, this.screenX - TileMap.cameraX, this.screenY - TileMap.cameraY - this.lift * height, 0);
        GameUtil.resetClip(g);
        // drawRect with width - 1 and height - 1 outlines exactly the 14x14 pixels of the icon.
        g.setColor(0xFF0000);
        g.drawRect(this.screenX - TileMap.cameraX, this.screenY - TileMap.cameraY, width - 1, height - 1);

    }
}
