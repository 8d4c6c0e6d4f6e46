/**
 * Moves a point one pixel per advance call along the straight line from the start to the end
 * point. At construction it spawns MidBullets that orbit currentX and currentY: three at 90, 210
 * and 330 degrees for type 0, otherwise two at 90 and 270. steep is true when the horizontal
 * distance exceeds the vertical one. In that case x is stepped and y computed from the line,
 * otherwise the reverse. finished is set once the end is reached on the stepped axis, and the
 * MidBullets watch that flag to explode.
 */
public final class Trajectory {
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private boolean steep;
    int currentX;
    int currentY;
    static int spacing = 9;
    private int[] anchorA = new int[2];
    private int[] anchorB = new int[2];
    private int[] anchorC = new int[2];
    int type;
    boolean finished;
    private static int stepSize = 1;

    public Trajectory(int startX, int startY, int endX, int endY, int type) {
        this.startX = startX;
        this.currentX = startX;
        this.startY = startY;
        this.currentY = startY;
        this.endX = endX;
        this.endY = endY;
        this.type = type;
        this.anchorA[0] = startX;
        // The anchors lie 9 pixels from the start at 90, 210 and 330 degrees and serve only as the
        // MidBullets' initial centres.
        this.anchorA[1] = startY - spacing;
        this.anchorB[0] = startX + spacing * GameUtil.cos(210) / 1000;
        this.anchorB[1] = startY - spacing * GameUtil.sin(210) / 1000;
        this.anchorC[0] = startX + spacing * GameUtil.cos(330) / 1000;
        this.anchorC[1] = startY - spacing * GameUtil.sin(330) / 1000;
        if (this.type == 0) {
            BattleScreen.addFloatEffect(new MidBullet(this.anchorA[0], this.anchorA[1], 90, this));
            BattleScreen.addFloatEffect(new MidBullet(this.anchorB[0], this.anchorB[1], 210, this));
            BattleScreen.addFloatEffect(new MidBullet(this.anchorC[0], this.anchorC[1], 330, this));
        } else {
            BattleScreen.addFloatEffect(new MidBullet(this.anchorA[0], this.anchorA[1], 90, this));
            BattleScreen.addFloatEffect(new MidBullet(this.anchorA[0], startY + spacing, 270, this));
        }
        this.steep = Math.abs(startX - endX) > Math.abs(startY - endY);
    }

    public final void advance() {
        if (this.steep) {
            if (this.currentX > this.endX) {
                this.currentX -= stepSize;
                this.currentY = (this.endY - this.startY) * 1000 / (this.endX - this.startX) * (this.currentX - this.startX) / 1000 + this.startY;
            } else if (this.currentX < this.endX) {
                this.currentX += stepSize;
                // From (0,0) toward (40,12) the slope term is 12 * 1000 / 40 = 300, so at currentX
                // = 5 the result is y = 300 * 5 / 1000 = 1.
                this.currentY = (this.endY - this.startY) * 1000 / (this.endX - this.startX) * (this.currentX - this.startX) / 1000 + this.startY;
            } else {
                this.finished = true;
            }
        } else if (this.currentY > this.endY) {
            this.currentY -= stepSize;
            // This branch multiplies before dividing: from (0,0) toward (12,40), at currentY = 5
            // the result is x = 5 * 12 * 1000 / 40 / 1000 = 1.
            this.currentX = (this.currentY - this.startY) * (this.endX - this.startX) * 1000 / (this.endY - this.startY) / 1000 + this.startX;
        } else if (this.currentY < this.endY) {
            this.currentY += stepSize;
            this.currentX = (this.currentY - this.startY) * (this.endX - this.startX) * 1000 / (this.endY - this.startY) / 1000 + this.startX;
        } else {
            this.finished = true;
        }
    }
}
