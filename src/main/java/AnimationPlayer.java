/*
 * Plays one sprite animation at a time from frame tables shared by every instance, either at a
 * point fixed by startAnim or tracking the Enemy given to attachTo. Each draw call repositions the
 * effect for centred or target-following ids, draws the current frame shifted by the camera and
 * advances one frame, so the caller must invoke draw once per tick.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationPlayer {
    static Image[] frames;
    static Image sheetImage;
    /**
     * Indexed by animation id; each entry is a list of indices into frameTable, one per displayed
     * frame.
     */
    static short[][] animSequences;
    static short[][] frameTable;
    static short[] offsets;

    private int animId;
    int lastAnimId;
    private int posX;
    private int posY;
    private boolean active;
    private int frameIndex;
    private Enemy target;

    public final void startAnim(int x, int y, int id) {
        posX = x;
        posY = y;
        frameIndex = 0;
        active = true;
        if (animId != id) {
            animId = id;
            lastAnimId = animId;
        }
    }

    public final void attachTo(Enemy e, int id) {
        // Only the first target is kept; later calls with a different Enemy keep following the old
        // one.
        if (target == null)
            target = e;
        if (!active)
            active = true;
        frameIndex = 0;
        // Attached ids are offset by 12, so attachTo(e, 0) gives id 12, which the end-of-sequence
        // rule later turns into 6.
        if (animId != id + 12)
            animId = id + 12;
    }

    public final boolean isDone() {
        if (!active)
            return true;
        return false;
    }

    public final void stop() {
        active = false;
        frameIndex = 0;
    }

    public final void draw(Graphics g) {
        if (!active)
            return;
        // Ids 5 and 10 ignore the stored position and follow the battle screen centre.
        if (animId == 10 || animId == 5) {
            posX = BattleScreen.centerX();
            posY = BattleScreen.centerY();
        }
        // Place the effect on the side of the target given by its facing
        if (animId > 5 && animId < 10) {
            // These branches cast the target to Enemy, which requires that ids 6 to 9 and
            // ids above 11 are only used with such a target.
            if (((Enemy) target).direction == 0) {
                posX = target.posX + target.width / 2;
                posY = target.posY;
            } else if (((Enemy) target).direction == 1) {
                posX = target.posX + target.width / 2;
                posY = target.posY + target.height;
            } else if (((Enemy) target).direction == 2) {
                posX = target.posX;
                posY = target.posY + target.height / 2;
            } else {
                posX = target.posX + target.width;
                posY = target.posY + target.height / 2;
            }
        }
        // Opposite side of the target
        if (animId > 11) {
            if (((Enemy) target).direction == 0) {
                posX = target.posX + target.width / 2;
                posY = target.posY + target.height;
            } else if (((Enemy) target).direction == 1) {
                posX = target.posX + target.width / 2;
                posY = target.posY;
            } else if (((Enemy) target).direction == 2) {
                posX = target.posX + target.width;
                posY = target.posY + target.height / 2;
            } else {
                posX = target.posX;
                posY = target.posY + target.height / 2;
            }
        }
        GameUtil.resetClip(g);
        // The sequence entry picks a frame set from frameTable; subtracting the camera turns world
        // coordinates into screen coordinates.
        SpriteDraw.draw(frames, g, frameTable[animSequences[animId][frameIndex]], offsets, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
        frameIndex++;
        if (frameIndex > animSequences[animId].length - 1) {
            // Ids below 5 and id 11 play once and deactivate; ids 5 to 11 other than 11 loop; ids
            // above 11 play once on the far side of the target, then drop by 6 and loop on the
            // facing side.
            if (animId < 5 || animId == 11) {
                active = false;
            } else if (animId > 11)
                animId -= 6;
            frameIndex = 0;
        }
        GameUtil.resetClip(g);
    }
}
