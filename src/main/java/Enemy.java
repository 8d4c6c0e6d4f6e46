/*
 * Defines one map enemy whose stats come from per-kind tables indexed by kind2, and drives it once
 * per frame through drawOverlay. That method runs the enemy's attack, applies hits from the hero's
 * shots, skills and touch, moves it with collision push-out, and draws its sprite and health bar.
 * Bullets it fires are kept in minion or, for kind 8, the minions vector; drawOverlay checks them
 * against the hero and render draws them in a separate pass. Kind 4 does not shoot but charges
 * along a clear row or column, with its speed ramp handled in move. loadImages must run before any
 * drawing, because all sprite sets and tables are static and shared by every enemy, as are the
 * actor and shot lists taken on construction.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy
extends Actor {
    /**
     * Kind index into every per-kind table below; it selects stats, the block of eight animation
     * slots starting at kind2 * 8, and special behaviour for kinds 4, 7 and 8.
     */
    private int kind2;
    /**
     * Pixels moved per frame for each kind, copied into timer; kind 4 overrides timer during a
     * charge.
     */
    private static int[] baseSpeeds = new int[]{3, 3, 2, 5, 3, 4, 3, 3, 2};
    /**
     * Copied into targetY by the constructor.
     */
    private static int[] chaseRanges = new int[]{100, 150, 400, 200, 300, 200, 300, 400, 200};
    /**
     * Starting health per kind, kept both in frame (current) and delay (maximum, the base for
     * percentOf).
     */
    private static int[] maxHealth = new int[]{160, 200, 1000, 240, 300, 240, 450, 350, 550};
    /**
     * Copied into state, which is the damage passed to hero.setState when this enemy's bullet or
     * charge hits the hero, and to another actor struck by a charge.
     */
    private static int[] attackDelays = new int[]{50, 70, 100, 50, 150, 100, 100, 60, 100};
    /**
     * Side of the square body in pixels per kind.
     */
    private static int[] sizes = new int[]{28, 28, 30, 26, 30, 30, 28, 30, 30};
    /**
     * Walking animation slot per direction (0 up, 1 down, 2 left, 3 right) within a kind's block
     * of eight; e.g. kind 2 facing left uses 6 + (2 << 3) = 22.
     */
    private static int[] animBases = new int[]{4, 5, 6, 7};
    /**
     * Attack-pose slots 0 to 3 per direction, played while a single bullet is fired.
     */
    private static int[] directionIndexes = new int[]{0, 1, 2, 3};
    /**
     * Row d lists the three directions other than d, so a random turn always leaves the current
     * direction.
     */
    private static int[][] turnOptions = new int[][]{{1, 2, 3}, {0, 2, 3}, {0, 1, 3}, {0, 1, 2}};
    /**
     * Bullet type passed to Bullet for each kind; kinds 3 and 4 both map to 3.
     */
    private static int[] kindIndexes = new int[]{0, 1, 2, 3, 3, 4, 5, 7, 6};
    /**
     * Source sheets, held only while loadImages cuts them into the frame arrays below.
     */
    private static Image sheetMain;
    private static Image sheetAlt;
    private static Image sheetAltTwo;
    /**
     * Three image sets cut with the same spriteTable: frontImages is the normal look and
     * backImages is used by the hit flash.
     */
    private static Image[] frontImages;
    private static Image[] backImages;
    private static Image[] altImages;
    /**
     * animFrames[anim][i] picks a row of frameTable, which SpriteDraw.draw renders from the chosen
     * image set using spriteTable.
     */
    private static short[][] animFrames;
    private static short[][] frameTable;
    private static short[] spriteTable;
    /**
     * Current animation slot and frame within it; setAnim resets frameIndex only when the slot
     * changes.
     */
    private int animIndex;
    private int frameIndex;
    /**
     * True from the frame a bullet is fired until its attack animation has played once; kind 8
     * does not move meanwhile.
     */
    private boolean spawning;
    /**
     * The one bullet in flight for kinds other than 8; null when none, which lets spawnTimer count
     * towards the next shot.
     */
    Bullet minion;
    /**
     * Bullets in flight for kind 8, allocated only for that kind; four are added per volley.
     */
    Vector minions;
    private Hero hero;
    /**
     * Frames counted while no bullet is in flight; a shot fires when it reaches 10.
     */
    private int spawnTimer;
    /**
     * Shared by every enemy and overwritten by each constructor: actors comes from BattleScreen
     * for body collisions, pickups from the hero's shots list for hit checks.
     */
    private static Vector actors;
    private static Vector pickups;
    /**
     * Each enemy opens with an intro flash lasting flashPattern.length frames, during which it
     * neither moves nor is drawn.
     */
    private boolean flashing = true;
    private static Image[] flashImages;
    /**
     * Indices into flashImages, one per frame of the intro flash.
     */
    private static int[] flashPattern;
    private int flashIndex;
    /**
     * Cycles 0 to 3 while visible is set, choosing frontImages for 0 and 1 and altImages for 2 and
     * 3.
     */
    private int altIndex;
    /**
     * Frame counter shared by all drawFrame calls rather than kept per enemy.
     */
    static int animCounter;
    /**
     * Charge state of kind 4: 0 roaming, 1 speeding up towards targetPoint, 2 slowing down after
     * reaching it.
     */
    private byte phase;
    /**
     * Hero position when the charge began; reaching it ends the speed-up.
     */
    private int[] targetPoint;
    /**
     * Scratch point reused for each tile probe of the path check.
     */
    private int[] probePoint;
    /**
     * Charge speeds; phase 1 reads it from the end towards the start, phase 2 from its current
     * index to the end.
     */
    private int[] turnSteps;
    /**
     * Three row or column coordinates (both edges and the middle of the inset box) along which the
     * path to the hero is probed; probeCount, probeStart and probeEnd set the number and start of
     * 15-pixel steps.
     */
    private int[] probeLines;
    private int probeCount;
    private int probeStart;
    private int probeEnd;
    /**
     * Current position in turnSteps.
     */
    private int stepIndex;
    /**
     * Last result of computeFacing, with deltaX and deltaY holding the offsets from the hero used
     * to get it.
     */
    private int facing;
    private int deltaX;
    private int deltaY;
    /**
     * Time of the last direction choice; move forces a new choice after 6000 ms without one.
     */
    private long lastTick;

    /**
     * Builds an enemy on the map cell {column, row}; its kind is the tile value at that cell and
     * its pixel position is the cell times the tile size, e.g. cell {3, 5} with 16-pixel tiles
     * gives (48, 80).
     */
    public Enemy(int[] cell) {
        this.hero = BattleScreen.hero;
        this.kind2 = TileMap.getTileValue(cell);
        this.frame = this.delay = maxHealth[this.kind2];
        this.startPoint = new AnimationPlayer();
        this.endPoint = new AnimationPlayer();
        int kindValue = this.kind2;
        Enemy self = this;
        int chosenKind = kindValue;
        self.timer = baseSpeeds[self.kind2];
        self.width = self.height = sizes[self.kind2];
        // The enemy's hitbox is inset by stepSize on every side, so innerWidth and innerHeight are
        // its width and height: for a 28-wide kind with stepSize 2 that gives 28 - 4 = 24.
        self.innerWidth = self.width - (self.stepSize << 1);
        self.innerHeight = self.height - (self.stepSize << 1);
        self.spawning = false;
        self.targetY = chaseRanges[self.kind2];
        self.state = attackDelays[self.kind2];
        int[] origin = cell;
        Enemy located = this;
        located.posX = origin[0] * TileMap.tileWidth;
        located.posY = origin[1] * TileMap.tileHeight;
        // The probe points must exist before the first move or tile check reads them.
        located.updateHitboxes();
        // setDirection only acts on a change, so the walking animation is also set explicitly
        // here.
        located.setDirection(0);
        located.setAnim(animBases[located.direction] + (located.kind2 << 3));
        // Only kind 4 charges and needs the path-probe and speed-ramp arrays; other kinds leave
        // them null.
        if (chosenKind == 4) {
            this.targetPoint = new int[2];
            this.probePoint = new int[2];
            this.probeLines = new int[3];
            this.turnSteps = new int[]{8, 8, 7, 7, 7, 6, 4, 2, 0};
        }
        // Only kind 8 fires volleys, so only it gets the minions list; isFinished, drawOverlay and
        // render read it only for that kind.
        if (chosenKind == 8) {
            this.minions = new Vector();
        }
        // These statics are shared by all enemies; each new enemy points them at the current
        // battle's lists.
        actors = BattleScreen.actors;
        pickups = this.hero.shots;
        // Starts the 6-second window after which move forces a direction change.
        this.lastTick = System.currentTimeMillis();
        // score is used as the health bar's height in pixels.
        this.score = 4;
    }

    /**
     * Loads the three sprite sheets and the animation, frame and sprite tables, cuts each sheet
     * into frames with the same spriteTable, then drops the sheets so only the cut frames stay
     * referenced. It must run after the static block has sized flashImages and before any enemy is
     * drawn.
     */
    static void loadImages() {
        sheetMain = GameUtil.loadImage("/enemy.io");
        sheetAlt = GameUtil.loadImage("/enemy0.io");
        sheetAltTwo = GameUtil.loadImage("/enemy1.io");
        animFrames = SpriteDraw.loadTable("/enemy.mdat");
        frameTable = SpriteDraw.loadTable("/enemy.fdat");
        spriteTable = SpriteDraw.loadShorts("/enemy.pdat");
        frontImages = SpriteDraw.buildFrames(sheetMain, spriteTable);
        backImages = SpriteDraw.buildFrames(sheetAlt, spriteTable);
        altImages = SpriteDraw.buildFrames(sheetAltTwo, spriteTable);
        sheetMain = null;
        sheetAlt = null;
        sheetAltTwo = null;
        // Fills each of the three intro flash slots from a numbered resource.
        for (int i = 0; i < flashImages.length; ++i) {
            Enemy.flashImages[i] = GameUtil.loadImage(new StringBuffer().append("/show").append(i).append(".io").toString());
        }
        System.gc();
    }

    /**
     * All probe points come from the inset top-left corner.
     */
    private void updateHitboxes() {
        this.topLeft[0] = this.posX + this.stepSize;
        this.topLeft[1] = this.posY + this.stepSize;
        // E.g. with innerWidth 24, posX 100 and stepSize 2 the left probes sit at x 102 and the
        // right ones at 126, inside the 28-pixel body.
        this.topRight[0] = this.topLeft[0] + this.innerWidth;
        this.topRight[1] = this.topLeft[1];
        this.bottomLeft[0] = this.topLeft[0];
        this.bottomLeft[1] = this.topLeft[1] + this.innerHeight;
        this.bottomRight[0] = this.topLeft[0] + this.innerWidth;
        this.bottomRight[1] = this.topLeft[1] + this.innerHeight;
        // Middle points use integer halves, so an odd inner size rounds the midpoint down.
        this.topMiddle[0] = this.topLeft[0] + this.innerWidth / 2;
        this.topMiddle[1] = this.topLeft[1];
        this.bottomMiddle[0] = this.topMiddle[0];
        this.bottomMiddle[1] = this.bottomLeft[1];
        this.leftMiddle[0] = this.topLeft[0];
        this.leftMiddle[1] = this.topLeft[1] + this.innerHeight / 2;
        this.rightMiddle[0] = this.topRight[0];
        this.rightMiddle[1] = this.leftMiddle[1];
    }

    /**
     * Starts showing the health bar, with mode holding health before the coming hit so the lost
     * part can drain away in drawOverlay; it must run before setState lowers frame.
     */
    private void resetBar() {
        this.flipped = true;
        this.mode = this.frame;
    }

    /**
     * Returns value as per-mille of maximum health, e.g. 120 of 160 gives 750; drawOverlay scales
     * bar widths by it.
     */
    private int percentOf(int value) {
        return 1000 * value / this.delay;
    }

    /**
     * Applies damage: lowers health, starts the three-frame hit flash through active and layer,
     * and sets the bar's drain to a tenth of the damage per frame, e.g. 40 damage drains 4 health
     * per frame. At zero or below it marks the enemy dead, picks the death animation, plays a
     * sound for kinds 2, 6 and 8, and starts endPoint's effect 11 at the body centre, which
     * isFinished waits for.
     */
    public final void setState(int damage) {
        Enemy enemy = this;
        this.active = true;
        enemy.frame -= damage;
        enemy.layer = 0;
        enemy.maxFrames = damage / 10;
        if (enemy.frame <= 0) {
            Enemy dying = enemy;
            dying.dead = true;
            dying.frameIndex = 0;
            // Kinds below 7 keep their walking animation when dying; kinds 7 and 8 use fixed slots
            // 56 and 58.
            if (dying.kind2 < 7) {
                dying.setAnim(animBases[dying.direction] + (dying.kind2 << 3));
            } else if (dying.kind2 == 7) {
                dying.setAnim(56);
            } else {
                dying.setAnim(58);
            }
            if (dying.kind2 == 2 || dying.kind2 == 6 || dying.kind2 == 8) {
                GameUtil.playEffect(4);
            }
            dying.endPoint.startAnim(dying.posX + dying.width / 2, dying.posY + dying.height / 2, 11);
        }
    }

    /**
     * True only once the enemy is dead, its death effect has finished and none of its own bullets
     * is still in flight, so the caller can drop it without cutting off bullets.
     */
    public final boolean isFinished() {
        if (this.dead && this.endPoint.isDone()) {
            if (this.kind2 == 8) {
                if (this.minions.size() == 0) {
                    return true;
                }
            } else if (this.minion == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves one of this enemy's bullets against the hero first and, only if it missed the hero,
     * against the hero's shots.
     */
    private void handleMinionHit(Bullet bullet) {
        // A bullet hurts the hero only while health is above zero and the hero is not busy;
        // otherwise it may hit a pickup instead.
        if (hero.health > 0 && !Hero.isCasting() ? GameUtil.rectsOverlap(bullet.bounds[0], bullet.bounds[1], Bullet.width, Bullet.height, hero.posX, hero.posY, hero.width, hero.height) : false) {
            bullet.dead = true;
            if (BattleScreen.gamePhase != 2) {
                // An active hero effect absorbs the hit: the effect is stopped and the skill timer
                // restarts instead of the hero taking state damage.
                if (!Hero.isEffectActive()) {
                    this.hero.setState(this.state);
                    GameUtil.playEffect(bullet.direction);
                } else {
                    this.hero.castEffect.stop();
                    Hero.startSkillTimer();
                }
            }
        } else {
            // Once the bullet is dead the remaining shots are skipped, so one bullet cancels at
            // most one shot; a strong shot survives the contact while a normal one is marked
            // collected.
            for (int i = 0; i < pickups.size(); ++i) {
                Pickup pickup = (Pickup)pickups.elementAt(i);
                if (bullet.dead) continue;
                if (!GameUtil.rectsOverlap(bullet.bounds[0], bullet.bounds[1], Bullet.width, Bullet.height, pickup.position[0], pickup.position[1], Pickup.width, Pickup.height)) continue;
                bullet.dead = true;
                if (pickup.isStrong()) continue;
                pickup.isCollected = true;
            }
        }
    }

    /**
     * Per-frame update and draw, in this order: the intro flash, then, only while on screen,
     * attacks, hits taken and this enemy's bullets, then movement, sprite, health bar and
     * animation advance. A dead enemy skips movement and drawing, but while on screen its bullets
     * are still updated.
     */
    public final void drawOverlay(Graphics graphics) {
        if (this.flashing) {
            Graphics flashGraphics = graphics;
            Enemy flasher = this;
            // The boss-stage flash is reset once, on the first intro frame.
            if (flasher.flashIndex == 0) {
                BossStage.resetFlash();
            }
            GameUtil.resetClip(flashGraphics);
            if (flasher.flashIndex % 2 == 0) {
                flashGraphics.setColor(0xFF0000);
            } else {
                flashGraphics.setColor(65535);
            }
            // One image per frame in pattern order; the return below keeps the enemy still and
            // unhittable during the intro.
            flashGraphics.drawImage(flashImages[flashPattern[flasher.flashIndex]], flasher.posX - TileMap.cameraX, flasher.posY - TileMap.cameraY, 0);
            ++flasher.flashIndex;
            if (flasher.flashIndex == flashPattern.length) {
                flasher.flashing = false;
            }
            return;
        }
        if (this.isOnScreen()) {
            Enemy enemy = this;
            if (!enemy.dead) {
                // The hero's active2 flag pauses the attack logic here, and also movement and
                // frame advance further down.
                if (!enemy.hero.active2) {
                    enemy.updateHitboxes();
                    if (enemy.kind2 == 8) {
                        // fires one bullet in each of the four directions
                        if (enemy.minions.size() == 0) {
                            ++enemy.spawnTimer;
                            // Ten frames after the last volley has cleared, four bullets start
                            // from the middles of the four sides.
                            if (enemy.spawnTimer >= 10) {
                                enemy.spawnTimer = 0;
                                enemy.spawning = true;
                                enemy.setAnim(animBases[enemy.direction] + (enemy.kind2 << 3));
                                for (int i = 0; i < 4; ++i) {
                                    enemy.minions.addElement(new Bullet(enemy.getSpawnX(i), enemy.getSpawnY(i), i, kindIndexes[enemy.kind2], enemy));
                                }
                            }
                        }
                    } else if (enemy.kind2 != 4) {
                        // Kinds other than 4 and 8 keep one bullet in flight, fired forward after
                        // the same ten-frame wait, using the attack pose of the current direction.
                        if (enemy.minion == null) {
                            ++enemy.spawnTimer;
                            if (enemy.spawnTimer >= 10) {
                                enemy.spawnTimer = 0;
                                enemy.spawning = true;
                                enemy.setAnim(directionIndexes[enemy.direction] + (enemy.kind2 << 3));
                                enemy.minion = new Bullet(enemy.getSpawnX(enemy.direction), enemy.getSpawnY(enemy.direction), enemy.direction, kindIndexes[enemy.kind2], enemy);
                            }
                        }
                    } else {
                        // kind 4 charges at the hero when the path between them is free
                        Enemy dasher = enemy;
                        // Kind 4 looks for a charge only while roaming in phase 0 and while the
                        // hero can be hit; it tests the hero's row when facing left or right, and
                        // the hero's column when facing up or down.
                        if (enemy.hero.health > 0 && !Hero.isCasting() && dasher.phase == 0) {
                            if (dasher.direction > 1) {
                                Enemy rowCheck = dasher;
                                boolean clearPath = false;
                                // With both x values 0, this overlap test compares only the
                                // vertical extents, i.e. whether the hero shares the enemy's rows.
                                if (GameUtil.rectsOverlap(0, rowCheck.posY, rowCheck.width, rowCheck.height, 0, rowCheck.hero.posY, rowCheck.hero.width, rowCheck.hero.height)) {
                                    clearPath = true;
                                    rowCheck.probeLines[0] = rowCheck.topLeft[1];
                                    rowCheck.probeLines[1] = rowCheck.leftMiddle[1];
                                    rowCheck.probeLines[2] = rowCheck.bottomLeft[1];
                                    if (rowCheck.posX > rowCheck.hero.posX) {
                                        // Probes are 15 pixels apart across the gap between the
                                        // two bodies; e.g. enemy at x 200 and hero at x 100 with
                                        // width 24 leave a gap of 76, so 76 / 15 + 1 = 6 probes at
                                        // x 124, 139 and on up to 199.
                                        rowCheck.probeCount = (rowCheck.posX - (rowCheck.hero.posX + rowCheck.hero.width)) / 15 + 1;
                                        rowCheck.probeStart = rowCheck.hero.posX + rowCheck.hero.width;
                                    } else {
                                        rowCheck.probeCount = (rowCheck.hero.posX - (rowCheck.posX + rowCheck.width)) / 15 + 1;
                                        rowCheck.probeStart = rowCheck.posX + rowCheck.width;
                                    }
                                    // Any blocked tile on any of the three lines cancels the
                                    // charge.
                                    block1 : for (int i = 0; i < 3; ++i) {
                                        for (int j = 0; j < rowCheck.probeCount; ++j) {
                                            rowCheck.probePoint[0] = rowCheck.probeStart + j * 15;
                                            rowCheck.probePoint[1] = rowCheck.probeLines[i];
                                            if (TileMap.canMoveTo(rowCheck.probePoint)) continue;
                                            clearPath = false;
                                            break block1;
                                        }
                                    }
                                }
                                // A clear row starts phase 1 at the slow end of turnSteps, fixes
                                // the target at the hero's current position, turns towards the
                                // hero and attaches the charge effect to this enemy.
                                if (clearPath) {
                                    dasher.phase = 1;
                                    dasher.stepIndex = dasher.turnSteps.length - 1;
                                    dasher.setTarget(dasher.hero.posX, dasher.hero.posY);
                                    if (dasher.posX > dasher.hero.posX) {
                                        dasher.setDirection(2);
                                    } else {
                                        dasher.setDirection(3);
                                    }
                                    dasher.endPoint.attachTo(dasher, dasher.direction);
                                }
                            } else {
                                Enemy columnCheck = dasher;
                                boolean clearPath = false;
                                // Same as the row case with the axes swapped: both y values are 0,
                                // so only the horizontal extents are compared.
                                if (GameUtil.rectsOverlap(columnCheck.posX, 0, columnCheck.width, columnCheck.height, columnCheck.hero.posX, 0, columnCheck.hero.width, columnCheck.hero.height)) {
                                    clearPath = true;
                                    columnCheck.probeLines[0] = columnCheck.leftMiddle[0];
                                    columnCheck.probeLines[1] = columnCheck.topMiddle[0];
                                    columnCheck.probeLines[2] = columnCheck.rightMiddle[0];
                                    if (columnCheck.posY > columnCheck.hero.posY) {
                                        columnCheck.probeCount = (columnCheck.posY - (columnCheck.hero.posY + columnCheck.hero.height)) / 15 + 1;
                                        columnCheck.probeEnd = columnCheck.hero.posY + columnCheck.hero.height;
                                    } else {
                                        columnCheck.probeCount = (columnCheck.hero.posY - (columnCheck.posY + columnCheck.height)) / 15 + 1;
                                        columnCheck.probeEnd = columnCheck.posY + columnCheck.height;
                                    }
                                    // probeEnd is the first y of the gap; each step checks the
                                    // left, middle and right columns.
                                    block3 : for (int i = 0; i < columnCheck.probeCount; ++i) {
                                        for (int k = 0; k < 3; ++k) {
                                            columnCheck.probePoint[0] = columnCheck.probeLines[k];
                                            columnCheck.probePoint[1] = columnCheck.probeEnd + i * 15;
                                            if (TileMap.canMoveTo(columnCheck.probePoint)) continue;
                                            clearPath = false;
                                            break block3;
                                        }
                                    }
                                }
                                if (clearPath) {
                                    dasher.phase = 1;
                                    dasher.stepIndex = dasher.turnSteps.length - 1;
                                    dasher.setTarget(dasher.hero.posX, dasher.hero.posY);
                                    if (dasher.posY > dasher.hero.posY) {
                                        dasher.setDirection(0);
                                    } else {
                                        dasher.setDirection(1);
                                    }
                                    dasher.endPoint.attachTo(dasher, dasher.direction);
                                }
                            }
                        }
                    }
                }
                // Each of the hero's shots touching the living body is used up; damage is the
                // hero's damage, plus 100 for a strong shot.
                Enemy victim = enemy;
                for (int i = 0; i < pickups.size(); ++i) {
                    Pickup pickup = (Pickup)pickups.elementAt(i);
                    if (victim.dead ? false : GameUtil.rectsOverlap(victim.posX, victim.posY, victim.width, victim.height, pickup.position[0], pickup.position[1], Pickup.width, Pickup.height)) {
                        pickup.isCollected = true;
                        // A charging kind 4 takes no damage and kind 7 is hurt only by strong
                        // shots, but the shot is consumed either way.
                        if (victim.kind2 == 4) {
                            if (victim.phase != 0) continue;
                            victim.resetBar();
                            // resetBar must come first so the bar's trailing part starts from the
                            // health before this hit.
                            victim.setState(pickup.isStrong() ? victim.hero.getDamage() + 100 : victim.hero.getDamage());
                            continue;
                        }
                        if (victim.kind2 != 7) {
                            victim.resetBar();
                            victim.setState(pickup.isStrong() ? victim.hero.getDamage() + 100 : victim.hero.getDamage());
                            continue;
                        }
                        if (!pickup.isStrong()) continue;
                        victim.resetBar();
                        victim.setState(victim.hero.getDamage() + 100);
                    }
                }
                Enemy touched = victim;
                // Touching the hero's own hit area costs touchDamage.
                if (victim.hero.hitTest(touched.posX, touched.posY, touched.width, touched.height)) {
                    touched.resetBar();
                    touched.setState(touched.hero.touchDamage);
                }
                // An aim area set over the inset box deals the full maximum health as damage, and
                // the aim flag and current skill state are cleared so it acts once.
                if (enemy.hero.world.aimSet && GameUtil.rectsOverlap(enemy.topLeft[0], enemy.topLeft[1], enemy.innerWidth, enemy.innerHeight, enemy.hero.world.aimX, enemy.hero.world.aimY, enemy.hero.world.aimW, enemy.hero.world.aimH)) {
                    enemy.hero.world.aimSet = false;
                    Hero.skillStates[Hero.currentSkill] = -1;
                    enemy.setState(enemy.delay);
                }
            }
            // Bullets are checked whenever the enemy is on screen, even after it has died, so
            // isFinished can wait for them; a bullet whose checkHit returns true is removed.
            if (enemy.kind2 == 8) {
                if (enemy.minions.size() != 0) {
                    for (int i = 0; i < enemy.minions.size(); ++i) {
                        Bullet bullet = (Bullet)enemy.minions.elementAt(i);
                        enemy.handleMinionHit(bullet);
                        if (!bullet.dead && enemy.hero.hitTest(bullet.x, bullet.y, Bullet.width, Bullet.height)) {
                            bullet.dead = true;
                        }
                        if (bullet.checkHit()) {
                            enemy.minions.removeElement(bullet);
                        }
                    }
                }
            } else if (enemy.minion != null) {
                enemy.handleMinionHit(enemy.minion);
                // A bullet touching the hero's hit area is destroyed without dealing damage here.
                if (!enemy.minion.dead && enemy.hero.hitTest(enemy.minion.x, enemy.minion.y, Bullet.width, Bullet.height)) {
                    enemy.minion.dead = true;
                }
                if (enemy.minion.checkHit()) {
                    enemy.minion = null;
                }
            }
        }
        if (this.dead) {
            return;
        }
        // Kind 8 stands still while its volley animation plays; otherwise move is called once per
        // frame with timer as the step.
        if (!this.hero.active2 && !(this.kind2 == 8 && this.spawning)) {
            switch (direction) {
                case 0: {
                    move(0, -timer);
                    break;
                }
                case 1: {
                    move(0, timer);
                    break;
                }
                case 2: {
                    move(-timer, 0);
                    break;
                }
                case 3: {
                    move(timer, 0);
                    break;
                }
            }
        }
        if (!this.isOnScreen()) {
            return;
        }
        // Without a pending hit flash the front set is drawn, except that visible makes it
        // alternate every two frames with the alt set.
        if (!active) {
            if (!visible) {
                SpriteDraw.draw(frontImages, graphics, frameTable[animFrames[animIndex][frameIndex]], spriteTable, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
            } else {
                if (altIndex >= 0 && altIndex < 2) {
                    SpriteDraw.draw(frontImages, graphics, frameTable[animFrames[animIndex][frameIndex]], spriteTable, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
                } else if (altIndex >= 2 && altIndex < 4) {
                    SpriteDraw.draw(altImages, graphics, frameTable[animFrames[animIndex][frameIndex]], spriteTable, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
                }
                ++altIndex;
                if (altIndex == 4) {
                    altIndex = 0;
                }
            }
        }
        // Hit flash: back, front, back over three frames, after which active is cleared.
        if (active) {
            if (layer == 0) {
                SpriteDraw.draw(backImages, graphics, frameTable[animFrames[animIndex][frameIndex]], spriteTable, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
            } else if (layer == 1) {
                SpriteDraw.draw(frontImages, graphics, frameTable[animFrames[animIndex][frameIndex]], spriteTable, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
            } else if (layer == 2) {
                SpriteDraw.draw(backImages, graphics, frameTable[animFrames[animIndex][frameIndex]], spriteTable, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
            }
            ++layer;
            if (layer == 3) {
                layer = 0;
                active = false;
            }
        }
        Graphics barGraphics = graphics;
        Enemy bar = this;
        // The bar is centred vertically on the body and score pixels tall, e.g. height 28 and
        // score 4 put it at posY + 12; it draws a full-width background, a red part for health
        // before the hit (mode), a part for current health and an outline in colour 0.
        if (bar.flipped) {
            GameUtil.resetClip(barGraphics);
            bar.kind = bar.posY + (bar.height - bar.score) / 2;
            barGraphics.setColor(9803157);
            barGraphics.fillRect(bar.posX - TileMap.cameraX, bar.kind - TileMap.cameraY, bar.width, bar.score);
            barGraphics.setColor(0xFF0000);
            barGraphics.fillRect(bar.posX - TileMap.cameraX, bar.kind - TileMap.cameraY, bar.width * bar.percentOf(bar.mode) / 1000, bar.score);
            barGraphics.setColor(8579708);
            barGraphics.fillRect(bar.posX - TileMap.cameraX, bar.kind - TileMap.cameraY, bar.width * bar.percentOf(bar.frame) / 1000, bar.score);
            barGraphics.setColor(0);
            barGraphics.drawRect(bar.posX - TileMap.cameraX, bar.kind - TileMap.cameraY, bar.width, bar.score);
            // The red part shrinks by maxFrames each frame; e.g. going from 160 to 120 with a
            // drain of 4 hides the bar on the eleventh frame, when mode drops to 116.
            bar.mode -= bar.maxFrames;
            if (bar.mode < bar.frame) {
                bar.mode = bar.frame;
                bar.flipped = false;
            }
        }
        // The attack animation plays once, then the walking animation for the current direction
        // resumes; the ordinary advance below is skipped for that frame.
        if (this.spawning) {
            ++this.frameIndex;
            if (this.frameIndex > animFrames[this.animIndex].length - 1) {
                this.spawning = false;
                this.frameIndex = 0;
                this.setAnim(animBases[this.direction] + (this.kind2 << 3));
            }
            return;
        }
        // Frames only advance while the hero's active2 flag is clear, and wrap to the start.
        if (!this.hero.active2) {
            ++this.frameIndex;
        }
        if (this.frameIndex > animFrames[this.animIndex].length - 1) {
            this.frameIndex = 0;
        }
    }

    /**
     * Draws the left-facing walking frame of kind type at screen position (x, y) and advances the
     * shared animCounter, so every call moves the animation on by one frame for all callers.
     */
    public static void drawFrame(Graphics graphics, int x, int y, int type) {
        SpriteDraw.draw(frontImages, graphics, frameTable[animFrames[6 + (type << 3)][animCounter]], spriteTable, x, y, 0, false);
        ++animCounter;
        if (animCounter > animFrames[6 + (type << 3)].length - 1) {
            animCounter = 0;
        }
    }

    /**
     * Draws this enemy's bullets in a pass separate from drawOverlay; bullets already removed
     * after checkHit are not drawn.
     */
    public final void render(Graphics graphics) {
        GameUtil.resetClip(graphics);
        if (this.kind2 == 8) {
            if (this.minions.size() != 0) {
                for (int i = 0; i < this.minions.size(); ++i) {
                    Bullet bullet;
                    (bullet = (Bullet)this.minions.elementAt(i)).draw(graphics);
                }
            }
        } else if (this.minion != null) {
            this.minion.draw(graphics);
        }
    }

    /**
     * True when the body's rectangle overlaps the camera view; attacks, hits, bullet checks and
     * sprite drawing in drawOverlay depend on it.
     */
    public final boolean isOnScreen() {
        return GameUtil.rectsOverlap(TileMap.cameraX, TileMap.cameraY, TileMap.viewWidth, TileMap.viewHeight, this.posX, this.posY, this.width, this.height);
    }

    private void setTarget(int x, int y) {
        this.targetPoint[0] = x;
        this.targetPoint[1] = y;
    }

    /**
     * Bullets start at the middle of the side being faced, nudged 1 pixel along that side; any
     * other direction gives 0.
     */
    private int getSpawnX(int direction) {
        if (direction == 0) {
            return this.topMiddle[0] + 1;
        }
        if (direction == 1) {
            return this.bottomMiddle[0] + 1;
        }
        if (direction == 2) {
            return this.leftMiddle[0];
        }
        if (direction == 3) {
            return this.rightMiddle[0];
        }
        return 0;
    }

    /**
     * Pairs with getSpawnX; here the 1-pixel nudge applies to the left and right sides.
     */
    private int getSpawnY(int direction) {
        if (direction == 0) {
            return this.topMiddle[1];
        }
        if (direction == 1) {
            return this.bottomMiddle[1];
        }
        if (direction == 2) {
            return this.leftMiddle[1] + 1;
        }
        if (direction == 3) {
            return this.rightMiddle[1] + 1;
        }
        return 0;
    }

    /**
     * Changes direction and switches to that direction's walking animation; an unchanged direction
     * leaves the current animation and frame alone.
     */
    private void setDirection(int direction) {
        if (this.direction != direction) {
            this.direction = direction;
            this.setAnim(animBases[this.direction] + (this.kind2 << 3));
        }
    }

    /**
     * Restarting at frame 0 only on a real change keeps repeated calls from freezing an animation
     * on its first frame.
     */
    private void setAnim(int anim) {
        if (this.animIndex != anim) {
            this.animIndex = anim;
            this.frameIndex = 0;
        }
    }

    /**
     * Faces the hero along the axis with the larger gap, ties going vertical; e.g. enemy at (100,
     * 50) and hero at (40, 70) give deltaX 60 and deltaY -20, so the result is 2, left.
     */
    private int computeFacing() {
        this.deltaX = this.posX - this.hero.posX;
        this.deltaY = this.posY - this.hero.posY;
        if (Math.abs(this.deltaX) > Math.abs(this.deltaY)) {
            this.facing = this.deltaX > 0 ? 2 : 3;
        } else {
            this.facing = this.deltaY > 0 ? 0 : 1;
        }
        return this.facing;
    }

    /**
     * Picks a new direction and restarts the 6-second timer: when GameUtil.chance(50) succeeds it
     * heads straight at the hero, otherwise it takes one of the three other directions. For kind 4
     * a speed-up in phase 1 is abandoned, restoring base speed and stopping the charge effect,
     * while in phase 2 the direction is kept.
     */
    private void chooseDirection() {
        this.lastTick = System.currentTimeMillis();
        if (this.kind2 == 4) {
            if (this.phase == 0 || this.phase == 1) {
                if (this.phase == 1) {
                    this.stepIndex = 0;
                    this.phase = 0;
                    this.timer = baseSpeeds[this.kind2];
                    this.endPoint.stop();
                }
                if (GameUtil.chance(50)) {
                    this.direction = this.computeFacing();
                } else {
                    this.direction = turnOptions[this.direction][GameUtil.randomInt(0, 2)];
                }
                this.setAnim(animBases[this.direction] + (this.kind2 << 3));
            }
            return;
        }
        if (GameUtil.chance(50)) {
            this.direction = this.computeFacing();
        } else {
            this.direction = turnOptions[this.direction][GameUtil.randomInt(0, 2)];
        }
        this.setAnim(animBases[this.direction] + (this.kind2 << 3));
    }

    /**
     * True when the body overlaps any other actor in the shared list, or the hero while the hero
     * is neither dead nor casting.
     */
    public final boolean collidesWithAny() {
        for (int i = 0; i < actors.size(); ++i) {
            Actor actor;
            if ((actor = (Actor)actors.elementAt(i)) == this || !this.collidesWith(actor)) continue;
            return true;
        }
        if (this.collidesWith(this.hero)) {
            return true;
        }
        return false;
    }

    /**
     * The hero cannot be collided with while dead or casting; all other actors use a plain
     * body-rectangle overlap.
     */
    private boolean collidesWith(Actor actor) {
        if (actor == this.hero && (this.hero.dead || Hero.isCasting())) {
            return false;
        }
        if (GameUtil.rectsOverlap(this.posX, this.posY, this.width, this.height, actor.posX, actor.posY, actor.width, actor.height)) {
            return true;
        }
        return false;
    }

    /**
     * Moves by (dx, dy), updates kind 4's charge speed, then resolves in order other actors, the
     * hero, the map bounds, blocked tiles and items, each pushing the body back towards the side
     * it came from; most of these also choose a new direction.
     */
    private void move(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
        Enemy enemy = this;
        if (this.kind2 == 4) {
            // phase 1 accelerates towards the target, phase 2 slows back down
            if (this.phase == 1) {
                // From start index 8 the next speeds are 0, 2, 4, 6, 7, 7, 7 and 8, after which
                // speed stays at 8 until the target is reached; each value takes effect on the
                // following move.
                if (this.stepIndex > 0) {
                    this.timer = this.turnSteps[this.stepIndex];
                    --this.stepIndex;
                }
                // The target rectangle is a hero-sized box at the hero's position when the charge
                // began.
                if (GameUtil.rectsOverlap(this.posX, this.posY, this.width, this.height, this.targetPoint[0], this.targetPoint[1], this.hero.width, this.hero.height)) {
                    this.phase = 2;
                }
            }
            // Also runs in the call that entered phase 2, then walks turnSteps upward from
            // stepIndex so the speed falls to 0 before roaming resumes at base speed.
            if (this.phase == 2) {
                this.timer = this.turnSteps[this.stepIndex];
                ++this.stepIndex;
                if (this.stepIndex == this.turnSteps.length) {
                    this.stepIndex = 0;
                    this.phase = 0;
                    this.timer = baseSpeeds[this.kind2];
                    this.endPoint.stop();
                }
            }
        }
        for (int i = 0; i < actors.size(); ++i) {
            Actor actor;
            if ((actor = (Actor)actors.elementAt(i)) == enemy || !enemy.collidesWith(actor)) continue;
            // Places the body 1 pixel beyond the other actor on the side it came from, e.g. moving
            // up stops it just below that actor's bottom edge.
            switch (enemy.direction) {
                case 0: {
                    enemy.posY = actor.posY + actor.height + 1;
                    break;
                }
                case 1: {
                    enemy.posY = actor.posY - enemy.height - 1;
                    break;
                }
                case 2: {
                    enemy.posX = actor.posX + actor.width + 1;
                    break;
                }
                case 3: {
                    enemy.posX = actor.posX - enemy.width - 1;
                    break;
                }
            }
            enemy.updateHitboxes();
            if (enemy.kind2 == 4) {
                // A charging kind 4 is destroyed by the impact and passes its state damage to the
                // actor it hit.
                if (enemy.phase == 1 || enemy.phase == 2) {
                    enemy.setState(enemy.delay);
                    actor.setState(enemy.state);
                    continue;
                }
                enemy.chooseDirection();
                continue;
            }
            enemy.chooseDirection();
        }
        // Same push-out against the hero, checked after all other actors.
        if (enemy.collidesWith(enemy.hero)) {
            switch (enemy.direction) {
                case 0: {
                    enemy.posY = enemy.hero.posY + enemy.hero.height + 1;
                    break;
                }
                case 1: {
                    enemy.posY = enemy.hero.posY - enemy.height - 1;
                    break;
                }
                case 2: {
                    enemy.posX = enemy.hero.posX + enemy.hero.width + 1;
                    break;
                }
                case 3: {
                    enemy.posX = enemy.hero.posX - enemy.width - 1;
                    break;
                }
            }
            enemy.updateHitboxes();
            if (enemy.kind2 == 4) {
                if (enemy.phase == 1 || enemy.phase == 2) {
                    enemy.setState(enemy.delay);
                    // A charge into the hero also kills the enemy; the hero is hurt or reset
                    // unless gamePhase is 2.
                    if (BattleScreen.gamePhase != 2) {
                        if (!Hero.isEffectActive()) {
                            enemy.hero.setState(enemy.state);
                            GameUtil.playEffect(enemy.direction);
                        } else {
                            enemy.hero.castEffect.stop();
                            Hero.startSkillTimer();
                        }
                    }
                } else {
                    enemy.chooseDirection();
                }
            } else {
                enemy.chooseDirection();
            }
        }
        // The clamps keep the whole body inside the map and pick a new direction; they follow
        // the push-outs, which can move it past an edge.
        if (this.posX < 0) {
            this.posX = 0;
            this.chooseDirection();
        }
        // The right and bottom limits are the map size in pixels minus the body size.
        if (this.posX > TileMap.mapWidth * TileMap.tileWidth - this.width) {
            this.posX = TileMap.mapWidth * TileMap.tileWidth - this.width;
            this.chooseDirection();
        }
        if (this.posY < 0) {
            this.posY = 0;
            this.chooseDirection();
        }
        if (this.posY > TileMap.mapHeight * TileMap.tileHeight - this.height) {
            this.posY = TileMap.mapHeight * TileMap.tileHeight - this.height;
            this.chooseDirection();
        }
        enemy = this;
        enemy.updateHitboxes();
        // If any top probe is in a blocked tile, posY becomes the last pixel of its current tile
        // row; e.g. with 16-pixel tiles posY 37 becomes 47.
        if (enemy.direction == 0 && (!TileMap.canMoveTo(enemy.topMiddle) || !TileMap.canMoveTo(enemy.topLeft) || !TileMap.canMoveTo(enemy.topRight))) {
            enemy.posY = (enemy.posY / TileMap.tileHeight + 1) * TileMap.tileHeight - 1;
            enemy.updateHitboxes();
            enemy.chooseDirection();
        }
        // Moving down, the body is lifted so its bottom edge meets the top of the tile holding the
        // bottom-middle probe; e.g. that probe at y 66 with 16-pixel tiles and height 28 gives
        // posY 64 - 28 = 36.
        if (enemy.direction == 1 && (!TileMap.canMoveTo(enemy.bottomMiddle) || !TileMap.canMoveTo(enemy.bottomLeft) || !TileMap.canMoveTo(enemy.bottomRight))) {
            enemy.posY = enemy.bottomMiddle[1] / TileMap.tileHeight * TileMap.tileHeight - enemy.height;
            enemy.updateHitboxes();
            enemy.chooseDirection();
        }
        // Leftward and rightward moves follow the same rules as up and down, on the x axis.
        if (enemy.direction == 2 && (!TileMap.canMoveTo(enemy.leftMiddle) || !TileMap.canMoveTo(enemy.topLeft) || !TileMap.canMoveTo(enemy.bottomLeft))) {
            enemy.posX = (enemy.posX / TileMap.tileWidth + 1) * TileMap.tileWidth - 1;
            enemy.updateHitboxes();
            enemy.chooseDirection();
        }
        if (enemy.direction == 3 && (!TileMap.canMoveTo(enemy.rightMiddle) || !TileMap.canMoveTo(enemy.topRight) || !TileMap.canMoveTo(enemy.bottomRight))) {
            enemy.posX = enemy.rightMiddle[0] / TileMap.tileWidth * TileMap.tileWidth - enemy.width;
            enemy.updateHitboxes();
            enemy.chooseDirection();
        }
        enemy = this;
        // An item overlap pushes the body 1 pixel past a 30-pixel box at TileMap.getPlayerX and
        // getPlayerY on the side it came from, and keeps the current direction.
        if (TileMap.collidesWithItem(this)) {
            switch (enemy.direction) {
                case 0: {
                    enemy.posY = TileMap.getPlayerY() + 30 + 1;
                    break;
                }
                case 1: {
                    enemy.posY = TileMap.getPlayerY() - enemy.height - 1;
                    break;
                }
                case 2: {
                    enemy.posX = TileMap.getPlayerX() + 30 + 1;
                    break;
                }
                case 3: {
                    enemy.posX = TileMap.getPlayerX() - enemy.width - 1;
                    break;
                }
            }
            enemy.updateHitboxes();
        }
        // Forces a new direction once 6 seconds pass without a choice, so a long straight walk
        // ends with a fresh pick.
        if (System.currentTimeMillis() - this.lastTick >= 6000L) {
            this.chooseDirection();
        }
    }

    static {
        // Three intro flash images, loaded by loadImages; the pattern plays 0, 1, 2, 1 twice over
        // eight frames.
        flashImages = new Image[3];
        flashPattern = new int[]{0, 1, 2, 1, 0, 1, 2, 1};
    }
}
