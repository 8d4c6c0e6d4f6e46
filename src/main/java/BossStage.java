/*
 * A three-phase boss actor that moves around the tile map, takes damage from the hero's shots and
 * fires shrapnel, smoke and blasts into BattleScreen's lists. loadResources must run before any
 * drawing, and start must run before drawOverlay because it sets arena and enemies. drawOverlay is
 * the per-frame update: it moves the boss through moveBy, resolves the three shared bullet lists
 * against the hero, calls chooseAction on a timer, draws the sprite and steps its animation.
 * setState lowers the hit points held in frame; at zero it either moves to the next phase through
 * setPhase or starts the death animation polled by isFinished.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossStage extends Actor {

    /**
     * bossImage is the normal sprite sheet; altBossImage is drawn on layers 0 and 2 of the
     * three-frame hit flash.
     */
    private Image bossImage, altBossImage;
    /**
     * animSequences[animState] lists rows of frameTable; each row is passed with frameParams to
     * SpriteDraw.draw to render one frame.
     */
    private short[][] animSequences, frameTable;
    private short[] frameParams;
    // Current animation index and frame offset.
    private int animState, animFrame;
    /**
     * phase indexes levelSizes and levelDurations, so it must stay within 0..2. In phase 0 the
     * boss never moves, shots that touch it deal no damage and the attack timer does not run.
     */
    int phase;

    // Boss dimensions (width, height) per phase.
    private static int[][] levelSizes = {{92, 99}, {80, 71}, {58, 54}};
    // Maximum hit points per phase.
    private static int[] levelDurations = {1000, 2000, 3000};

    // Directions that can be turned to from each direction.
    private static int[][] turnTable = {{1, 2, 3}, {0, 2, 3}, {0, 1, 3}, {0, 1, 2}};

    /**
     * Counts drawOverlay calls in phases 1 and 2; at 100 it resets and chooseAction fires an
     * attack.
     */
    private int attackTimer;
    /**
     * The hero given to start; its shots list becomes enemies, and it is the target of every
     * bullet check.
     */
    private Hero arena;

    /**
     * The hero's shots, read as Pickup elements; touching ones are marked isCollected.
     */
    Vector enemies;
    /**
     * These alias BattleScreen's lists, so removals made in drawOverlay are seen by the rest of
     * the game.
     */
    Vector bullets, projectiles, missiles;

    /**
     * finishable false makes the first drop to zero fatal. doneTick is set on a phase change and
     * pauses movement and shot damage until advanceFill has refilled frame. shouldAttack marks an
     * attack animation whose end must restore the walk animation.
     */
    private boolean finishable, doneTick, shouldAttack;
    private int subPhase;
    /**
     * Static, so every instance steps on the same counter; setAnimation resets it to 0.
     */
    private static int animTick;

    // Red line images cycled by the flash effect.
    private Image[] lineImages = new Image[4];
    // Offsets of the two spawn points (x1, y1, x2, y2) for each direction.
    private int[][] lineEndpoints = {{8, 36, 50, 36}, {8, 18, 50, 18}, {36, 8, 36, 50}, {18, 8, 18, 50}};
    // Shot angles per direction.
    private int[][] angles = {{45, 90, 135}, {225, 270, 315}, {135, 180, 225}, {45, 360, 315}};

    /**
     * Starts at -1 so the first drawAnimated call always matches no state and runs its setup.
     */
    private int lastState = -1;
    /**
     * Maps a dir argument of drawAnimated to an animation index; index 0 selects the sliding intro
     * instead of the boss sprite.
     */
    private int[] stateForDirection = {0, 13, 3, 6};

    /**
     * spawnMode 0 makes chooseAction spawn smoke, 1 makes it fire lines. The intro fields drive
     * the sliding drawing in drawAnimated.
     */
    private int spawnMode, introX, introY, introFrame, introOffset;

    /**
     * moveBy turns the boss once 3000 ms have passed since this time; turnRandomly, start and
     * setPhase reset it.
     */
    private long lastMoveTime;
    /**
     * Static, so resetFlash can start the flash without an instance; frames 0..6 are drawn at the
     * end of drawOverlay.
     */
    private static boolean showingFlash;
    private static int flashFrame;

    private int flashX, flashY;

    /**
     * state 100 is the damage passed to arena.setState by a small bullet; mid and big bullets pass
     * state + 100, which is 200.
     */
    public BossStage() {
        projectiles = BattleScreen.bigBullets;
        missiles = BattleScreen.midBullets;
        bullets = BattleScreen.hotspots;
        startPoint = new AnimationPlayer();
        endPoint = new AnimationPlayer();
        state = 100;
    }

    public final void loadResources() {
        animSequences = SpriteDraw.loadTable("/boss.mdat");
        frameTable = SpriteDraw.loadTable("/boss.fdat");
        frameParams = SpriteDraw.loadShorts("/boss.pdat");
        bossImage = GameUtil.loadImage("/boss.io");
        altBossImage = GameUtil.loadImage("/boss0.io");
        // Image i is loaded from "/redLine" + i + ".io", giving four images for indices 0..3.
        for (int i = 0; i < lineImages.length; i++) {
            lineImages[i] = GameUtil.loadImage("/redLine" + i + ".io");
        }
    }

    /**
     * Restarts the seven-frame red line flash at its first frame, even if one is already running.
     */
    public static void resetFlash() {
        showingFlash = true;
        flashFrame = 0;
    }

    /**
     * Refills hit points after a phase change, 50 per call. With delay 2000 and frame 0, frame is
     * 2000 after 40 calls; the 41st makes 2050, which is clamped to 2000 and clears doneTick.
     */
    public final void advanceFill() {
        if (!doneTick)
            return;
        frame += 50;
        if (frame > delay) {
            frame = delay;
            doneTick = false;
        }
    }

    /**
     * Calling with the current index does nothing, so the sequence keeps its place; only a new
     * index rewinds to frame 0.
     */
    private void setAnimation(int anim) {
        if (animState != anim) {
            animState = anim;
            animFrame = 0;
            animTick = 0;
        }
    }

    /**
     * dir must be 0..3 to index stateForDirection. The setup runs only when the mapped animation
     * differs from the last one drawn.
     */
    public final void drawAnimated(Graphics gfx, int x, int y, int dir) {
        if (lastState != stateForDirection[dir]) {
            lastState = stateForDirection[dir];
            if (lastState == 0) {
                introFrame = 0;
                Enemy.animCounter = 0;
                introOffset = 0;
                introX = 122;
                introY = 101;
            }
            setAnimation(lastState);
        }

        // The intro frame slides 2 px left per call; after 35 calls the offset reaches 70, resets,
        // and the frame moves on, wrapping from 8 back to 0.
        if (lastState == 0) {
            Enemy.drawFrame(gfx, introX - introOffset, introY, introFrame);
            introOffset += 2;
            if (introOffset >= 70) {
                introOffset = 0;
                introFrame++;
                if (introFrame > 8)
                    introFrame = 0;
            }
        } else {
            // Drawn at a fixed point with anchor 3, which is horizontal and vertical centre in
            // MIDP Graphics.
            SpriteDraw.draw(gfx, bossImage, frameTable[animSequences[animState][animFrame]], frameParams, 100, 116, 3, false);
            animTick++;
            // The frame advances on every second call, so each sequence entry shows for two calls.
            if (animTick % 2 == 0) {
                animTick = 0;
                animFrame++;
                if (animFrame > animSequences[animState].length - 1)
                    animFrame = 0;
            }
        }
    }

    /**
     * Recomputes eight probe points inside the boss box, each inset by stepSize. It must run after
     * every change to posX, posY, innerWidth or innerHeight, or moveBy tests stale points.
     */
    private void updateAnchors() {
        topLeft[0] = posX + stepSize;
        topLeft[1] = posY + stepSize;
        topRight[0] = topLeft[0] + innerWidth;
        topRight[1] = topLeft[1];
        bottomLeft[0] = topLeft[0];
        bottomLeft[1] = topLeft[1] + innerHeight;
        bottomRight[0] = topLeft[0] + innerWidth;
        bottomRight[1] = topLeft[1] + innerHeight;
        topMiddle[0] = topLeft[0] + innerWidth / 2;
        topMiddle[1] = topLeft[1];
        bottomMiddle[0] = topMiddle[0];
        bottomMiddle[1] = bottomLeft[1];
        leftMiddle[0] = topLeft[0];
        leftMiddle[1] = topLeft[1] + innerHeight / 2;
        rightMiddle[0] = topRight[0];
        rightMiddle[1] = leftMiddle[1];
    }

    private void chooseAction() {
        // Set first so that, when the attack animation ends, drawOverlay restores the walk
        // animation for the current direction.
        shouldAttack = true;

        if (phase == 1) {
            // Phase 1 always uses animation 5, fires shrapnel and adds one blast from the bottom
            // centre of the boss aimed at the hero's centre.
            setAnimation(5);
            drawLines();
            BattleScreen.addBlast(new Trajectory(
                    posX + width / 2, posY + height,
                    arena.posX + arena.width / 2, arena.posY + arena.height / 2,
                    GameUtil.randomInt(0, 1)));
            return;
        }

        spawnMode = GameUtil.randomInt(0, 1);

        // Fire lines instead once five projectiles are out.
        if (BattleScreen.bigBullets.size() >= 5)
            spawnMode = 1;

        // Smoke appears 12 px outside the side the boss faces; each direction has its own attack
        // animation.
        if (spawnMode == 0) {
            switch (direction) {
                case 0:
                    setAnimation(16);
                    BattleScreen.spawnSmoke(posX + width / 2, posY - 12);
                    break;
                case 1:
                    setAnimation(15);
                    BattleScreen.spawnSmoke(posX + width / 2, posY + height + 12);
                    break;
                case 2:
                    setAnimation(17);
                    BattleScreen.spawnSmoke(posX - 12, posY + 12);
                    break;
                case 3:
                    setAnimation(18);
                    BattleScreen.spawnSmoke(posX + width + 12, posY + 12);
                    break;
                default:
                    break;
            }
        } else {
            // Line attacks fire shrapnel and pick animations 19 to 22 by direction.
            drawLines();
            switch (direction) {
                case 0:
                    setAnimation(20);
                    break;
                case 1:
                    setAnimation(19);
                    break;
                case 2:
                    setAnimation(21);
                    break;
                case 3:
                    setAnimation(22);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawLines() {
        // Phase 0 fires nothing, so a line attack there only changes the animation.
        if (phase == 0)
            return;

        // One type is drawn per call and shared by all six shots.
        int shrapnelType = GameUtil.randomInt(0, 1);
        if (phase == 1) {
            // Phase 1 fires from two fixed points 8 and 70 px into the boss, at mid-height plus 8,
            // each with the three angles of row 1: 225, 270 and 315.
            for (int i = 0; i < 3; i++) {
                BattleScreen.addShrapnel(new Hotspot(
                        posX + 8, posY + height / 2 + 8,
                        angles[1][i], shrapnelType));
                BattleScreen.addShrapnel(new Hotspot(
                        posX + 70, posY + height / 2 + 8,
                        angles[1][i], shrapnelType));
            }
        } else {
            // Other phases fire from the two spawn points of the current direction with that
            // direction's three angles, so direction must be 0..3.
            for (int i = 0; i < 3; i++) {
                BattleScreen.addShrapnel(new Hotspot(
                        posX + lineEndpoints[direction][0], posY + lineEndpoints[direction][1],
                        angles[direction][i], shrapnelType));
                BattleScreen.addShrapnel(new Hotspot(
                        posX + lineEndpoints[direction][2], posY + lineEndpoints[direction][3],
                        angles[direction][i], shrapnelType));
            }
        }
    }

    public final void setState(int damage) {
        GameUtil.playEffect(5);
        // active and layer 0 start the three-frame hit flash drawn in drawOverlay. maxFrames is a
        // tenth of the damage, so 250 gives 25.
        active = true;
        frame -= damage;
        layer = 0;
        maxFrames = damage / 10;
        // Hit points are clamped at 0 and never go negative.
        if (frame <= 0) {
            frame = 0;
            if (finishable) {
                // subPhase counts drops to zero: the first switches to phase 1, the second to
                // phase 2 and the third kills, whatever phase start used.
                if (subPhase == 0) {
                    // Advance to the next phase and re-register with the actor list
                    subPhase = 1;
                    doneTick = true;
                    setPhase(1);
                    // Clearing the actor list and adding this back leaves the boss as the only
                    // actor.
                    BattleScreen.actors.removeAllElements();
                    BattleScreen.addActor(this);
                } else if (subPhase == 1) {
                    subPhase = 2;
                    doneTick = true;
                    setPhase(2);
                } else {
                    dead = true;
                    // The death animation starts at the boss centre; isFinished waits for it.
                    endPoint.startAnim(posX + width / 2, posY + height / 2, 1);
                }
            } else {
                dead = true;
                endPoint.startAnim(posX + width / 2, posY + height / 2, 1);
            }
        }
    }

    public final boolean isFinished() {
        // True only once dead is set and the death animation has ended.
        if (dead && endPoint.isDone())
            return true;
        return false;
    }

    private void setPhase(int phase) {
        this.phase = phase;
        if (this.phase == 1) {
            // Animations 1 and 6 are transitions; drawOverlay chains them to 2 and 7 and suspends
            // movement while they play.
            setAnimation(1);
        } else {
            setAnimation(6);
        }

        // frame stays 0 here; advanceFill raises it to this new maximum.
        delay = levelDurations[this.phase];
        // Get dimensions from the table
        width = levelSizes[this.phase][0];
        // posX and posY are kept, so the box grows or shrinks from its top-left corner.
        height = levelSizes[this.phase][1];

        // Inner width and height without the border on each side
        innerWidth = width - (stepSize << 1);
        innerHeight = height - (stepSize << 1);
        // Anchors are recomputed because the size changed.
        updateAnchors();
        lastMoveTime = System.currentTimeMillis();
        // Phase 1 moves left at 2 px per step and phase 2 moves down at 3 px per step. The other
        // phase values keep the previous direction and timer.
        if (this.phase == 1) {
            direction = 2;
            timer = 2;
        } else if (this.phase == 2) {
            direction = 1;
            timer = 3;
        }
    }

    public final void start(int phase, Hero arena, int x, int y, boolean finishable) {
        this.finishable = finishable;
        this.phase = phase;
        this.arena = arena;
        // Get dimensions from the table
        width = levelSizes[phase][0];
        height = levelSizes[phase][1];

        // Inner width and height without the border on each side
        innerWidth = width - (stepSize << 1);
        innerHeight = height - (stepSize << 1);
        // The hero's shots list is shared, not copied, so shots the hero adds later are checked
        // too.
        enemies = arena.shots;
        dead = false;
        shouldAttack = false;
        // Both start at the phase maximum, so getProgress begins at 1000.
        frame = levelDurations[phase];
        delay = levelDurations[phase];
        score = 4;

        attackTimer = 0;
        subPhase = 0;
        // x is the wanted centre: with phase 0 and x 120, posX is 120 - 46 = 74. posY always
        // starts at 15.
        posX = x - width / 2;
        posY = 15;
        updateAnchors();
        lastMoveTime = System.currentTimeMillis();
        // Phase 0 keeps whatever direction and timer were set before.
        if (phase == 0) {
            setAnimation(0);
        } else if (phase == 1) {
            direction = 2;
            timer = 2;
            setAnimation(2);
        } else if (phase == 2) {
            direction = 1;
            timer = 3;
            setAnimation(7);
        }
    }

    public final void render(Graphics gfx) {
        // Only resets the clip; the boss is drawn in drawOverlay.
        GameUtil.resetClip(gfx);
    }

    public final void drawOverlay(Graphics gfx) {
        // No movement while the hero's active2 is set, during refill, during an attack or while
        // transition animation 1 or 6 plays. timer is the step size in pixels.
        if (!arena.active2) {
            if (!doneTick && !shouldAttack && (animState != 1 && animState != 6)) {
               if (this.phase != 0) {
                        switch (this.direction) {
                            case 0: 
                                this.moveBy(0, -this.timer); 
                                break;
                            case 1: 
                                this.moveBy(0, this.timer); 
                                break;
                            case 2: 
                                this.moveBy(-this.timer, 0); 
                                break;
                            case 3: 
                                this.moveBy(this.timer, 0); 
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        // Shots only count while the boss has hit points, is not refilling and is alive. A
        // touching shot is always consumed, even when it deals no damage.
        for (int i = 0; i < enemies.size(); i++) {
            Pickup ent = (Pickup) enemies.elementAt(i);
            if (frame > 0 && !doneTick) {
                if (!dead) {
                    boolean collided = false;
                    int ax = ent.position[0], ay = ent.position[1];
                    if (GameUtil.rectsOverlap(posX, posY, width, height, ax, ay, Pickup.width, Pickup.height)) {
                        collided = true;
                    }
                    if (collided) {
                        ent.isCollected = true;
                        if (phase != 0) {
                            if (phase == 1) {
                                // Phase 1: only strong shots deal damage
                                if (ent.isStrong()) {
                                    // Phase 1 ignores weak shots; a strong one deals the hero's
                                    // damage plus 100, and each damaging hit starts an attack at
                                    // once.
                                    setState(arena.getDamage() + 100);
                                    chooseAction();
                                }
                            } else {
                                int damage = arena.getDamage();
                                if (ent.isStrong())
                                    damage += 100;
                                setState(damage);
                                chooseAction();
                            }
                        }
                    }
                }
            }
        }

        // Touching the hero body costs the boss touchDamage on every call while they overlap, in
        // phases 1 and 2.
        if (phase != 0 && arena.hitTest(posX, posY, width, height))
            setState(arena.touchDamage);

        // Check collision with all bullets
        for (int i = 0; i < bullets.size(); i++) {
            Hotspot b = (Hotspot) bullets.elementAt(i);
            boolean collision = false;
            // A hero with no health, or one who is casting, cannot be hit. Sizes are doubled
            // because the bullets store half sizes.
            if (arena.health > 0 && !Hero.isCasting()) {
                collision = GameUtil.rectsOverlap(b.left, b.top, b.halfWidth << 1, b.halfHeight << 1, arena.posX, arena.posY, arena.width,
                        arena.height);
            }

            // Mark bullet as done if it hit player
            if (collision) {
                // visible marks a bullet as spent; it is removed below.
                b.visible = true;
                // In gamePhase 2 a bullet that touches the hero is spent without dealing damage. A
                // shield absorbs the hit and is used up instead.
                if (BattleScreen.gamePhase != 2) {
                    // An active effect absorbs the hit: it is stopped and the skill timer
                    // restarts.
                    if (!Hero.isEffectActive()) {
                        arena.setState(state);
                        GameUtil.playEffect(GameUtil.randomInt(0, 3));
                    } else {
                        arena.castEffect.stop();
                        Hero.startSkillTimer();
                    }
                }
            }

            // A bullet not yet spent is marked when arena.hitTest reports it and is removed on a
            // later call.
            if (!b.visible) {
                if (arena.hitTest(b.left, b.top, b.halfWidth, b.halfHeight))
                    b.visible = true;
            } else {
                // Remove bullet after it's done
                bullets.removeElement(b);
            }
        }

        // Mid bullets deal 200. One that misses the hero is cancelled by the first overlapping
        // hero shot, which is also consumed; the !m.done test stops one bullet from consuming a
        // second shot.
        for (int i = 0; i < missiles.size(); i++) {
            MidBullet m = (MidBullet) missiles.elementAt(i);
            boolean collision = false;
            if (arena.health > 0 && !Hero.isCasting()) {
                collision = GameUtil.rectsOverlap(m.x, m.y, MidBullet.halfWidth << 1, MidBullet.halfHeight << 1, arena.posX, arena.posY,
                        arena.width, arena.height);
            }

            // Mark missile as done if it hit player
            if (collision) {
                m.done = true;
                if (BattleScreen.gamePhase != 2) {
                    if (!Hero.isEffectActive()) {
                        arena.setState(state + 100);
                        GameUtil.playEffect(GameUtil.randomInt(0, 3));
                    } else {
                        arena.castEffect.stop();
                        Hero.startSkillTimer();
                    }
                }
            } else {
                // Mark missile as done if it hit one of the hero's shots
                for (int j = 0; j < enemies.size(); j++) {
                    Pickup ent = (Pickup) enemies.elementAt(j);
                    if (!m.done) {
                        int ax = ent.position[0], ay = ent.position[1];
                        boolean collision2 = GameUtil.rectsOverlap(m.x, m.y, MidBullet.halfWidth << 1, MidBullet.halfHeight << 1, ax, ay,
                                Pickup.width, Pickup.height);
                        if (collision2) {
                            m.done = true;
                            ent.isCollected = true;
                        }
                    }
                }
                if (!m.done) {
                    boolean collision2 = arena.hitTest(m.x, m.y, MidBullet.halfWidth, MidBullet.halfHeight);
                    if (collision2) {
                        m.done = true;
                    }
                }
            }

            // Remove missile after it's done
            if (m.done) {
                missiles.removeElement(m);
            }
        }

        // Big bullets also deal 200, but a big bullet is not stopped by shots: it consumes every
        // overlapping shot and stays on screen.
        for (int i = 0; i < projectiles.size(); i++) {
            BigBullet p = (BigBullet) projectiles.elementAt(i);
            boolean collision = false;
            if (arena.health > 0 && !Hero.isCasting()) {
                collision = GameUtil.rectsOverlap(p.x, p.y, BigBullet.offsetX << 1, BigBullet.offsetY << 1, arena.posX, arena.posY,
                        arena.width, arena.height);
            }

            // Mark projectile as done if it hit player
            if (collision) {
                p.finished = true;
                if (BattleScreen.gamePhase != 2) {
                    if (!Hero.isEffectActive()) {
                        arena.setState(state + 100);
                        GameUtil.playEffect(GameUtil.randomInt(0, 3));
                    } else {
                        arena.castEffect.stop();
                        Hero.startSkillTimer();
                    }
                }
            } else {
                // Mark the hero's shots that it touches
                for (int j = 0; j < enemies.size(); j++) {
                    Pickup ent = (Pickup) enemies.elementAt(j);
                    if (!p.finished) {
                        int ax = ent.position[0], ay = ent.position[1];
                        boolean collision2 = GameUtil.rectsOverlap(p.x, p.y, BigBullet.offsetX << 1, BigBullet.offsetY << 1, ax, ay,
                                Pickup.width, Pickup.height);
                        if (collision2) {
                            ent.isCollected = true;
                        }
                    }
                }

            }

            // Remove projectile after it's done
            if (p.finished) {
                // A big bullet marked by hitTest is removed only on a later call.
                projectiles.removeElement(p);
            } else {
                if (arena.hitTest(p.x, p.y, BigBullet.offsetX, BigBullet.offsetY)) {
                    p.finished = true;
                }
            }
        }

        if (phase != 0) {
            // One attack per 100 calls, on top of those started by hits.
            attackTimer++;
            if (attackTimer >= 100) {
                attackTimer = 0;
                chooseAction();
            }
        }

        GameUtil.resetClip(gfx);
        // After a hit the sprite shows alternate, normal, alternate over three calls, then normal
        // frames until the next hit. It is centred on the box, 6 px lower, in camera space.
        if (active) {
            if (layer == 0) {
                SpriteDraw.draw(gfx, altBossImage, frameTable[animSequences[animState][animFrame]], frameParams,
                        posX + width / 2 - TileMap.cameraX, posY + height / 2 + 6 - TileMap.cameraY, 0, false);
            } else if (layer == 1) {
                SpriteDraw.draw(gfx, bossImage, frameTable[animSequences[animState][animFrame]], frameParams,
                        posX + width / 2 - TileMap.cameraX, posY + height / 2 + 6 - TileMap.cameraY, 0, false);
            } else if (layer == 2) {
                SpriteDraw.draw(gfx, altBossImage, frameTable[animSequences[animState][animFrame]], frameParams,
                        posX + width / 2 - TileMap.cameraX, posY + height / 2 + 6 - TileMap.cameraY, 0, false);
            }

            layer++;
            if (layer == 3) {
                layer = 0;
                active = false;
            }
        } else {
            SpriteDraw.draw(gfx, bossImage, frameTable[animSequences[animState][animFrame]], frameParams,
                    posX + width / 2 - TileMap.cameraX, posY + height / 2 + 6 - TileMap.cameraY, 0, false);
        }
        // Same two-call pacing as drawAnimated. When a sequence ends, transition 1 leads to 2 and
        // 6 to 7; otherwise a pending attack returns to the walk animation.
        animTick++;
        if (animTick % 2 == 0) {
            animTick = 0;
            animFrame++;
            if (animFrame > animSequences[animState].length - 1) {
                animFrame = 0;

                if (animState == 1) {
                    setAnimation(2);
                } else if (animState == 6) {
                    setAnimation(7);
                } else if (shouldAttack) {
                    shouldAttack = false;
                    if (phase == 1) {
                        // Phase 1 walks with animation 3 when heading left and 4 otherwise.
                        if (direction == 2)
                            setAnimation(3);
                        else
                            setAnimation(4);
                    } else {
                        switch (direction) {
                            case 0:
                                setAnimation(12);
                                break;
                            case 1:
                                setAnimation(11);
                                break;
                            case 2:
                                setAnimation(13);
                                break;
                            case 3:
                                setAnimation(14);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        // Flash frames 0..6 show images 0, 1, 2, 3, 2, 1, 0 centred 46 px right of posX at world y
        // 75, then the flash stops.
        if (showingFlash) {
            GameUtil.resetClip(gfx);
            flashX = posX + 46 - TileMap.cameraX;
            flashY = 75 - TileMap.cameraY;
            switch (flashFrame) {
                case 0:
                case 6:
                    gfx.drawImage(lineImages[0], flashX, flashY, 3);
                    break;
                case 1:
                case 5:
                    gfx.drawImage(lineImages[1], flashX, flashY, 3);
                    break;
                case 2:
                case 4:
                    gfx.drawImage(lineImages[2], flashX, flashY, 3);
                    break;
                case 3:
                    gfx.drawImage(lineImages[3], flashX, flashY, 3);
                    break;
            }
            flashFrame++;
            if (flashFrame == 7) {
                showingFlash = false;
                flashFrame = 0;
            }
        }
    }

    public final int getProgress() {
        // Hit points per thousand of the phase maximum: frame 750 with delay 3000 gives 250. delay
        // comes from the table, so it is never zero.
        return frame * 1000 / delay;
    }

    /**
     * Moves by (dx, dy), then resolves in order: the map edges, overlap with the hero, and tile
     * walls along the current direction. Each resolution turns the boss. direction is 0 up,
     * 1 down, 2 left, 3 right.
     */
    private void moveBy(int dx, int dy) {
        posX += dx;
        posY += dy;
        Actor e = this.arena;
        // Comparing e with arena always matches, so the push-out is skipped only while the hero is
        // dead or casting.
        boolean invincible = (e == this.arena && (this.arena.dead || Hero.isCasting()));
        if (invincible) {
        } else if (GameUtil.rectsOverlap(this.posX, this.posY, this.width, this.height, e.posX, e.posY, e.width, e.height)) {
            // The boss is pushed 1 px clear on the side it came from: moving up onto a hero at
            // posY 100 with height 30 puts posY at 131.
            switch (this.direction) {
                case 0: this.posY = this.arena.posY + this.arena.height + 1; break;
                case 1: this.posY = this.arena.posY - this.height - 1; break;
                case 2: this.posX = this.arena.posX + this.arena.width + 1; break;
                case 3: this.posX = this.arena.posX - this.width - 1; break;
                default: break;
            }
            this.updateAnchors();
            this.turnRandomly();
        }
        // The map edges are kept after the push-out.
        if (this.posX < 0) {
            this.posX = 0;
            this.turnRandomly();
        }
        // The map width in pixels minus the boss width is the largest posX that keeps the box on
        // the map.
        if (this.posX > TileMap.mapWidth * TileMap.tileWidth - this.width) {
            this.posX = TileMap.mapWidth * TileMap.tileWidth - this.width;
            this.turnRandomly();
        }
        if (this.posY < 0) {
            this.posY = 0;
            this.turnRandomly();
        }
        if (this.posY > TileMap.mapHeight * TileMap.tileHeight - this.height) {
            this.posY = TileMap.mapHeight * TileMap.tileHeight - this.height;
            this.turnRandomly();
        }
        // Anchors must match the clamped position before the tile probes read them.
        this.updateAnchors();
        if (this.direction == 0) {
            boolean bl = TileMap.canMoveTo(this.topMiddle) && TileMap.canMoveTo(this.topLeft) && TileMap.canMoveTo(this.topRight);
            if (!bl) {
                // Blocked above: posY snaps to one pixel before the next tile row. With tileHeight
                // 16 and posY 37 this gives 3 * 16 - 1 = 47.
                this.posY = (this.posY / TileMap.tileHeight + 1) * TileMap.tileHeight - 1;
                this.updateAnchors();
                this.turnRandomly();
            }
        }
        if (this.direction == 1) {
            boolean bl = TileMap.canMoveTo(this.bottomMiddle) && TileMap.canMoveTo(this.bottomLeft) && TileMap.canMoveTo(this.bottomRight);
            if (!bl) {
                // Blocked below: the bottom edge is rounded down to a tile boundary. With
                // tileHeight 16, bottom probe at y 70 and height 54, posY becomes 64 - 54 = 10.
                this.posY = this.bottomMiddle[1] / TileMap.tileHeight * TileMap.tileHeight - this.height;
                this.updateAnchors();
                this.turnRandomly();
            }
        }
        if (this.direction == 2) {
            boolean bl = TileMap.canMoveTo(this.leftMiddle) && TileMap.canMoveTo(this.topLeft) && TileMap.canMoveTo(this.bottomLeft);
            if (!bl) {
                // Blocked left: same snap as upward, on the x axis with tileWidth.
                this.posX = (this.posX / TileMap.tileWidth + 1) * TileMap.tileWidth - 1;
                this.updateAnchors();
                this.turnRandomly();
            }
        }
        if (this.direction == 3) {
            boolean bl = TileMap.canMoveTo(this.rightMiddle) && TileMap.canMoveTo(this.topRight) && TileMap.canMoveTo(this.bottomRight);
            if (!bl) {
                // Blocked right: same rounding as downward, from the right probe.
                this.posX = this.rightMiddle[0] / TileMap.tileWidth * TileMap.tileWidth - this.width;
                this.updateAnchors();
                this.turnRandomly();
            }
        }

        long now = System.currentTimeMillis();
        // A boss that meets no obstacle still turns once 3000 ms have passed since the last turn.
        if (now - this.lastMoveTime >= 3000) {
            this.turnRandomly();
        }
    }

    /**
     * Phase 1 only moves left or right, picking 2 or 3. Other phases pick one of the three entries
     * of turnTable, which always differ from the current direction. This needs direction to stay
     * within 0..3.
     */
    private void turnRandomly() {
        // Every turn restarts the 3000 ms wander timer in moveBy.
        this.lastMoveTime = System.currentTimeMillis();
        if (this.phase == 1) {
            // A phase 1 turn may keep the current direction.
            this.direction = GameUtil.randomInt(2, 3);
            if (this.direction == 2) {
                this.setAnimation(3);
            } else {
                this.setAnimation(4);
            }
        } else {
            int rand = GameUtil.randomInt(0, 2);
            // For example, direction 1 with rand 2 gives turnTable[1][2] = 3, so the boss turns
            // right.
            this.direction = this.turnTable[this.direction][rand];
            // The walk animations match those chosen in drawOverlay when an attack ends, so a turn
            // and an attack's end show the same animation for a direction.
            switch (this.direction) {
                case 0:
                    this.setAnimation(12);
                    break;
                case 1:
                    this.setAnimation(11);
                    break;
                case 2:
                    this.setAnimation(13);
                    break;
                case 3:
                    this.setAnimation(14);
                    break;
                default:
                    break;
            }
        }
    }
}
