import javax.microedition.lcdui.Graphics;

/**
 * Shared state for on-screen entities; subclasses supply drawing, state changes and the completion
 * test.
 */
public abstract class Actor {
    int kind;
    int posX;
    int posY;
    int[] pathX = new int[2];
    int[] pathY = new int[2];
    int[] frames = new int[2];
    int[] rangeX = new int[2];
    int[] rangeY = new int[2];
    int direction;
    int maxFrames;
    int health;
    int delay;
    int mode;
    int timer;
    boolean flipped;
    int frame;
    AnimationPlayer startPoint;
    AnimationPlayer endPoint;
    boolean visible;
    boolean active;
    boolean dead;
    int state;
    int score;
    int width;
    int targetY;
    int layer;
    int[] bounds = new int[2];
    int[] offsetsX = new int[2];
    int[] offsetsY = new int[2];

    int height;
    int heading;
    /**
     * Per-instance step, separate from the static step in Trajectory.
     */
    int stepSize = 1;

    abstract void render(Graphics g);
    abstract void drawOverlay(Graphics g);
    abstract boolean isFinished();
    abstract void setState(int state);
}
