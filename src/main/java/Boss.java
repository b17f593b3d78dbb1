/*
 * Runs three boss variants chosen by kind (30, 32 or 34), each owning child Enemy objects: a head
 * with six body segments and two cannons, a three-by-two grid of turrets, or two hands. The
 * constructor builds the children for the kind and doubles the starting health. update handles the
 * defeated phase 10 (two seconds of explosions, then deactivation) and otherwise dispatches to
 * updateHead, updateTurrets or updateHands. Each of these does nothing until the boss is near
 * scrollX, then sets scrollSpeed to 0 and runs a timed state machine on nowMs and stateStart.
 * moveBy and deactivate forward to the current kind's children, and onHit applies damage, switches
 * kinds 32 and 34 to a harder mode at half health, and enters phase 10 at zero.
 */
import javax.microedition.lcdui.Graphics;

public class Boss
extends Enemy
{
    /**
     * Kind 30 only; moveBy moves it with the boss, and updateHead reads its position against
     * upperLimit and lowerLimit.
     */
    public Enemy head;
    /**
     * Kind 30 only. They are created and later deactivated, but moveBy does not move them.
     */
    public Enemy[] bodySegments;
    public int stage;
    public int subStage;
    /**
     * Time in nowMs when the current phase or hand state began; every timed transition compares
     * nowMs against it.
     */
    public long stateStart;
    /**
     * Grows by one per update in phase 1 until it reaches maxCharge. paint also uses it as the
     * diameter of the glow circle.
     */
    public int chargeLevel;
    public boolean glowing;
    /**
     * True while the beam is active. updateHead then skips the phase switch entirely, and the beam
     * ends 2000 ms after lastShotTime.
     */
    public boolean charging;
    /**
     * Toggles between 0 and 1 on each update while charging; paint draws the red beam edges only
     * when it is 0.
     */
    public int blinkPhase;
    /**
     * For kind 30 it also marks when the beam started, because charging reuses it as its timer.
     */
    public long lastShotTime = 0L;
    /**
     * Kind 30 uses it for the 500 ms random direction change; kind 32 uses it for its 500 /
     * fireRateMultiplier ms move interval.
     */
    public long lastMoveTime;
    /**
     * Kind 30 cycles it through 0 to 3. Kind 32 alternates 0 and 1 in normal mode and cycles 0 to
     * 7 once enraged.
     */
    public int shotIndex;
    public int moveSpeed;
    public int shotSpeed;
    public Enemy[] cannons;
    /**
     * Vertical bounds for the head's travel, set in the constructor from the body segment column.
     */
    public int upperLimit;
    public int lowerLimit;
    public int speedValue;
    /**
     * Kind 30 uses 20 (patrol) and 1 (charge), kind 32 uses 0 (move) and 30 (fire), and every kind
     * uses 10 for the defeated state.
     */
    public byte phase;
    /**
     * Distance from posY to the top of the beam band; the hero hit test and paint use the same
     * band.
     */
    public static final byte topOffset = (byte) MainCanvas.scale(10);
    public static final byte gapSize = (byte) MainCanvas.scale(12);
    /**
     * Final glow diameter; reaching it in phase 1 starts the beam.
     */
    public static final byte maxCharge = (byte) MainCanvas.scale(20);
    /**
     * Indexed [column][row], while the static tables below are indexed [row][column].
     */
    public Enemy[][] turrets;
    public static final byte[][][] frameTable = {{{0, 1}, {1, 2, 3, 2}, {3, 4}}, {{5, 6}, {6, 7, 8, 7}, {8, 9}}};
    /**
     * Unscaled offsets from the boss, indexed [row][column] as {x, y}; the constructor scales them
     * when it reads them.
     */
    public static byte[][][] positionOffsets = {{{-2, -11}, {10, -13}, {21, -11}}, {{-2, 16}, {10, 17}, {21, 15}}};
    public static final byte[][] cannonTypes = {{0, 0, 1}, {1, 2, 0}};
    /**
     * Step passed to moveBy by kind 32; onHit raises it when the boss is enraged.
     */
    public int moveStep;
    /**
     * Kind 32 passes it to aimTurrets while moving; it drops from 100 to 50 when enraged.
     */
    public int spreadSpeed;
    /**
     * Divides the 500 ms move interval of kind 32, so enraged moves come every 250 ms.
     */
    public int fireRateMultiplier;
    /**
     * Kind 34 picks new random hand directions every 200 ms measured from this.
     */
    public long lastPatternTime;
    public int enraged;
    /**
     * Look-ahead distance for the tile check that stops kind 32 before it moves into a wall above
     * or below.
     */
    public int dodgeDistance;
    /**
     * Per-hand direction {x, y} in whole units; it is shifted left by 10 before being passed to
     * moveBy. While roaming it stays in the range -2 to 2.
     */
    public byte[][] handOffsets;
    /**
     * Circle radius for hand state 5; it shrinks by one every three steps.
     */
    public int spreadRadius;
    /**
     * Hand spawn positions relative to posX and posY; entry [1][0] also sets homeX.
     */
    public static byte[][] leftAnchorOffsets = {{(byte) MainCanvas.scale(-10), (byte) MainCanvas.scale(-10)}, {(byte) MainCanvas.scale(-17), (byte) MainCanvas.scale(10)}};
    /**
     * Targets relative to homeX and homeY that the hands return to in state 4.
     */
    public static byte[][] rightAnchorOffsets = {{(byte) MainCanvas.scale(-15), (byte) MainCanvas.scale(-10)}, {(byte) MainCanvas.scale(-15), (byte) MainCanvas.scale(30)}};
    public static final byte leftLimitOffset = (byte) MainCanvas.scale(-25);
    public static final byte rightLimitOffset = (byte) MainCanvas.scale(-25);
    public Enemy[] hands;
    /**
     * 20 gives the gentle sway; onHit switches kind 34 to 3 (jitter and ring volley) at half
     * health.
     */
    public int attackType = 20;
    public long lastVolleyTime;
    /**
     * 20 roaming, 30 aimed fire, 4 return to anchors, 5 circling.
     */
    public int handState = 20;
    /**
     * Shared by the circling in state 5 and the bobbing in the other states; state 4 resets it to
     * 0 before circling.
     */
    public int angleStep;
    /**
     * Chooses which hand fires next, in both state 5 and state 30.
     */
    public int swingStep;
    public int jitterX = 0;
    public int jitterY = 0;
    public int spiralStep = 0;
    public int tickCounter = 0;
    /**
     * Counts aimed-fire rounds since the last circle; at least one is required before state 4 can
     * be chosen.
     */
    public int volleyCount = 0;
    public boolean wasHit = false;
    public int pendingCount = 0;
    public int idleTicks = 0;
    public boolean active = false;

    /**
     * data[0] holds the starting health (doubled at the end). For kind 30, data[1] and data[2]
     * are combined as high and low bytes into speedValue.
     */
    public Boss(byte kind, int x, int y, byte[] data) {
        super(kind, x, y);
        int n;
        int cannonX;
        int centreRow;
        // Kind 30 starts in patrol phase 20; kind 32 sets phase 0 itself once scrolling stops.
        this.phase = 20;
        this.pendingCount = 0;
        this.speedValue = 500;
        this.shotIndex = 0;
        this.stage = 0;
        this.subStage = 0;
        this.charging = false;
        this.blinkPhase = 0;
        this.moveStep = MainCanvas.scale(1024);
        this.spreadSpeed = 100;
        this.fireRateMultiplier = 1;
        this.enraged = 0;
        this.dodgeDistance = 13;
        // Registers the boss as the game's targetEnemy; update clears it after the defeat
        // sequence.
        Entity.game.targetEnemy = this;
        switch (kind) {
            case 30: {
                super.homeX = super.posX + 24;
                this.setPosition(super.homeX, super.posY);
                this.moveSpeed = MainCanvas.scale(4096);
                this.health = data[0];
                // Masking the low byte stops sign extension: with data[1] = 1 and data[2] = (byte)
                // 0xF4 the result is 256 + 244 = 500, not 256 - 12.
                this.speedValue = (data[1] << 8) + (data[2] & 0xFF);
                this.shotSpeed = MainCanvas.scale(3072);
                // The six body segments are stacked one tile cell apart and centred on the boss.
                // With a cell size of 12 and height 100, upperLimit = posY + 14 and lowerLimit =
                // upperLimit + 72.
                short cellSize = Entity.game.getTileSet((byte)20).cellSize();
                this.upperLimit = super.posY + (this.height() - 6 * cellSize) / 2;
                this.lowerLimit = this.upperLimit + 6 * cellSize;
                this.bodySegments = new Enemy[6];
                n = 0;
                while (n < 6) {
                    // The segments form a column at the boss's right edge, one per cell from
                    // upperLimit down.
                    this.bodySegments[n] = new Enemy((byte)20, super.posX + this.width(), this.upperLimit + n * cellSize);
                    this.bodySegments[n].setState(2);
                    this.bodySegments[n].healthBar = -1;
                    ++n;
                }
                // Shrinks the travel range by half a cell at each end; with the example above the
                // limits become posY + 20 and posY + 80.
                this.upperLimit += cellSize / 2;
                this.lowerLimit -= cellSize / 2;
                this.head = new Enemy((byte)29, super.posX + this.width(), super.posY);
                this.cannons = new Enemy[2];
                // Snaps to the 12-pixel grid one column left of the boss: posX 100 gives (8 - 1) *
                // 12 = 84.
                cannonX = (super.posX / 12 - 1) * 12;
                // Centre row of the boss: posY 40 and height 100 give 90 / 12 = 7, so the cannons
                // sit at rows 4 and 10 (y 48 and 120).
                centreRow = (super.posY + this.height() / 2) / 12;
                this.cannons[0] = new Enemy((byte)31, cannonX, (centreRow - 3) * 12);
                this.cannons[0].setState(1);
                this.cannons[1] = new Enemy((byte)31, cannonX, (centreRow + 3) * 12);
                this.moveBy(0, 0);
                this.launch(-1, -1, false);
                this.stateStart = Entity.game.nowMs;
                break;
            }
            case 32: {
                this.shotSpeed = MainCanvas.scale(3072);
                this.health = data[0];
                // Six turrets; the outer loop walks columns and the inner loop walks rows.
                this.turrets = new Enemy[3][2];
                int column = 0;
                while (column < 3) {
                    for (int row = 0; row < 2; ++row) {
                        // Scales the shared static offset table into locals, so that the table
                        // keeps its values for the next boss. The turret positions read them.
                        byte offsetX = (byte) MainCanvas.scale(Boss.positionOffsets[row][column][0]);
                        byte offsetY = (byte) MainCanvas.scale(Boss.positionOffsets[row][column][1]);
                        this.turrets[column][row] = new Enemy((byte)33, offsetX + super.posX, offsetY + super.posY);
                        // The row picks the upper (0) or lower (1) turret. The column picks its
                        // position from left to right.
                        this.turrets[column][row].setFrames(Boss.frameTable[row][column]);
                        this.turrets[column][row].setState(Boss.cannonTypes[row][column]);
                    }
                    ++column;
                }
                // re-register so the boss is drawn above its turrets
                Entity.game.removeSprite(this);
                Entity.game.addSprite(this);
                // These timers start at construction, and updateTurrets restarts stateStart once
                // scrolling stops.
                this.lastPatternTime = Entity.game.nowMs;
                this.stateStart = Entity.game.nowMs;
                this.lastShotTime = Entity.game.nowMs;
                break;
            }
            case 34: {
                // leftAnchorOffsets[1][0] is negative, so this moves homeX right of the spawn x;
                // the hands are then placed from the moved posX.
                super.homeX = super.posX - Boss.leftAnchorOffsets[1][0];
                this.setPosition(super.homeX, super.posY);
                this.health = data[0];
                this.hands = new Enemy[2];
                this.handOffsets = new byte[2][2];
                n = 0;
                while (n < 2) {
                    this.hands[n] = new Enemy((byte)35, Boss.leftAnchorOffsets[n][0] + super.posX, Boss.leftAnchorOffsets[n][1] + super.posY);
                    ++n;
                }
                this.lastPatternTime = Entity.game.nowMs;
                this.stateStart = Entity.game.nowMs;
                this.lastShotTime = Entity.game.nowMs;
            }
        }
        // Doubled after the kind-specific setup. healthBar keeps this full value, and onHit
        // compares against half of it: data[0] = 50 gives 100, with the harder mode at 50 or
        // below.
        this.health *= 2;
        super.healthBar = this.health;
    }

    public void update() {
        // phase 10: defeated, keep spawning explosions until removal
        if (this.phase == 10) {
            // After 2000 ms of explosions the boss and its children are deactivated, scrolling
            // resumes at speed 1 and targetEnemy is cleared.
            if ((int)(Entity.game.nowMs - this.stateStart) >= 2000) {
                this.deactivate();
                Entity.game.flashScreen = true;
                Entity.game.scrollSpeed = 1;
                MainCanvas.playSound(3);
                MainCanvas.setEffect(100);
                Entity.game.targetEnemy = null;
            } else {
                GameConfig explosion = new GameConfig((byte)8, 0, 0, 0, 0);
                // nextInt() can be negative, so each modulo gives an offset on either side of the
                // centre: width 40 gives an x offset from -19 to 19.
                explosion.setPosition(super.posX + this.width() / 2 + Entity.game.random.nextInt() % (this.width() / 2) - explosion.width() / 2, super.posY + this.height() / 2 + Entity.game.random.nextInt() % (this.height() / 2) - explosion.height() / 2);
                explosion.launch(100, 1, true);
                this.lastShotTime = Entity.game.nowMs;
            }
            return;
        }
        switch (super.kind) {
            case 30: {
                this.updateHead();
                break;
            }
            case 32: {
                this.updateTurrets();
                break;
            }
            case 34: {
                this.updateHands();
            }
        }
    }

    public void updateHead() {
        // While the view scrolls, the boss does nothing until the view has scrolled so it is
        // within 76 pixels of scrollX. Then it stops the view for the fight and its timers start.
        if (Entity.game.scrollSpeed != 0) {
            if (super.posX > 76 + Entity.game.scrollX) {
                return;
            }
            Entity.game.scrollSpeed = 0;
            // Starts patrol movement by passing moveSpeed to moveBy, which the head follows.
            this.moveBy(0, this.moveSpeed);
            this.stateStart = Entity.game.nowMs;
        }
        if (this.charging) {
            this.blinkPhase = (this.blinkPhase + 1) % 2;
            // The beam lasts 2000 ms from the moment the charge completed; afterwards patrol
            // resumes and the 4000 ms patrol timer restarts.
            if (Entity.game.nowMs - this.lastShotTime >= 2000L) {
                this.charging = false;
                this.phase = 20;
                this.moveBy(0, this.moveSpeed);
                this.stateStart = Entity.game.nowMs;
            } else {
                GameConfig hero = Entity.game.hero;
                // Hits the hero when it is left of the boss and overlaps the beam band vertically.
                // With posY 50, topOffset 10 and gapSize 12 the band is 60 to 71, so a hero at y
                // 55 with height 8 is hit.
                if (hero.posX < this.posX && hero.posX + hero.width() >= 0 && hero.posY < this.posY + Boss.topOffset + Boss.gapSize && hero.posY + hero.height() >= this.posY + Boss.topOffset) {
                    Entity.game.hero.hitBy(this);
                }
            }
            return;
        }
        switch (this.phase) {
            case 1: {
                // One step per update, so with an unscaled maxCharge of 20 the beam starts after
                // 20 updates.
                if (this.chargeLevel >= Boss.maxCharge) {
                    this.charging = true;
                    this.glowing = false;
                    this.lastShotTime = Entity.game.nowMs;
                    break;
                }
                ++this.chargeLevel;
                break;
            }
            case 20: {
                // Turns back at each limit; between the limits it picks a random direction every
                // 500 ms, with an even random value giving a positive dy.
                if (this.head.posY + this.head.height() > this.lowerLimit) {
                    this.moveBy(0, -this.moveSpeed);
                    this.lastMoveTime = Entity.game.nowMs;
                } else if (this.head.posY <= this.upperLimit) {
                    this.moveBy(0, this.moveSpeed);
                    this.lastMoveTime = Entity.game.nowMs;
                } else if (Entity.game.nowMs - this.lastMoveTime >= 500L) {
                    if (Entity.game.random.nextInt() % 2 == 0) {
                        this.moveBy(0, this.moveSpeed);
                    } else {
                        this.moveBy(0, -this.moveSpeed);
                    }
                    this.lastMoveTime = Entity.game.nowMs;
                }
                // The phase switch happens before the shot code below, so one more cannon shot can
                // fire in the update that starts charging.
                if (Entity.game.nowMs - this.stateStart >= 4000L) {
                    this.phase = 1;
                    this.glowing = true;
                    this.chargeLevel = 0;
                    this.moveBy(0, 0);
                    this.stage = 1;
                    this.subStage = 1;
                    this.stateStart = Entity.game.nowMs;
                }
                // One shot every 800 ms, alternating cannons, so each cannon fires every 1600 ms.
                // Angles 30 and 330, then 70 and 290, mirror each other about 0.
                if (Entity.game.nowMs - this.lastShotTime < 800L) break;
                if (this.shotIndex == 0) {
                    this.cannons[0].shoot((byte)24, 30, this.shotSpeed);
                } else if (this.shotIndex == 1) {
                    this.cannons[1].shoot((byte)24, 330, this.shotSpeed);
                } else if (this.shotIndex == 2) {
                    this.cannons[0].shoot((byte)24, 70, this.shotSpeed);
                } else if (this.shotIndex == 3) {
                    this.cannons[1].shoot((byte)24, 290, this.shotSpeed);
                }
                this.shotIndex = (this.shotIndex + 1) % 4;
                this.lastShotTime = Entity.game.nowMs;
            }
        }
    }

    public void updateHands() {
        int n;
        if (Entity.game.scrollSpeed != 0) {
            // Like updateHead, but the trigger distance is 64 pixels and no movement starts.
            if (super.posX > 64 + Entity.game.scrollX) {
                return;
            }
            Entity.game.scrollSpeed = 0;
            this.stateStart = Entity.game.nowMs;
        }
        switch (this.handState) {
            case 4: {
                // bring both hands back to their anchor points
                boolean atAnchors = true;
                n = 0;
                while (n < this.hands.length) {
                    // Each axis gets a unit direction toward homeX or homeY plus the anchor
                    // offset. Circling starts only when both hands match their anchors exactly on
                    // both axes.
                    if (this.hands[n].posX < super.homeX + Boss.rightAnchorOffsets[n][0]) {
                        this.handOffsets[n][0] = 1;
                        atAnchors = false;
                    } else if (this.hands[n].posX > super.homeX + Boss.rightAnchorOffsets[n][0]) {
                        this.handOffsets[n][0] = -1;
                        atAnchors = false;
                    } else {
                        this.handOffsets[n][0] = 0;
                    }
                    if (this.hands[n].posY < super.homeY + Boss.rightAnchorOffsets[n][1]) {
                        this.handOffsets[n][1] = 1;
                        atAnchors = false;
                    } else if (this.hands[n].posY > super.homeY + Boss.rightAnchorOffsets[n][1]) {
                        this.handOffsets[n][1] = -1;
                        atAnchors = false;
                    } else {
                        this.handOffsets[n][1] = 0;
                    }
                    ++n;
                }
                if (atAnchors) {
                    this.handState = 5;
                    this.angleStep = 0;
                    this.tickCounter = 0;
                    // Half the vertical distance between the two anchors: unscaled offsets -10 and
                    // 30 give (30 - -10) / 2 = 20.
                    this.spreadRadius = (Boss.rightAnchorOffsets[1][1] - Boss.rightAnchorOffsets[0][1]) / 2;
                    this.stateStart = Entity.game.nowMs;
                }
                this.hands[0].moveBy(this.handOffsets[0][0] << 10, this.handOffsets[0][1] << 10);
                this.hands[1].moveBy(this.handOffsets[1][0] << 10, this.handOffsets[1][1] << 10);
                break;
            }
            case 5: {
                // hands circle each other with a shrinking radius
                if (this.tickCounter == 0) {
                    // Each step advances 40 degrees. Moving by the difference between successive
                    // circle points traces the circle, and hand 0 runs 180 degrees ahead of hand 1
                    // so the two stay opposite.
                    int angle = this.angleStep * 40 % 360;
                    int dx0 = (MainCanvas.sin(angle + 220) - MainCanvas.sin(angle + 180)) * this.spreadRadius;
                    int dy0 = (MainCanvas.cos(angle + 220) - MainCanvas.cos(angle + 180)) * this.spreadRadius;
                    this.hands[0].moveBy(dx0, dy0);
                    int dx1 = (MainCanvas.sin(angle + 40) - MainCanvas.sin(angle)) * this.spreadRadius;
                    int dy1 = (MainCanvas.cos(angle + 40) - MainCanvas.cos(angle)) * this.spreadRadius;
                    this.hands[1].moveBy(dx1, dy1);
                    ++this.angleStep;
                    // Starting from radius 20 this takes 60 steps before roaming resumes.
                    if (this.angleStep % 3 == 0) {
                        --this.spreadRadius;
                    }
                    if (this.spreadRadius <= 0) {
                        this.handState = 20;
                        this.stateStart = Entity.game.nowMs;
                    }
                    // swingStep cycles 0 to 3: hand 0 fires at step 0 and hand 1 at step 2, in
                    // opposite directions (angle + 270 and angle + 90). Steps 1 and 3 fire
                    // nothing.
                    if (this.swingStep == 0) {
                        this.swingStep = 1;
                        this.hands[0].shoot((byte)9, angle + 270, MainCanvas.scale(2048));
                        break;
                    }
                    if (this.swingStep == 1) {
                        this.swingStep = 2;
                        break;
                    }
                    if (this.swingStep == 2) {
                        this.swingStep = 3;
                        this.hands[1].shoot((byte)24, angle + 90, MainCanvas.scale(2048));
                        break;
                    }
                    this.swingStep = 0;
                }
                break;
            }
            case 20: {
                // Every 200 ms each axis of each hand is nudged by plus or minus one and clamped
                // to -2 to 2, giving a random walk.
                if (Entity.game.nowMs - this.lastPatternTime >= 200L) {
                    n = 0;
                    while (n < this.hands.length) {
                        if (Entity.game.random.nextInt() % 2 == 0) {
                            if (this.handOffsets[n][0] < 2) {
                                ++this.handOffsets[n][0];
                            }
                        } else if (this.handOffsets[n][0] > -2) {
                            --this.handOffsets[n][0];
                        }
                        if (Entity.game.random.nextInt() % 2 == 0) {
                            if (this.handOffsets[n][1] < 2) {
                                ++this.handOffsets[n][1];
                            }
                        } else if (this.handOffsets[n][1] > -2) {
                            --this.handOffsets[n][1];
                        }
                        ++n;
                    }
                    this.lastPatternTime = Entity.game.nowMs;
                }
                // Stops x movement past the right edge at 96 + scrollX or left of homeX +
                // leftLimitOffset. Upward movement stops only above homeY + rightLimitOffset when
                // a top corner touches a tile; downward movement stops when a bottom corner
                // touches a tile.
                n = 0;
                while (n < this.hands.length) {
                    if (this.handOffsets[n][0] > 0) {
                        if (this.hands[n].posX + this.hands[n].width() > 96 + Entity.game.scrollX) {
                            this.handOffsets[n][0] = 0;
                        }
                    } else if (this.handOffsets[n][0] < 0 && this.hands[n].posX < super.homeX + Boss.leftLimitOffset) {
                        this.handOffsets[n][0] = 0;
                    }
                    if (this.handOffsets[n][1] < 0) {
                        if (this.hands[n].posY < super.homeY + Boss.rightLimitOffset && (Entity.game.getTile(this.hands[n].posX, this.hands[n].posY) != -1 || Entity.game.getTile(this.hands[n].posX + this.hands[n].width(), this.hands[n].posY) != -1)) {
                            this.handOffsets[n][1] = 0;
                        }
                    } else if (this.handOffsets[n][1] > 0 && (Entity.game.getTile(this.hands[n].posX, this.hands[n].posY + this.hands[n].height()) != -1 || Entity.game.getTile(this.hands[n].posX + this.hands[n].width(), this.hands[n].posY + this.hands[n].height()) != -1)) {
                        this.handOffsets[n][1] = 0;
                    }
                    ++n;
                }
                // After 2000 ms of roaming the hands stop. After at least one aimed round there is
                // roughly an even chance to return and circle; otherwise another aimed round
                // follows.
                if (Entity.game.nowMs - this.stateStart >= 2000L) {
                    n = 0;
                    while (n < this.hands.length) {
                        this.handOffsets[n][0] = 0;
                        this.handOffsets[n][1] = 0;
                        ++n;
                    }
                    if (this.volleyCount >= 1 && Entity.game.random.nextInt() % 2 == 0) {
                        this.hands[0].setPosition(this.hands[0].posX, this.hands[0].posY);
                        this.hands[1].setPosition(this.hands[1].posX, this.hands[1].posY);
                        this.handState = 4;
                        this.volleyCount = 0;
                    } else {
                        this.handState = 30;
                        ++this.volleyCount;
                    }
                    this.stateStart = Entity.game.nowMs;
                    break;
                }
            }
            // Roaming that has not timed out falls through to this break.
            default: {
                break;
            }
            case 30: {
                // Every 400 ms the hands take turns firing aimed at the hero; after 3000 ms the
                // hands roam again.
                if (Entity.game.nowMs - this.lastShotTime >= 400L) {
                    if (this.swingStep == 0) {
                        this.hands[0].shoot((byte)9, Entity.game.hero, MainCanvas.scale(3072), true);
                        this.swingStep = 1;
                    } else {
                        this.hands[1].shoot((byte)24, Entity.game.hero, MainCanvas.scale(3072), true);
                        this.swingStep = 0;
                    }
                    this.lastShotTime = Entity.game.nowMs;
                }
                if (Entity.game.nowMs - this.stateStart >= 3000L) {
                    this.handState = 20;
                    this.stateStart = Entity.game.nowMs;
                }
            }
        }
        if (!(this.handState == 4 || this.handState == 5)) {
            // vertical bobbing of both hands
            int bobAngle = this.angleStep * 20 % 360;
            int sine = MainCanvas.sin(bobAngle);
            int bob = (MainCanvas.sin(bobAngle + 20) - sine) * 3;
            this.hands[0].moveBy(this.handOffsets[0][0] << 10, (this.handOffsets[0][1] << 10) + bob);
            this.hands[1].moveBy(this.handOffsets[1][0] << 10, (this.handOffsets[1][1] << 10) + bob);
            ++this.angleStep;
        }
        switch (this.attackType) {
            case 20: {
                // Sways the boss vertically by the change in sine every 15 degrees, times 2, and
                // passes velocityX as the x step.
                int swayAngle = this.spiralStep * 15 % 360;
                int sine = MainCanvas.sin(swayAngle);
                int sway = (MainCanvas.sin(swayAngle + 15) - sine) * 2;
                this.moveBy(super.velocityX, sway);
                ++this.spiralStep;
                break;
            }
            case 3: {
                // Each axis gets a jitter from -1 to 1 around home, which replaces the sway.
                this.jitterX = Entity.game.random.nextInt() % 2;
                this.jitterY = Entity.game.random.nextInt() % 2;
                this.setPosition(super.homeX + this.jitterX, super.homeY + this.jitterY);
                if (this.handState == 20) {
                    // While the hands roam, a ring of eight shots 45 degrees apart (0 to 315)
                    // fires every 2000 ms. In other states the timer is refreshed, so the first
                    // ring comes 2000 ms after roaming resumes.
                    if (Entity.game.nowMs - this.lastVolleyTime >= 2000L) {
                        for (n = 0; n < 8; ++n) {
                            this.shoot((byte)24, n * 45, MainCanvas.scale(4096));
                        }
                        this.setState(1);
                        super.flashing = true;
                        super.hitTime = Entity.game.nowMs;
                        this.lastVolleyTime = Entity.game.nowMs;
                        break;
                    }
                } else {
                    this.lastVolleyTime = Entity.game.nowMs;
                }
            }
        }
    }

    public void updateTurrets() {
        if (Entity.game.scrollSpeed != 0) {
            if (super.posX > 64 + Entity.game.scrollX) {
                return;
            }
            Entity.game.scrollSpeed = 0;
            this.phase = 0;
            this.stateStart = Entity.game.nowMs;
        }
        switch (this.phase) {
            case 0: {
                // Every 500 ms (250 ms when enraged) a random direction is picked. Left is allowed
                // only while posX > 48 + scrollX and right only while the right edge is < 96 +
                // scrollX, otherwise the boss stops; up and down are checked by the tile test
                // below.
                if (Entity.game.nowMs - this.lastMoveTime >= 500 / this.fireRateMultiplier) {
                    switch (Math.abs(Entity.game.random.nextInt()) % 4) {
                        case 0: {
                            if (super.posX > 48 + Entity.game.scrollX) {
                                this.moveBy(-this.moveStep, 0);
                                // Turrets get launch(spreadSpeed, -1) while moving and launch(-1,
                                // -1) when stopped.
                                this.aimTurrets(this.spreadSpeed, -1);
                                break;
                            }
                            this.moveBy(0, 0);
                            this.aimTurrets(-1, -1);
                            break;
                        }
                        case 1: {
                            if (super.posX + this.width() < 96 + Entity.game.scrollX) {
                                this.moveBy(this.moveStep, 0);
                                this.aimTurrets(this.spreadSpeed, -1);
                                break;
                            }
                            this.moveBy(0, 0);
                            this.aimTurrets(-1, -1);
                            break;
                        }
                        case 2: {
                            this.moveBy(0, -this.moveStep);
                            this.aimTurrets(this.spreadSpeed, -1);
                            break;
                        }
                        case 3: {
                            this.moveBy(0, this.moveStep);
                            this.aimTurrets(this.spreadSpeed, -1);
                            break;
                        }
                    }
                    this.lastMoveTime = Entity.game.nowMs;
                }
                // Looks dodgeDistance ahead of both corners in the current vertical direction and
                // stops if either point is a tile.
                if (super.dirY < 0) {
                    if (Entity.game.getTile(super.posX, super.posY - this.dodgeDistance) != -1 || Entity.game.getTile(super.posX + this.width(), super.posY - this.dodgeDistance) != -1) {
                        this.moveBy(0, 0);
                        this.aimTurrets(-1, -1);
                        this.lastMoveTime = Entity.game.nowMs;
                    }
                } else if (super.dirY > 0 && (Entity.game.getTile(super.posX, super.posY + this.height() + this.dodgeDistance) != -1 || Entity.game.getTile(super.posX + this.width(), super.posY + this.height() + this.dodgeDistance) != -1)) {
                    this.moveBy(0, 0);
                    this.aimTurrets(-1, -1);
                    this.lastMoveTime = Entity.game.nowMs;
                }
                // After 2000 ms of moving, the boss stops for a 4000 ms firing phase.
                if (Entity.game.nowMs - this.stateStart >= 2000L) {
                    this.moveBy(0, 0);
                    this.aimTurrets(-1, -1);
                    this.phase = 30;
                    this.stateStart = Entity.game.nowMs;
                }
                break;
            }
            case 30: {
                if (this.enraged == 0) {
                    // Every 800 ms it alternates a three-shot fan (310, 0, 50) with a four-shot
                    // fan (285, 335, 25, 75) that falls between the first fan's angles.
                    if (Entity.game.nowMs - this.lastShotTime >= 800L) {
                        if (this.shotIndex == 0) {
                            this.shoot((byte)24, 310, this.shotSpeed);
                            this.shoot((byte)24, 0, this.shotSpeed);
                            this.shoot((byte)24, 50, this.shotSpeed);
                            this.shotIndex = 1;
                        } else if (this.shotIndex == 1) {
                            this.shoot((byte)24, 285, this.shotSpeed);
                            this.shoot((byte)24, 335, this.shotSpeed);
                            this.shoot((byte)24, 25, this.shotSpeed);
                            this.shoot((byte)24, 75, this.shotSpeed);
                            this.shotIndex = 0;
                        }
                        this.lastShotTime = Entity.game.nowMs;
                    }
                } else if (this.enraged == 1 && Entity.game.nowMs - this.lastShotTime >= 200L) {
                    // One shot every 200 ms. shotIndex 0 to 7 gives raw angles 320, 340, 360, 380,
                    // 400, 20, 0 and -20, which as degrees sweep from 320 up to 40 and back.
                    if (this.shotIndex <= 4) {
                        this.shoot((byte)9, 320 + this.shotIndex * 20, this.shotSpeed);
                    } else {
                        this.shoot((byte)9, 40 - (this.shotIndex - 4) * 20, this.shotSpeed);
                    }
                    this.shotIndex = (this.shotIndex + 1) % 8;
                    this.lastShotTime = Entity.game.nowMs;
                }
                // Returns to moving after 4000 ms; shotIndex is not reset, so the pattern
                // continues where it left off.
                if (Entity.game.nowMs - this.stateStart >= 4000L) {
                    this.phase = 0;
                    this.stateStart = Entity.game.nowMs;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public void paint(Graphics graphics, int dx, int dy) {
        super.paint(graphics, dx, dy);
        // Only kind 30 draws the glow and the beam on top of the sprite.
        if (super.kind != 30) return;
        if (this.glowing) {
            graphics.setColor(-1);
            // inset keeps the circle centred in a maxCharge-sized box: maxCharge 20 and
            // chargeLevel 8 give inset 6, so the circle covers 6 to 14 of the box.
            int inset = (Boss.maxCharge - this.chargeLevel) / 2;
            graphics.fillArc(super.posX - Boss.maxCharge + inset + dx + 5, super.posY + Boss.topOffset + inset + dy - 2, this.chargeLevel, this.chargeLevel, 0, 360);
            graphics.setColor(-32768);
            // Each axis of the outline is offset by a random -1 to 1 on every paint, so it
            // flickers.
            graphics.drawArc(super.posX - Boss.maxCharge + inset + Entity.game.random.nextInt() % 2 + dx + 5, super.posY + Boss.topOffset + inset + Entity.game.random.nextInt() % 2 + dy - 2, this.chargeLevel, this.chargeLevel, 0, 360);
        }
        if (!this.charging) return;
        graphics.setColor(-1);
        // Fills the beam band from x 0 to just left of the boss, in the same band the hero hit
        // test uses.
        graphics.fillRect(0, super.posY + Boss.topOffset + dy, super.posX + dx - 1, Boss.gapSize);
        // When blinkPhase is 1 the edges keep the fill colour and blend in, so the edges blink.
        if (this.blinkPhase == 0) {
            graphics.setColor(-65536);
        }
        graphics.drawLine(0, super.posY + Boss.topOffset + dy, super.posX + dx - 2, super.posY + Boss.topOffset + dy);
        graphics.drawLine(0, super.posY + Boss.topOffset + Boss.gapSize + dy, super.posX + dx - 2, super.posY + Boss.topOffset + Boss.gapSize + dy);
    }

    public void moveBy(int dx, int dy) {
        super.moveBy(dx, dy);
        // Kind 30 moves only the head here, kind 32 moves all six turrets, and kind 34 hands move
        // on their own.
        switch (super.kind) {
            case 30: {
                this.head.moveBy(dx, dy);
                break;
            }
            case 32: {
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 2; ++j) {
                        this.turrets[i][j].moveBy(dx, dy);
                    }
                }
            }
        }
    }

    public void onHit(GameConfig shot) {
        // Only shots whose hitTypes entry is 2 affect the boss. The shot is consumed and hit
        // effects appear even while scrolling or defeated, but damage applies only after scrolling
        // stops and before phase 10.
        if (GameConfig.hitTypes[shot.kind] != 2) return;
        shot.deactivate();
        GameConfig hit = new GameConfig((byte)11, 0, 0, 0, 0);
        hit.setPosition(shot.posX + shot.width() / 2, shot.posY + shot.height() / 2);
        hit.launch(100, 1, true);
        new Sparks(shot.posX + shot.width() / 2, shot.posY + shot.height() / 2);
        if (Entity.game.scrollSpeed != 0) return;
        if (this.phase == 10) return;
        this.health -= GameConfig.damageValues[shot.kind];
        if (super.kind == 32) {
            // healthBar holds the full doubled health, so the harder mode starts at half: faster
            // shots, larger steps, spreadSpeed 50 and moves twice as often.
            if (this.enraged == 0 && this.health <= super.healthBar / 2) {
                this.shotSpeed = MainCanvas.scale(4096);
                this.enraged = 1;
                this.moveStep = MainCanvas.scale(3072);
                this.spreadSpeed = 50;
                this.fireRateMultiplier = 2;
            }
        } else if (super.kind == 34 && this.enraged == 0 && this.health <= super.healthBar / 2) {
            this.enraged = 1;
            this.attackType = 3;
        }
        // At zero or below the score rises by 4000 and phase 10 starts; update then runs the
        // two-second explosion sequence.
        if (this.health <= 0) {
            Entity.game.addScore(4000);
            this.phase = 10;
            MainCanvas.setEffect(3, 0);
            this.moveBy(0, 0);
            this.stateStart = Entity.game.nowMs;
            if (super.kind == 32) {
                this.aimTurrets(-1, -1);
            }
        } else {
            // A surviving hit makes the boss flash, and for kind 34 both hands flash with it.
            if (super.kind == 34) {
                int n = 0;
                while (n < this.hands.length) {
                    this.hands[n].flashing = true;
                    this.hands[n].setState(1);
                    ++n;
                }
            }
            super.flashing = true;
            this.setState(1);
            super.hitTime = Entity.game.nowMs;
            MainCanvas.setEffect(1, 1);
        }
    }

    /**
     * Only kind 32 has turrets; it calls launch with the same arguments on all six.
     */
    public void aimTurrets(int frameMs, int loops) {
        int n = 0;
        while (n < 3) {
            for (int i = 0; i < 2; ++i) {
                this.turrets[n][i].launch(frameMs, loops, false);
            }
            ++n;
        }
    }

    public void deactivate() {
        super.deactivate();
        // Removes the children of the current kind with the boss; update calls this at the end of
        // the defeat sequence.
        switch (super.kind) {
            case 30: {
                this.head.deactivate();
                int n = 0;
                while (n < 6) {
                    this.bodySegments[n].deactivate();
                    ++n;
                }
                n = 0;
                while (n < 2) {
                    this.cannons[n].deactivate();
                    ++n;
                }
                break;
            }
            case 32: {
                int n = 0;
                while (n < 3) {
                    for (int i = 0; i < 2; ++i) {
                        this.turrets[n][i].deactivate();
                    }
                    ++n;
                }
                break;
            }
            case 34: {
                this.hands[0].deactivate();
                this.hands[1].deactivate();
            }
        }
    }
}
