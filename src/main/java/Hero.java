/*
 * Runs the player character of a tile-based battle. Each tick, update reads input, moves the hero
 * with map and enemy collision, charges a held attack, fires Pickup shots and runs five timed
 * skills. drawOverlay draws the sprite but also advances recharge, blink and animation counters,
 * and render draws the shots and the charged slash, so both must run once per frame for the timers
 * to move. Upgrade levels, skill states and the skill timer are static, so every Hero shares them
 * and they survive placeAt and reset. The inner Meter holds the screen-space beam of skill 4,
 * which drawOverlay draws and hitTest checks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends Actor {

    /**
     * Upgrade level per stat, static and shared. Indices 0–4 feed getStat through growth, and
     * levels[0]/2 and levels[1]/2 give tier and rank. resetLevels zeroes every entry and
     * unlockUpgrades sets entries 5–9 to 1.
     */
    static int[] levels = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * reset sets every entry back to false.
     */
    static boolean[] flags = { false, false, false, false, false, false, false, false, false, false};
    /**
     * Per-level step for stats 0–4, applied as base + level * step. The negative entries shorten
     * cooldown and attack length: for example, cooldown level 2 gives 24 + 2 * (-3) = 18 ticks.
     */
    int[] growth = {100, 30, -3, 1, -6};
    /**
     * Pixels moved per update while a direction key is held; placeAt and reset set it to 3.
     */
    int speed;
    /**
     * Current health, kept in 0..getMaxHealth() by setState, heal and the refill paths. update
     * does nothing while it is 0 or below, including before placeAt, levelUp or reset has filled
     * it.
     */
    int health;
    /**
     * Facing, from the move deltas in update: 0 up, 1 down, 2 left, 3 right. It selects the column
     * of walkFrames and actionFrames, the attack point and the beam style.
     */
    private int direction;
    // Cooldown of each skill in milliseconds.
    private static long[] levelDurations = {30000, 60000, 90000, 0, 10000};
    /**
     * 1 while the free shot is available. Firing it sets 0, and render sets 1 again when any shot
     * expires; shots fired meanwhile come from charges.
     */
    int state2;
    /**
     * Extra stored shots. drawOverlay adds them up to getMaxCharges() only while state2 is 1, and
     * firing with state2 at 0 spends one.
     */
    int charges;
    /**
     * Counts update calls while attack is held, up to getAttackLength(). render ties the slash
     * stages to exact values of it, and any nonzero value stops walking.
     */
    int attackTimer;
    /**
     * Recharge counter advanced by drawOverlay. On reaching getCooldownTicks() it wraps to 0 and
     * adds a charge; firing also sets it to 0.
     */
    private int frameTick;
    BattleScreen world;
    private TileMap tileMap;
    Vector<Pickup> shots;
    private OrbitPentacle slash;
    /**
     * Index into tierSizes, walkFrames and actionFrames, which have three entries each, so it must
     * stay 0–2 (levels[0] at most 5).
     */
    private int tier;
    /**
     * Box side per tier. setTier copies it into both width and height, which collidesWith passes
     * to rectsOverlap.
     */
    private int[] tierSizes;
    /**
     * Animation rows for walking, indexed [tier][direction]; actionFrames below is laid out the
     * same way for the firing animation.
     */
    private int[][] walkFrames;
    private int[][] actionFrames;
    private Image spriteSheet;
    private Image blinkSheet;
    private Image hitSheet;
    /**
     * Each row lists frame numbers into frameCoords. frameIndex steps through the current row.
     */
    private short[][] animFrames;
    private short[][] frameCoords;
    private short[] spriteOffsets;
    AnimationPlayer hitEffect;
    AnimationPlayer castEffect;
    AnimationPlayer auraEffect;
    /**
     * The same Vector as BattleScreen.actors, taken by reference in the constructor, so enemies
     * added or removed there are seen here.
     */
    private Vector enemies;
    private int animRow;
    /**
     * Position inside animFrames[animRow]; setAnimRow sets it to 0 whenever the row changes.
     */
    private int frameIndex;
    /**
     * True while the firing animation plays. drawOverlay clears it at the end of the row and goes
     * back to the walk row.
     */
    private boolean attacking;
    boolean active2;
    /**
     * While true and no damage blink is running, drawOverlay alternates hitSheet and spriteSheet
     * over three draws and then clears it.
     */
    boolean hurtFlash;
    /**
     * Per-skill state, static: -1 idle, 0 skill 0 armed, 1 skill 1 effect running, 3 skill 3
     * aiming, 4 skill 4 beam running. Only the entry at currentSkill is read.
     */
    static int[] skillStates = {-1, -1, -1, -1, -1};
    /**
     * Selected skill 0–4, or -1 for none. It indexes skillStates and levelDurations, so any other
     * value would go out of bounds.
     */
    static int currentSkill = -1;
    int hitTicks;
    /**
     * One three-step counter shared by the damage blink and the hurt flash.
     */
    private int flashStep;
    /**
     * Time in milliseconds of the last skill use. isSkillReady and getSkillProgress measure from
     * it, and updateSkillTimer moves it back to make the skill ready.
     */
    static long skillStart;
    private int progress;
    boolean comboReady;
    /**
     * levels[1]/2. While below 3 it is used as the frame for uncharged shots.
     */
    int rank;
    /**
     * update clears it every tick and move sets it, so walk frames advance only on ticks with
     * movement.
     */
    private boolean moving;
    private int lastPos;
    private int lastPosY;
    int range;
    /**
     * Damage the skill 4 beam deals each frame to whatever it crosses.
     */
    int touchDamage = 30;
    private Meter meter;

    /**
     * Sets every skill back to idle. cancelSkill calls it, and so does drawOverlay when the beam
     * ends.
     */
    public static void resetSkillStates() {
        for (int i = 0; i < skillStates.length; i++) {
            skillStates[i] = -1;
        }
    }

    /**
     * Builds the effect players and fixed tables and sizes the box for tier 0. Sprites are not
     * loaded here, so loadSprites must run before drawing, and placeAt or reset must fill health
     * before update does anything.
     */
    public Hero(BattleScreen battleScreen, TileMap tileMap) {
        int[][] ranks = {{ 1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}};
        direction = 0;
        state2 = 1;
        charges = 0;
        shots = new Vector<>();
        slash = new OrbitPentacle();
        tierSizes = new int[]{22, 26, 30};
        walkFrames = new int[][]{{ 4, 5, 6, 7}, {12, 13, 14, 15}, {20, 21, 22, 23}};
        actionFrames = new int[][]{{ 0, 1, 2, 3}, {8, 9, 10, 11}, {16, 17, 18, 19}};
        hitEffect = new AnimationPlayer();
        castEffect = new AnimationPlayer();
        auraEffect = new AnimationPlayer();
        active2 = false;
        hurtFlash = false;
        flashStep = 0;
        rank = 0;
        range = 20;
        meter = new Meter();
        this.world = battleScreen;
        this.tileMap = tileMap;
        setTier(0);
        enemies = BattleScreen.actors;
    }

    /**
     * Loads the normal, damage-blink and hurt-flash sheets and three linked tables. An animFrames
     * row gives frame numbers into frameCoords, and spriteOffsets goes with them into
     * SpriteDraw.draw.
     */
    final void loadSprites() {
        spriteSheet = GameUtil.loadImage("/hero.io");
        blinkSheet = GameUtil.loadImage("/hero0.io");
        hitSheet = GameUtil.loadImage("/hero1.io");
        animFrames = SpriteDraw.loadTable("/hero.mdat");
        frameCoords = SpriteDraw.loadTable("/hero.fdat");
        spriteOffsets = SpriteDraw.loadShorts("/hero.pdat");
    }

    /**
     * Zeroes all levels, then gives levels 5–9 a value of 1 again if Profile.isUnlocked(3).
     */
    public static void resetLevels() {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = 0;
        }
        if (Profile.isUnlocked(3)) {
            unlockUpgrades();
        }
    }

    /**
     * Refills health and, when levels[0] now gives a higher tier, grows the box. The box grows
     * right and down from posX/posY, so the right and bottom sample points can land in blocked
     * tiles. Each side is checked and the hero is pulled back to the tile edge. Blink, attack and
     * dead flags are cleared as in placeAt.
     */
    public final void levelUp() {
        health = getMaxHealth();
        if (levels[0] / 2 > tier) {
            tier = levels[0] / 2;
            int tier2 = tier;
            Hero hero = this;
            hero.setTier(tier2);
            Hero hero2 = hero;
            hero.state2 = 1;
            hero2.charges = 0;
            hero2.dead = false;
            hero2.attacking = false;
            hero2.health = hero2.getMaxHealth();
            hero2.updatePoints();
            // Right-side points. For example, with 16-pixel tiles and rightMiddle[0] at 70, posX
            // becomes 64 - width, so the right edge meets the tile that starts at 64.
            if (!TileMap.canMoveTo(hero2.rightMiddle) || !TileMap.canMoveTo(hero2.topRight) || !TileMap.canMoveTo(hero2.bottomRight)) {
                hero2.posX = ((hero2.rightMiddle[0] / TileMap.tileWidth) * TileMap.tileWidth) - hero2.width;
                hero2.updatePoints();
            }
            // Bottom points. posY is set so that posY + height equals the top of the tile row
            // holding bottomMiddle[1].
            if (!TileMap.canMoveTo(hero2.bottomMiddle) || !TileMap.canMoveTo(hero2.bottomLeft) || !TileMap.canMoveTo(hero2.bottomRight)) {
                hero2.posY = ((hero2.bottomMiddle[1] / TileMap.tileHeight) * TileMap.tileHeight) - hero2.height;
                hero2.updatePoints();
            }
            // Same camera offset as placeAt and move, so the view stays locked to the hero.
            TileMap.setCameraPosition(hero2.posX - 120, hero2.posY - 147);
            hero2.setAnimRow(hero2.walkFrames[hero2.tier][hero2.direction]);
        }
    }

    /**
     * Sets the box size and the inner spans that updatePoints uses. innerWidth and innerHeight are
     * the box side minus stepSize on each side; at tier 1, for example, both are 26 - 2 * stepSize.
     */
    private void setTier(int level) {
        tier = level;
        int size = tierSizes[tier];
        width = size;
        height = size;
        innerWidth = width - (stepSize << 1);
        innerHeight = height - (stepSize << 1);
    }

    /**
     * 200 + 100 per level, so level 3 gives 500.
     */
    public final int getMaxHealth() {
        return 200 + (levels[0] * growth[0]);
    }

    /**
     * 80 + 30 per level, so level 2 gives 140.
     */
    public final int getMaxRange() {
        return 80 + (levels[1] * growth[1]);
    }

    /**
     * Damage of one shot; strong shots add 100 on top.
     */
    public final int getDamage() {
        return range;
    }

    /**
     * 24 - 3 per level, in drawOverlay ticks per recharged shot.
     */
    private int getCooldownTicks() {
        return 24 + (levels[2] * growth[2]);
    }

    /**
     * One stored shot plus one per level.
     */
    public final int getMaxCharges() {
        return 1 + (levels[3] * growth[3]);
    }

    /**
     * 48 - 6 per level, in update ticks to fully charge; level 3 gives 30.
     */
    private int getAttackLength() {
        return 48 + (levels[4] * growth[4]);
    }

    /**
     * Maps 0–4 to the five stat getters above; any other index gives 0.
     */
    public final int getStat(int which) {
        int stat = which;
        if (stat == 0) {
            return getMaxHealth();
        }
        if (stat == 1) {
            return getMaxRange();
        }
        if (stat == 2) {
            return getCooldownTicks();
        }
        if (stat == 3) {
            return getMaxCharges();
        }
        if (stat == 4) {
            return getAttackLength();
        }
        return 0;
    }

    /**
     * Puts the hero at a tile cell, with point[0] as column and point[1] as row, in a fresh state.
     * With 16-pixel tiles, {3, 5} gives (48, 80). Tier and rank are recomputed from levels, and
     * any running skill and effects are stopped.
     */
    public final void placeAt(int[] point, int facing) {
        posX = point[0] * TileMap.tileWidth;
        posY = point[1] * TileMap.tileHeight;
        speed = 3;
        TileMap.setCameraPosition(posX - 120, posY - 147);
        state2 = 1;
        charges = 0;
        dead = false;
        attacking = false;
        active2 = true;
        comboReady = false;
        active = false;
        hurtFlash = false;
        attackTimer = 0;
        health = getMaxHealth();
        tier = levels[0] / 2;
        rank = levels[1] / 2;
        setTier(tier);
        updatePoints();
        setDirection(0);
        setAnimRow(walkFrames[tier][direction]);
        cancelSkill();
        castEffect.stop();
        auraEffect.stop();
    }

    private void setDirection(int dir) {
        int dir2 = dir;
        if (direction != dir2) {
            direction = dir2;
        }
    }

    /**
     * Going back to frame 0 only on a real row change lets update request the same walk row every
     * tick without restarting the cycle.
     */
    private void setAnimRow(int row) {
        int row2 = row;
        if (animRow != row2) {
            animRow = row2;
            frameIndex = 0;
        }
    }

    /**
     * Applies damage and starts the blink. While a blink runs (active true), hits are ignored, so
     * damage cannot stack within three draw calls. For example, 35 damage at 20 health leaves 0
     * health and hitTicks 3.
     */
    public final void setState(int frame) {
        if (active) {
            return;
        }
        BattleScreen.armBulletTimer();
        active = true;
        moving = false;
        flashStep = 0;
        attackTimer = 0;
        // Invincibility skips the damage but still starts the blink; drawOverlay then ends it
        // after one plain frame.
        if (!GameUtil.invincible) {
            health -= frame;
        }
        health = health < 0 ? 0 : health;
        hitTicks = frame / 10;
    }

    /**
     * Sets dead so isFinished can become true, and plays cast animation 11 at the box centre.
     */
    public final void startCast() {
        dead = true;
        frameIndex = 0;
        setAnimRow(walkFrames[tier][direction]);
        castEffect.startAnim(posX + (width / 2), (posY + (height / 2)), 11);
    }

    /**
     * True once startCast has run and its animation is done; drawOverlay then stops drawing and
     * stops advancing every counter.
     */
    public final boolean isFinished() {
        if (dead && castEffect.isDone()) {
            return true;
        }
        return false;
    }

    /**
     * Recharge progress in permille; frameTick 12 of 24 gives 500.
     */
    public final int getCooldownPercent() {
        return (frameTick * 1000) / getCooldownTicks();
    }

    /**
     * Draws the hero and advances its per-frame counters: recharge, blink or hurt flash, the skill
     * 4 beam, and the animation frame. Skipping a call freezes all of them.
     */
    public final void drawOverlay(Graphics g) {
        Graphics grx = g;
        if (isFinished()) {
            return;
        }
        Hero hero = this;
        // Recharge runs only while the free shot is ready and the reserve is below max, so charges
        // build only while the free shot is unused.
        if (hero.state2 == 1 && hero.charges < hero.getMaxCharges()) {
            hero.frameTick++;
            if (hero.frameTick >= hero.getCooldownTicks()) {
                hero.frameTick = 0;
                hero.charges++;
            }
        }
        // The plain sprite or the hurt flash is drawn only when no damage blink is running.
        if (!active) {
            if (hurtFlash) {
                if (flashStep == 0) {
                    SpriteDraw.draw(grx, hitSheet, frameCoords[animFrames[animRow][frameIndex]], spriteOffsets, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
                } else if (flashStep == 1) {
                    SpriteDraw.draw(grx, spriteSheet, frameCoords[animFrames[animRow][frameIndex]], spriteOffsets, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
                } else if (flashStep == 2) {
                    SpriteDraw.draw(grx, hitSheet, frameCoords[animFrames[animRow][frameIndex]], spriteOffsets, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
                }
                flashStep++;
                if (flashStep == 3) {
                    flashStep = 0;
                    hurtFlash = false;
                }
            } else {
                SpriteDraw.draw(grx, spriteSheet, frameCoords[animFrames[animRow][frameIndex]], spriteOffsets, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
            }
        }
        // Blink: blinkSheet, spriteSheet, blinkSheet on three calls in a row; then active is
        // cleared, which lets setState take the next hit.
        if (active && !GameUtil.invincible) {
            if (flashStep == 0) {
                SpriteDraw.draw(grx, blinkSheet, frameCoords[animFrames[animRow][frameIndex]], spriteOffsets, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
            } else if (flashStep == 1) {
                SpriteDraw.draw(grx, spriteSheet, frameCoords[animFrames[animRow][frameIndex]], spriteOffsets, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
            } else if (flashStep == 2) {
                SpriteDraw.draw(grx, blinkSheet, frameCoords[animFrames[animRow][frameIndex]], spriteOffsets, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
            }
            flashStep++;
            if (flashStep == 3) {
                flashStep = 0;
                active = false;
            }
        } else if (active && GameUtil.invincible) {
            SpriteDraw.draw(grx, spriteSheet, frameCoords[animFrames[animRow][frameIndex]], spriteOffsets, posX - TileMap.cameraX, posY - TileMap.cameraY, 0, false);
            active = false;
        }
        Meter meter = this.meter;
        Graphics graphics = g;
        Meter meter2 = meter;
        // Beam effect: style 0/1 is vertical, 2/3 horizontal; drawn over ten frames.
        if (meter.active) {
            GameUtil.resetClip(graphics);
            // Steps 0 and 9 draw the thin core line, step 1 the three inner layers, and steps 2–8
            // alternate the full green and red bands.
            if (meter2.style > 1) {
                switch (meter2.step) {
                    case 0:
                        meter2.drawTopLine(graphics);
                        break;
                    case 1:
                        graphics.setColor(16767544);
                        grx = graphics;
                        grx.fillRect(meter2.x, meter2.y + 2, meter2.width, 6);
                        graphics.setColor(16775296);
                        graphics.fillRect(meter2.x, meter2.y + 3, meter2.width, 4);
                        graphics.setColor(16777215);
                        graphics.fillRect(meter2.x, meter2.y + 4, meter2.width, 2);
                        break;
                    case 2:
                        meter2.drawGreenBar(graphics);
                        break;
                    case 3:
                        meter2.drawRedBar(graphics);
                        break;
                    case 4:
                        meter2.drawGreenBar(graphics);
                        break;
                    case 5:
                        meter2.drawRedBar(graphics);
                        break;
                    case 6:
                        meter2.drawGreenBar(graphics);
                        break;
                    case 7:
                        meter2.drawRedBar(graphics);
                        break;
                    case 8:
                        meter2.drawGreenBar(graphics);
                        break;
                    case 9:
                        meter2.drawTopLine(graphics);
                        break;
                }
            } else {
                // The same sequence turned vertical, using columns in place of bars.
                switch (meter2.step) {
                    case 0:
                        meter2.drawSideLine(graphics);
                        break;
                    case 1:
                        graphics.setColor(16767544);
                        grx = graphics;
                        grx.fillRect(meter2.x + 2, meter2.y, 6, meter2.height);
                        graphics.setColor(16775296);
                        graphics.fillRect(meter2.x + 3, meter2.y, 4, meter2.height);
                        graphics.setColor(16777215);
                        graphics.fillRect(meter2.x + 4, meter2.y, 2, meter2.height);
                        break;
                    case 2:
                        meter2.drawGreenColumn(graphics);
                        break;
                    case 3:
                        meter2.drawRedColumn(graphics);
                        break;
                    case 4:
                        meter2.drawGreenColumn(graphics);
                        break;
                    case 5:
                        meter2.drawRedColumn(graphics);
                        break;
                    case 6:
                        meter2.drawGreenColumn(graphics);
                        break;
                    case 7:
                        meter2.drawRedColumn(graphics);
                        break;
                    case 8:
                        meter2.drawGreenColumn(graphics);
                        break;
                    case 9:
                        meter2.drawSideLine(graphics);
                        break;
                }
            }
            // After step 9 the beam ends and all skills go idle, which ends skill state 4 and lets
            // update resume movement.
            meter2.step++;
            if (meter2.step > 9) {
                meter2.active = false;
                resetSkillStates();
            }
        }
        // The firing animation advances one frame per draw even without movement. Past its last
        // frame it returns to the walk row at frame 0.
        if (attacking) {
            frameIndex++;
            if (frameIndex > animFrames[animRow].length - 1) {
                attacking = false;
                frameIndex = 0;
                setAnimRow(walkFrames[tier][direction]);
                return;
            }
            return;
        }
        if (moving) {
            frameIndex++;
        }
        // Wraps the walk cycle back to its first frame.
        if (frameIndex > animFrames[animRow].length - 1) {
            frameIndex = 0;
        }
    }

    /**
     * Draws live shots and the charged slash. Expired shots are removed; this makes the free shot
     * available again and, if the shot hit an enemy, drops any held charge.
     */
    public final void render(Graphics g) {
        GameUtil.resetClip(g);
        if (!shots.isEmpty()) {
            for (int i = 0; i < shots.size(); i++) {
                Pickup s = shots.elementAt(i);
                if (s.isExpired()) {
                    shots.removeElementAt(i--);
                    if (state2 == 0) {
                        state2 = 1;
                    }
                    if (s.hitEnemy()) {
                        attackTimer = 0;
                    }
                }
            }
            for (int i2 = 0; i2 < shots.size(); i2++) {
                shots.elementAt(i2).render(g);
            }
        }
        GameUtil.resetClip(g);
        // Slash timeline by attackTimer. At 5 it restarts at the top-middle x and left-middle y,
        // it animates from 6 to length-1, hitEffect starts animation 3 at length-3, and at full
        // length the final frame is held. With length 48: reset 5, animate 6–47, effect 45, hold
        // 48.
        if (attackTimer == 5) {
            slash.reset(topMiddle[0], leftMiddle[1], getAttackLength());
        }
        if (attackTimer > 5 && attackTimer < getAttackLength()) {
            slash.updateAndDraw(g);
        }
        if (attackTimer == getAttackLength() - 3) {
            hitEffect.startAnim(posX + (width / 2), posY + (height / 2), 3);
        }
        if (attackTimer == getAttackLength()) {
            slash.renderFrame(g);
        }
    }

    /**
     * Moves skillStart back by the current cooldown so isSkillReady is true at once. Skill 3 and
     * no skill are left unchanged.
     */
    public static void updateSkillTimer() {
        if (currentSkill == 3 || currentSkill == -1) {
            return;
        }
        skillStart = System.currentTimeMillis() - levelDurations[currentSkill];
    }

    /**
     * Selects the weapon equipped in the shop (flags 5-9 hold weapons 0-4) again and makes it
     * ready, since placeAt cancels the skill at every stage start.
     */
    public static void refreshUpgrades() {
        for (int i = 5; i < flags.length; i++) {
            if (flags[i]) {
                currentSkill = i - 5;
                updateSkillTimer();
            }
        }
    }

    /**
     * Adds a flat 100 health, capped at getMaxHealth().
     */
    public final void heal(int charges2) {
        health += 100;
        if (health > getMaxHealth()) {
            health = getMaxHealth();
        }
    }

    /**
     * Restarts the cooldown and sets the current skill idle; currentSkill must be 0–4 here or the
     * array index fails.
     */
    public static void startSkillTimer() {
        skillStart = System.currentTimeMillis();
        skillStates[currentSkill] = -1;
    }

    /**
     * Elapsed time plus GameUtil.timeOffset against the cooldown. For skill 0 (30000 ms), 25000 ms
     * elapsed with an offset of 5000 is ready. Skill 3 has a cooldown of 0, so it is always ready.
     */
    public static boolean isSkillReady() {
        if (currentSkill == -1) {
            return true;
        }
        if (System.currentTimeMillis() - skillStart + GameUtil.timeOffset >= levelDurations[currentSkill]) {
            return true;
        }
        return false;
    }

    /**
     * Cooldown progress in permille, capped at 1000. For skill 1 (60000 ms), 15000 ms elapsed
     * gives 250. Needs currentSkill 0–4.
     */
    public final int getSkillProgress() {
        progress = (int) ((System.currentTimeMillis() - skillStart) * 1000 / levelDurations[currentSkill]);
        if (progress >= 1000) {
            return 1000;
        }
        return progress;
    }

    /**
     * Clears the selected skill, all skill states, the cast animation and world.aimSet, so world
     * must be set.
     */
    public final void cancelSkill() {
        currentSkill = -1;
        resetSkillStates();
        castEffect.stop();
        world.aimSet = false;
    }

    /**
     * True only while skill 0 is armed; update then skips movement, charging and firing.
     */
    public static boolean isCasting() {
        if (currentSkill == -1) {
            return false;
        }
        if (skillStates[currentSkill] == 0) {
            return true;
        }
        return false;
    }

    /**
     * True while skill 1's effect state is set; resetSkillStates and startSkillTimer clear it.
     */
    public static boolean isEffectActive() {
        if (currentSkill == -1) {
            return false;
        }
        if (skillStates[currentSkill] == 1) {
            return true;
        }
        return false;
    }

    /**
     * Shot frame from range rank and facing: 3 + 4 * (levels[1]/2) + direction. With levels[1] 2
     * facing right, that is 3 + 4 + 3 = 10.
     */
    public final int getProjectileFrame() {
        return 3 + ((levels[1] / 2) << 2) + direction;
    }

    /**
     * One game tick, in this order: skill input, walking, attack charging, then firing. It stops
     * at once when health is gone or BattleScreen.gamePhase is not 1.
     */
    public final void update() {
        int fireOffset;
        if (health <= 0 || BattleScreen.gamePhase != 1) {
            return;
        }
        if (currentSkill != -1) {
            if (GameUtil.isActionPressed()) {
                switch (currentSkill) {
                    case 0:
                        Hero self = this;
                        // The first press arms skill 0 if it has cooled down and no blink is
                        // running. Later presses check whether any enemy box touches the hero's.
                        if (skillStates[currentSkill] == -1) {
                            if (isSkillReady() && !self.active) {
                                skillStates[currentSkill] = 0;
                            }
                            break;
                        }
                        Hero searcher = self;
                        int index = 0;
                        int touching = 0;
                        while (true) {
                            if (index >= searcher.enemies.size()) {
                                break;
                            } else if (searcher.collidesWith((Actor) searcher.enemies.elementAt(index))) {
                                touching = 1;
                                break;
                            } else {
                                index++;
                            }
                        }
                        // A touching enemy, or any animSet other than 1, sets comboReady;
                        // otherwise animSet becomes 2. The cooldown is not restarted here.
                        if (touching != 0 || self.world.animSet != 1) {
                            self.comboReady = true;
                            break;
                        } else {
                            self.world.animSet = 2;
                            break;
                        }
                    case 1:
                        // Starts skill 1's effect state and cast animation 10; skillStart is not
                        // changed here.
                        if (skillStates[currentSkill] == -1 && isSkillReady()) {
                            skillStates[currentSkill] = 1;
                            castEffect.startAnim(posX + (width / 2), posY + (height / 2), 10);
                        }
                        break;
                    case 2:
                        Hero hero2 = this;
                        // A full heal happens only when hurt, so a press at full health does not
                        // spend the cooldown.
                        if (isSkillReady() && hero2.health < hero2.getMaxHealth()) {
                            hero2.health = hero2.getMaxHealth();
                            skillStart = System.currentTimeMillis();
                        }
                        break;
                    case 3:
                        // Skill 3 has no ready check. Every press passes the top-middle x and
                        // left-middle y to world.setAimPoint.
                        if (skillStates[currentSkill] == -1) {
                            skillStates[currentSkill] = 3;
                        }
                        world.setAimPoint(topMiddle[0], leftMiddle[1]);
                        break;
                    case 4:
                        Hero hero4 = this;
                        // Starts the cooldown and a beam from the midpoint of the facing side; the
                        // beam style equals direction.
                        if (skillStates[currentSkill] == -1 && isSkillReady()) {
                            skillStates[currentSkill] = 4;
                            skillStart = System.currentTimeMillis();
                            if (hero4.direction == 0) {
                                hero4.meter.start(hero4.getAttackX(), hero4.getAttackY(), 0);
                                break;
                            } else if (hero4.direction == 1) {
                                hero4.meter.start(hero4.getAttackX(), hero4.getAttackY(), 1);
                                break;
                            } else if (hero4.direction == 2) {
                                hero4.meter.start(hero4.getAttackX(), hero4.getAttackY(), 2);
                                break;
                            } else {
                                hero4.meter.start(hero4.getAttackX(), hero4.getAttackY(), 3);
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // While skill 0 is armed or the beam runs, the rest of the tick is skipped: no
            // walking, charging or firing.
            if (isCasting()) {
                return;
            }
            if (((currentSkill != -1 && skillStates[currentSkill] == 4) ? 1 : 0) != 0) {
                return;
            }
        }
        moving = false;
        // Walking is blocked during the firing animation and while an attack is held. Only one
        // direction moves per tick, checked in the order up, down, left, right.
        if (!attacking && attackTimer == 0) {
            if (GameUtil.isUp()) {
                setDirection(0);
                move(0, -speed);
                setAnimRow(walkFrames[tier][direction]);
            } else if (GameUtil.isDown()) {
                setDirection(1);
                move(0, speed);
                setAnimRow(walkFrames[tier][direction]);
            } else if (GameUtil.isLeft()) {
                setDirection(2);
                move(-speed, 0);
                setAnimRow(walkFrames[tier][direction]);
            } else if (GameUtil.isRight()) {
                setDirection(3);
                move(speed, 0);
                setAnimRow(walkFrames[tier][direction]);
            }
        }
        // Each tick with attack held adds one charge step up to the cap. At length-1 the slash
        // angle is zeroed before render holds the final frame.
        if (GameUtil.isHoldingAttack() && attackTimer < getAttackLength()) {
            attackTimer++;
            if (attackTimer == getAttackLength() - 1) {
                slash.angle = 0;
            }
        }
        if (GameUtil.isFireJustPressed()) {
            // Firing needs the free shot or a stored charge; without either, the held charge is
            // dropped below.
            if ((state2 == 1 || charges > 0) ? true : false) {
                attacking = true;
                setAnimRow(actionFrames[tier][direction]);
                // A fully charged press fires a shot with getProjectileFrame() and keeps
                // attackTimer at full. Otherwise the shot uses rank (or the projectile frame once
                // rank reaches 3) and the charge resets.
                if (attackTimer == getAttackLength()) {
                    // If hitEffect's last animation was 3, which render starts at length-3,
                    // animation 4 follows it.
                    if (((hitEffect.lastAnimId == 3) ? 1 : 0) != 0) {
                        hitEffect.startAnim(posX + (width / 2), posY + (height / 2), 4);
                    }
                    shots.addElement(new Pickup(getAttackX(), getAttackY(), direction, getProjectileFrame(), this));
                } else {
                    if (rank < 3) {
                        fireOffset = rank;
                    } else {
                        fireOffset = getProjectileFrame();
                    }
                    shots.addElement(new Pickup(getAttackX(), getAttackY(), direction, fireOffset, this));
                    attackTimer = 0;
                }
                // The free shot is spent first; charges are used only while it is out.
                if (state2 == 1) {
                    state2 = 0;
                } else {
                    charges--;
                }
                // Firing restarts the recharge count from zero.
                frameTick = 0;
                return;
            }
            attackTimer = 0;
        }
    }

    /**
     * x of the midpoint on the facing side: top-middle, bottom-middle, left-middle or right-middle
     * from updatePoints. Any other direction gives 0.
     */
    private int getAttackX() {
        if (direction == 0) {
            return topMiddle[0];
        } else if (direction == 1) {
            return bottomMiddle[0];
        } else if (direction == 2) {
            return leftMiddle[0];
        } else if (direction == 3) {
            return rightMiddle[0];
        } else {
            return 0;
        }
    }

    /**
     * y of the same facing-side midpoint as getAttackX.
     */
    private int getAttackY() {
        if (direction == 0) {
            return topMiddle[1];
        } else if (direction == 1) {
            return bottomMiddle[1];
        } else if (direction == 2) {
            return leftMiddle[1];
        } else if (direction == 3) {
            return rightMiddle[1];
        } else {
            return 0;
        }
    }

    /**
     * Held-attack charge in permille; 24 of 48 gives 500.
     */
    public final int getAttackProgress() {
        return (attackTimer * 1000) / getAttackLength();
    }

    /**
     * Any value as permille of max health; 250 of 500 gives 500.
     */
    public final int getHealthPermille(int value) {
        return (value * 1000) / getMaxHealth();
    }

    /**
     * Recomputes the eight sample points inset by stepSize from the box. Tile checks read these
     * arrays, not posX/posY, so it must run after every change of position or tier.
     */
    private void updatePoints() {
        topLeft[0] = posX + stepSize;
        topLeft[1] = posY + stepSize;
        topRight[0] = topLeft[0] + innerWidth;
        topRight[1] = topLeft[1];
        bottomLeft[0] = topLeft[0];
        bottomLeft[1] = topLeft[1] + innerHeight;
        bottomRight[0] = topLeft[0] + innerWidth;
        bottomRight[1] = topLeft[1] + innerHeight;
        topMiddle[0] = topLeft[0] + (innerWidth / 2);
        topMiddle[1] = topLeft[1];
        bottomMiddle[0] = topMiddle[0];
        bottomMiddle[1] = bottomLeft[1];
        leftMiddle[0] = topLeft[0];
        leftMiddle[1] = topLeft[1] + (innerHeight / 2);
        rightMiddle[0] = topRight[0];
        rightMiddle[1] = leftMiddle[1];
    }

    /**
     * Box overlap with another actor. Dead actors never collide.
     */
    private boolean collidesWith(Actor other) {
        Actor item = other;
        if (item.dead) {
            return false;
        }
        if (GameUtil.rectsOverlap(posX, posY, width, height, item.posX, item.posY, item.width, item.height)) {
            return true;
        }
        return false;
    }

    // Moves within the map, pushes out of enemies, slides along blocked tiles and keeps clear of the map item.
    private void move(int x, int y) {
        lastPos = posX;
        lastPosY = posY;
        moving = true;
        posX += x;
        posY += y;
        Hero hero = this;
        // Each overlapping enemy pushes the hero one pixel outside its box, on the side the hero
        // came from. Moving up into an enemy at posY 100 with height 22 gives posY 123.
        for (int i = 0; i < hero.enemies.size(); i++) {
            Actor item = (Actor) hero.enemies.elementAt(i);
            if (hero.collidesWith(item)) {
                switch (hero.direction) {
                    case 0:
                        hero.posY = item.posY + item.height + 1;
                        break;
                    case 1:
                        hero.posY = (item.posY - hero.height) - 1;
                        break;
                    case 2:
                        hero.posX = item.posX + item.width + 1;
                        break;
                    case 3:
                        hero.posX = (item.posX - hero.width) - 1;
                        break;
                }
                hero.updatePoints();
            }
        }
        // Clamps to the map, after the push-outs. For example, a map 20 tiles wide with 16-pixel tiles and width 22
        // caps posX at 298.
        posX = posX < 0 ? 0 : posX;
        posX = posX > (TileMap.mapWidth * TileMap.tileWidth) - width ? (TileMap.mapWidth * TileMap.tileWidth) - width : posX;
        posY = posY < 0 ? 0 : posY;
        posY = posY > (TileMap.mapHeight * TileMap.tileHeight) - height ? (TileMap.mapHeight * TileMap.tileHeight) - height : posY;
        Hero hero2 = this;
        hero2.updatePoints();
        // Moving up, checking the top points. If the middle is free but one corner is blocked, the
        // hero tries one pixel away from that corner and undoes it if that side then hits a tile.
        // posY is then snapped: with 16-pixel tiles, 37 becomes 47.
        if (hero2.direction == 0 && (!TileMap.canMoveTo(hero2.topMiddle) || !TileMap.canMoveTo(hero2.topLeft) || !TileMap.canMoveTo(hero2.topRight))) {
            if (TileMap.canMoveTo(hero2.topMiddle)) {
                if (TileMap.canMoveTo(hero2.topLeft)) {
                    hero2.posX--;
                    hero2.updatePoints();
                    if (!TileMap.canMoveTo(hero2.leftMiddle) || !TileMap.canMoveTo(hero2.bottomLeft)) {
                        hero2.posX++;
                    }
                } else if (TileMap.canMoveTo(hero2.topRight)) {
                    hero2.posX++;
                    hero2.updatePoints();
                    if (!TileMap.canMoveTo(hero2.rightMiddle) || !TileMap.canMoveTo(hero2.bottomRight)) {
                        hero2.posX--;
                    }
                }
            }
            hero2.posY = ((hero2.posY / TileMap.tileHeight) + 1) * TileMap.tileHeight;
            hero2.posY--;
        }
        // Moving down, with the same corner nudge on the bottom points. posY is then set so the
        // bottom edge meets the top of the tile row holding bottomMiddle[1].
        if (hero2.direction == 1 && (!TileMap.canMoveTo(hero2.bottomMiddle) || !TileMap.canMoveTo(hero2.bottomLeft) || !TileMap.canMoveTo(hero2.bottomRight))) {
            if (TileMap.canMoveTo(hero2.bottomMiddle)) {
                if (TileMap.canMoveTo(hero2.bottomLeft)) {
                    hero2.posX--;
                    hero2.updatePoints();
                    if (!TileMap.canMoveTo(hero2.leftMiddle) || !TileMap.canMoveTo(hero2.topLeft)) {
                        hero2.posX++;
                    }
                } else if (TileMap.canMoveTo(hero2.bottomRight)) {
                    hero2.posX++;
                    hero2.updatePoints();
                    if (!TileMap.canMoveTo(hero2.rightMiddle) || !TileMap.canMoveTo(hero2.topRight)) {
                        hero2.posX--;
                    }
                }
            }
            hero2.posY = ((hero2.bottomMiddle[1] / TileMap.tileHeight) * TileMap.tileHeight) - hero2.height;
        }
        // Moving left, nudging vertically. posX is then snapped to ((posX / tileWidth) + 1) *
        // tileWidth - 1; with 16-pixel tiles, 37 becomes 47.
        if (hero2.direction == 2 && (!TileMap.canMoveTo(hero2.leftMiddle) || !TileMap.canMoveTo(hero2.topLeft) || !TileMap.canMoveTo(hero2.bottomLeft))) {
            if (TileMap.canMoveTo(hero2.leftMiddle)) {
                if (TileMap.canMoveTo(hero2.topLeft)) {
                    hero2.posY--;
                    hero2.updatePoints();
                    if (!TileMap.canMoveTo(hero2.topMiddle) || !TileMap.canMoveTo(hero2.topRight)) {
                        hero2.posY++;
                    }
                } else if (TileMap.canMoveTo(hero2.bottomLeft)) {
                    hero2.posY++;
                    hero2.updatePoints();
                    if (!TileMap.canMoveTo(hero2.bottomMiddle) || !TileMap.canMoveTo(hero2.bottomRight)) {
                        hero2.posY--;
                    }
                }
            }
            hero2.posX = ((hero2.posX / TileMap.tileWidth) + 1) * TileMap.tileWidth;
            hero2.posX--;
        }
        // Moving right, nudging vertically. posX is then set so the right edge meets the start of
        // the tile holding rightMiddle[0].
        if (hero2.direction == 3 && (!TileMap.canMoveTo(hero2.rightMiddle) || !TileMap.canMoveTo(hero2.topRight) || !TileMap.canMoveTo(hero2.bottomRight))) {
            if (TileMap.canMoveTo(hero2.rightMiddle)) {
                if (TileMap.canMoveTo(hero2.topRight)) {
                    hero2.posY--;
                    hero2.updatePoints();
                    if (!TileMap.canMoveTo(hero2.topMiddle) || !TileMap.canMoveTo(hero2.topLeft)) {
                        hero2.posY++;
                    }
                } else if (TileMap.canMoveTo(hero2.bottomRight)) {
                    hero2.posY++;
                    hero2.updatePoints();
                    if (!TileMap.canMoveTo(hero2.bottomMiddle) || !TileMap.canMoveTo(hero2.bottomLeft)) {
                        hero2.posY--;
                    }
                }
            }
            hero2.posX = (hero2.rightMiddle[0] / TileMap.tileWidth) * TileMap.tileWidth;
            hero2.posX -= hero2.width;
        }
        Hero hero3 = this;
        // The map item is treated as 30 pixels across: the hero is pushed one pixel past its far
        // edge, or one pixel before its near edge.
        if (TileMap.collidesWithItem(this)) {
            switch (hero3.direction) {
                case 0:
                    hero3.posY = TileMap.getPlayerY() + 30 + 1;
                    break;
                case 1:
                    hero3.posY = (TileMap.getPlayerY() - hero3.height) - 1;
                    break;
                case 2:
                    hero3.posX = TileMap.getPlayerX() + 30 + 1;
                    break;
                case 3:
                    hero3.posX = (TileMap.getPlayerX() - hero3.width) - 1;
                    break;
            }
            hero3.updatePoints();
        }
        TileMap.setCameraPosition(posX - 120, posY - 147);
        Hero hero4 = this;
        if (hero4.lastPos != hero4.posX || hero4.lastPosY != hero4.posY) {
            hero4.updatePoints();
            // Passes world.addExplosion the middle of the side opposite the facing, for example
            // bottom-middle when facing up, along with the direction.
            switch (hero4.direction) {
                case 0:
                    hero4.world.addExplosion(hero4.posX + (hero4.width / 2), hero4.posY + hero4.height, hero4.direction);
                    return;
                case 1:
                    hero4.world.addExplosion(hero4.posX + (hero4.width / 2), hero4.posY, hero4.direction);
                    return;
                case 2:
                    hero4.world.addExplosion(hero4.posX + hero4.width, hero4.posY + (hero4.height / 2), hero4.direction);
                    return;
                case 3:
                    hero4.world.addExplosion(hero4.posX, hero4.posY + (hero4.height / 2), hero4.direction);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The rectangle is in world coordinates and is turned into screen space by subtracting the
     * camera, because Meter stores the beam in screen coordinates. Returns false when no beam is
     * active.
     */
    final boolean hitTest(int x, int y, int w, int h2) {
        if (!meter.active) {
            return false;
        }
        if (GameUtil.rectsOverlap(x - TileMap.cameraX, y - TileMap.cameraY, w, h2, meter.x, meter.y, meter.width, meter.height)) {
            return true;
        }
        return false;
    }

    /**
     * Restores play state in place, without moving the hero. It clears the scene code (removing
     * the target marker if the code was 3), refills health, recomputes tier and rank, stops skills
     * and effects, and clears flags.
     */
    public final void reset() {
        if (BattleScreen.bannerKind == 3) {
            TileMap.clearTargetMarker();
        }
        BattleScreen.bannerKind = -1;
        BattleScreen.instance.setSceneState(0);
        speed = 3;
        state2 = 1;
        charges = 0;
        dead = false;
        attacking = false;
        active2 = false;
        comboReady = false;
        active = false;
        hurtFlash = false;
        attackTimer = 0;
        health = getMaxHealth();
        setTier(levels[0] / 2);
        rank = levels[1] / 2;
        updatePoints();
        setAnimRow(walkFrames[tier][direction]);
        cancelSkill();
        castEffect.stop();
        auraEffect.stop();
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }

    /**
     * Sets levels 5–9 to 1; levels 0–4 are left as they are.
     */
    public static void unlockUpgrades() {
        for (int i = 5; i < levels.length; i++) {
            levels[i] = 1;
        }
    }

    /**
     * Skill 4's beam, a 10-pixel band from the attack point to one screen edge, held in screen
     * coordinates so drawOverlay can draw it directly. step counts the draws it has received, and
     * active stays true until drawOverlay finishes step 9.
     */
    final class Meter {
        int x;
        int y;
        int width;
        int height;
        int style;
        int step;
        boolean active;

        /**
         * Converts the attack point to screen space and stretches the band toward the facing edge,
         * centred on the point by the shift of 5. Style 0 runs from y 0 down to the point; with
         * the point at screen y 100, that gives y 0 and height 100. Style 1 runs to y 320, style 2
         * from x 0, and style 3 to x 240.
         */
        final void start(int atkX, int atkY, int dir) {
            Meter meter = this;
            meter.step = 0;
            meter.style = dir;
            meter.active = true;
            meter.x = atkX - TileMap.cameraX;
            meter.y = atkY - TileMap.cameraY;
            switch (meter.style) {
                case 0:
                    meter.width = 10;
                    meter.height = meter.y;
                    meter.y = 0;
                    meter.x -= 5;
                    return;
                case 1:
                    meter.width = 10;
                    meter.height = 320 - meter.y;
                    meter.x -= 5;
                    return;
                case 2:
                    meter.width = meter.x;
                    meter.height = 10;
                    meter.x = 0;
                    meter.y -= 5;
                    return;
                case 3:
                    meter.width = 240 - meter.x;
                    meter.height = 10;
                    meter.y -= 5;
                    return;
                default:
                    return;
            }
        }

        /**
         * A 2-pixel line at offset 4, the middle of the 10-pixel horizontal band.
         */
        final void drawTopLine(Graphics gfx) {
            Graphics gfx2 = gfx;
            gfx2.setColor(16775296);
            Graphics graphics = gfx;
            Meter renderable = this;
            graphics.fillRect(renderable.x, renderable.y + 4, renderable.width, 2);
        }

        /**
         * A 2-pixel line at offset 4, the middle of the 10-pixel vertical band.
         */
        final void drawSideLine(Graphics gfx) {
            Graphics gfx2 = gfx;
            gfx2.setColor(16775296);
            Graphics graphics = gfx;
            Meter renderable = this;
            graphics.fillRect(renderable.x + 4, renderable.y, 2, renderable.height);
        }

        /**
         * Five nested fills shrinking one pixel per side, from 10 down to 2 thick, each drawn over
         * the last so the centre shows the final colour.
         */
        final void drawGreenBar(Graphics gfx) {
            Graphics gfx2 = gfx;
            gfx2.setColor(34920);
            Graphics graphics = gfx;
            Meter renderable = this;
            graphics.fillRect(renderable.x, renderable.y, renderable.width, 10);
            gfx2.setColor(6869040);
            Graphics graphics2 = gfx;
            Meter renderable2 = this;
            graphics2.fillRect(renderable2.x, renderable2.y + 1, renderable2.width, 8);
            gfx2.setColor(16767544);
            Graphics graphics3 = gfx;
            Meter renderable3 = this;
            graphics3.fillRect(renderable3.x, renderable3.y + 2, renderable3.width, 6);
            gfx2.setColor(16775296);
            Graphics graphics4 = gfx;
            Meter renderable4 = this;
            graphics4.fillRect(renderable4.x, renderable4.y + 3, renderable4.width, 4);
            gfx2.setColor(16777215);
            Graphics graphics5 = gfx;
            Meter renderable5 = this;
            graphics5.fillRect(renderable5.x, renderable5.y + 4, renderable5.width, 2);
        }

        /**
         * Same five nested layers as drawGreenBar, in the red set of colours.
         */
        final void drawRedBar(Graphics gfx) {
            Graphics gfx2 = gfx;
            gfx2.setColor(10747904);
            Graphics graphics = gfx;
            Meter renderable = this;
            graphics.fillRect(renderable.x, renderable.y, renderable.width, 10);
            gfx2.setColor(15073298);
            Graphics graphics2 = gfx;
            Meter renderable2 = this;
            graphics2.fillRect(renderable2.x, renderable2.y + 1, renderable2.width, 8);
            gfx2.setColor(15491328);
            Graphics graphics3 = gfx;
            Meter renderable3 = this;
            graphics3.fillRect(renderable3.x, renderable3.y + 2, renderable3.width, 6);
            gfx2.setColor(16774236);
            Graphics graphics4 = gfx;
            Meter renderable4 = this;
            graphics4.fillRect(renderable4.x, renderable4.y + 3, renderable4.width, 4);
            gfx2.setColor(16777215);
            Graphics graphics5 = gfx;
            Meter renderable5 = this;
            graphics5.fillRect(renderable5.x, renderable5.y + 4, renderable5.width, 2);
        }

        /**
         * The nested layers of drawGreenBar turned vertical: thickness runs 10 down to 2 across x.
         */
        final void drawGreenColumn(Graphics gfx) {
            Graphics gfx2 = gfx;
            gfx2.setColor(34920);
            Graphics graphics = gfx;
            Meter renderable = this;
            graphics.fillRect(renderable.x, renderable.y, 10, renderable.height);
            gfx2.setColor(6869040);
            Graphics graphics2 = gfx;
            Meter renderable2 = this;
            graphics2.fillRect(renderable2.x + 1, renderable2.y, 8, renderable2.height);
            gfx2.setColor(16767544);
            Graphics graphics3 = gfx;
            Meter renderable3 = this;
            graphics3.fillRect(renderable3.x + 2, renderable3.y, 6, renderable3.height);
            gfx2.setColor(16775296);
            Graphics graphics4 = gfx;
            Meter renderable4 = this;
            graphics4.fillRect(renderable4.x + 3, renderable4.y, 4, renderable4.height);
            gfx2.setColor(16777215);
            Graphics graphics5 = gfx;
            Meter renderable5 = this;
            graphics5.fillRect(renderable5.x + 4, renderable5.y, 2, renderable5.height);
        }

        /**
         * Vertical form of drawRedBar, shrinking across x like drawGreenColumn.
         */
        final void drawRedColumn(Graphics gfx) {
            Graphics gfx2 = gfx;
            gfx2.setColor(10747904);
            Graphics graphics = gfx;
            Meter renderable = this;
            graphics.fillRect(renderable.x, renderable.y, 10, renderable.height);
            gfx2.setColor(15073298);
            Graphics graphics2 = gfx;
            Meter renderable2 = this;
            graphics2.fillRect(renderable2.x + 1, renderable2.y, 8, renderable2.height);
            gfx2.setColor(15491328);
            Graphics graphics3 = gfx;
            Meter renderable3 = this;
            graphics3.fillRect(renderable3.x + 2, renderable3.y, 6, renderable3.height);
            gfx2.setColor(16774236);
            Graphics graphics4 = gfx;
            Meter renderable4 = this;
            graphics4.fillRect(renderable4.x + 3, renderable4.y, 4, renderable4.height);
            gfx2.setColor(16777215);
            Graphics graphics5 = gfx;
            Meter renderable5 = this;
            graphics5.fillRect(renderable5.x + 4, renderable5.y, 2, renderable5.height);
        }
    }
}
