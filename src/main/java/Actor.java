/*
 * Abstract base for game actors, holding the map position, box sizes, animation counters, flags
 * and two AnimationPlayer references that subclasses read and update. Each subclass supplies its
 * own drawing, overlay drawing, finish test and state change.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Actor {
    int kind;
    int posX;
    int posY;
    /**
     * Each of these point arrays holds one x,y pair, x at index 0 and y at index 1, allocated once
     * per actor.
     */
    int[] topMiddle = new int[2];
    int[] bottomMiddle = new int[2];
    int[] leftMiddle = new int[2];
    int[] rightMiddle = new int[2];
    int[] topLeft = new int[2];
    int direction;
    int maxFrames;
    int innerHeight;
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
    int[] topRight = new int[2];
    int[] bottomLeft = new int[2];
    int[] bottomRight = new int[2];

    int height;
    int innerWidth;
    int stepSize = 1;

    abstract void render(Graphics g);
    abstract void drawOverlay(Graphics g);
    abstract boolean isFinished();
    abstract void setState(int state);
}
