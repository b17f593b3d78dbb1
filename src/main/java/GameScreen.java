/*
 * Runs one play session of a side-scrolling game on a 96x65 view, either as an animated title
 * backdrop (mode 3) or as the level player. updateFrame advances a game clock by 50 ms per call
 * and drives a state machine held in gameState: title, story text, level-name intro, ready
 * countdown, play, level completed, respawn, game over and win. During play it also scrolls the
 * map, spawns enemies from the level's spawn list and updates sprites. paintFrame then draws snow
 * or background and tile layers, sprites, HUD and overlays from those same fields. loadLevel
 * parses a binary .map resource into the tile map, object table, spawn list and checkpoints, and
 * swaps world graphics only when the world changes. Lives, score and level are static, so they
 * outlive any one instance.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps all level state in public fields that entities reach through Entity.game; the constructor
 * points that at this instance and releaseResources clears it.
 */
public class GameScreen extends BaseCanvas {
    /**
     * STATE_WAIT is normal play: only in it do enemy spawning, checkpoint tracking, the boss
     * warning and the end-of-map check run.
     */
    private static final byte STATE_WAIT = 0;
    private static final byte STATE_GAME_OVER = 1;
    private static final byte STATE_TITLE = 3;
    /**
     * STATE_MENU shows the level name and, 1000 ms after its opening transition ends, hands over
     * to STATE_RESTART_LEVEL for the ready countdown.
     */
    private static final byte STATE_MENU = 4;
    private static final byte STATE_COMPLETED = 5;
    private static final byte STATE_RESPAWN = 6;
    private static final byte STATE_RESTART_LEVEL = 7;
    /**
     * STATE_ENDING and STATE_WIN both run the line-by-line text crawl; a key press leads from
     * ENDING into the level and from WIN into game over.
     */
    private static final byte STATE_ENDING = 8;
    private static final byte STATE_WIN = 9;

    /**
     * Indexed by world number 0..3, as are the per-world arrays below.
     */
    public static final String[] worldNames = {
        StringTable.get(22), StringTable.get(23), StringTable.get(24), StringTable.get(25)
    };
    public ImageSet[] tileSets;
    /**
     * Per-world colour used by drawTiles to fill tile id 12 on the back layer; 0 in the index is
     * the snow world, which has no background image.
     */
    public static final int[] bgColors = {-16777216, -12768479, -14606047, -16777216};
    /**
     * Tile ids up to this limit are drawn behind sprites and higher ids in front; getTile reports
     * ids at or above it as not solid.
     */
    public static final byte[] solidTileLimits = {0, 12, 13, 12};
    /**
     * Entries for world 0 are empty because that world draws snow instead of a background image
     * and tile frames.
     */
    public static final String[] levelNames = {"", "level0", "level1", "level2"};
    public static final String[] bgNames = {"", "bglevel0", "bglevel1", "bglevel2"};
    public static final int[] bgTileSizes = {0, 39, 38, 38};
    public static final int[] bgTileOffsets = {0, 55, 29, 29};

    /**
     * Starts at -1 so the first loadLevel never matches a level's world and always loads that
     * world's graphics.
     */
    public byte currentWorld = -1;

    // Offset pairs per entity type, handed over to GameConfig on start
    public static byte[][][] entityOffsets = {
        { {-7, 4 } }, { {12, 3 } }, { {12, 4 } }, { {14, 6 } },
        { {20, 4 }, {20, 10 } }, { {13, 5 } }, { {16, 8 } }, { {14, 6 } },
        new byte[0][], new byte[0][], new byte[0][], new byte[0][], new byte[0][], new byte[0][], { {6, 3 } }, new byte[0][],
        { {13, 4 } }, new byte[0][], new byte[0][], new byte[0][], new byte[0][], new byte[0][], new byte[0][], new byte[0][],
        new byte[0][], new byte[0][], new byte[0][], new byte[0][], new byte[0][], new byte[0][], new byte[0][], new byte[0][],
        new byte[0][], new byte[0][], new byte[0][], new byte[0][]
    };

    /**
     * Set to 96x65 only on the gameplay path; drawTiles uses them to count visible tiles, while
     * most other drawing uses the literal 96 and 65.
     */
    public short viewWidth;
    public short viewHeight;
    /**
     * Added to the tile grid origin in drawTiles; nothing here changes them from 0.
     */
    public short offsetX;
    public short offsetY;
    /**
     * Map size in pixels at 12 per tile; in world 0 the height is replaced by 65 once the spawn
     * and checkpoint heights have been squashed to fit.
     */
    public short mapPixelWidth;
    public short mapPixelHeight;
    public short mapCols;
    public short mapRows;

    /**
     * scrollX only grows, by scrollSpeed per updating tick; scrollY stays between 65 -
     * mapPixelHeight and 0 and is recomputed from the hero every tick.
     */
    public short scrollX;
    public short scrollY;
    /**
     * 0 while a level name is shown, 1 during play, and raised one step per 400 ms up to 8 once
     * the level is completed; snow speed also depends on it.
     */
    public short scrollSpeed = 1;
    public short speedBonus = 0;

    private Font smallFont = Font.getFont(0, 0, 8);
    private Font messageFont = Font.getFont(0, 0, 8);
    public Sprite splashImage;
    public Sprite anyKeyImage;
    public Sprite logoImage;
    public Sprite lifeIcon;
    public Sprite scoreIcon;
    public Sprite readyImage;
    public Sprite gameOverImage;
    public Sprite bgImage;
    public Sprite[] bgLayers;
    public Sprite[] commonTiles;

    public boolean running = true;
    public Random random;

    public byte gameState;
    public String scoreText;
    /**
     * Game clock: advanced by exactly 50 ms per updateFrame call, so every timer below counts
     * ticks rather than wall time and stops while the canvas is not shown.
     */
    public long startTimeMs = 0L;
    public long nowMs = 0L;
    public long pausedTimeMs = 0L;
    public long lastTimeMs = 0L;

    /**
     * Order of this vector is both update and draw order; entities added or removed during a tick
     * wait in the two buffers until all updates have run.
     */
    public Vector sprites = new Vector();
    public Vector addedSprites = new Vector();
    public Vector removedSprites = new Vector();

    /**
     * updating gates scrolling, spawning and checkpoints but not sprite updates; drawing gates
     * only the world layer in paintFrame, so overlays still draw.
     */
    public boolean updating = true;
    public boolean drawing = true;
    public int frameCounter = 0;

    public static byte currentLevel = 0;
    public static byte levelFlag = 0;

    /**
     * Static, so they survive creating a new GameScreen; resetProgress puts them back to the
     * starting values.
     */
    public static int lives = 2;
    public static int extraCounter = 0;
    public static int sequence = 0;
    public static int score = 0;

    /**
     * Percentage shown by the HUD bar; the bar uses a different colour whenever it is not exactly
     * 100.
     */
    public int loadProgress = 100;
    public int barBackground = -8355712;
    public boolean showingMessage = false;
    public String messageText = "";
    public int messageDurationMs = 1500;
    public long messageStartMs;

    public Hero hero;
    /**
     * Indexed [column][row]; -1 marks an empty cell that drawTiles skips.
     */
    public byte[][] tileMap = new byte[0][0];
    /**
     * Index of the next entry in the spawn list; the list is consumed in order, so it must be
     * sorted by ascending x for enemies to appear on time.
     */
    public int nextObjectIndex = 0;
    /**
     * Object table from the map file; each spawn entry names one of these by index, and objectData
     * holds that object's Enemy.dataSizes-long payload.
     */
    public byte[] objectTypes = new byte[0];
    public byte[] objectSubtypes = new byte[0];
    public byte[][] objectData = new byte[0][0];
    public byte[] spawnTypes = new byte[0];
    public short[][] spawnPositions = new short[0][2];
    public byte[] spawnFlags = new byte[0];
    /**
     * Row 0 is the level start; checkpointObjectIndex records nextObjectIndex at the moment the
     * current checkpoint was passed, so a respawn replays the spawns after it.
     */
    public short[][] checkpoints;
    public int checkpointIndex = 0;
    public int checkpointObjectIndex = 0;

    /**
     * blinking is the visible phase of the press-any-key prompt; blinkEnabled keeps updateFrame
     * toggling it.
     */
    public boolean blinking = false;
    public boolean transitionActive = false;
    public byte introStage = 0;
    public long introTimeMs = 0L;
    /**
     * transitionFrame counts ticks of the 18-tick block transition; transitionType 0 covers the
     * screen and 1 uncovers it.
     */
    public int transitionFrame = 0;
    public int transitionType = 0;
    public int transitionSubstate = 0;
    public long unusedTimeMs = 0L;
    public boolean blinkEnabled = false;
    public long blinkTimeMs = 0L;
    public long levelStartMs;
    public boolean showReady = false;

    public boolean flashScreen = false;

    /**
     * When set, its health is drawn as a bar on the HUD.
     */
    public Enemy targetEnemy = null;
    public boolean warningShown = false;
    public ImageSet warningImage;
    /**
     * Scroll position at which the boss warning appears, or -1 when the level has no boss spawn.
     */
    public int warningX = -1;
    public long warningStartMs;

    /**
     * State of the text crawl: menuIndex is the line being faded in, menuTextColor its current
     * colour, and menuPauseState 1 marks the one-second pause at a page end.
     */
    public int menuTextColor = 0;
    public int menuIndex = 0;
    public String[] menuLines;
    public int menuPageSize = 4;
    public int menuPadding = 0;
    public int menuTextY = 1;
    public int menuPauseState;
    public long menuPauseStartMs;

    /**
     * Thirty flakes in screen coordinates, used only by world 0.
     */
    public short[][] snowPositions;
    public byte[] snowSizes;

    /**
     * Mode 3 builds the title backdrop; any other mode loads the HUD images and tile sets and then
     * starts currentLevel through loadLevel.
     */
    public GameScreen(byte mode) throws Exception {
        this.random = new Random();
        Entity.game = this;
        // Shared before any entity is built, because entities read their offsets from GameConfig.
        GameConfig.entityOffsets = entityOffsets;
        this.tileSets = new ImageSet[36];
        MainCanvas.loadPack("/res2.pak");
        this.anyKeyImage = new Sprite("anykey.png");

        if (mode == 3) {
            this.gameState = STATE_TITLE;
            this.logoImage = new Sprite("base_logo.png");
            this.splashImage = new Sprite("splash.png");
            this.mapPixelHeight = 65;
            // Picks a random world 0..3 for the title backdrop; world 0 gets snow, the others a
            // background image and tile frames.
            this.currentWorld = (byte)(Math.abs(this.random.nextInt()) % 4);
            if (this.currentWorld == 0) {
                initSnow();
            } else {
                this.bgImage = new Sprite(bgNames[this.currentWorld] + ".png");
                this.bgLayers = new ImageSet(levelNames[this.currentWorld]).frames;
            }
        } else {
            ImageSet commonTileSet = new ImageSet("common_tiles");
            this.commonTiles = commonTileSet.frames;
            commonTileSet = null;
            this.gameOverImage = new Sprite("gameover.png");
            this.lifeIcon = new Sprite("life.png");
            this.readyImage = new Sprite("ready.png");
            this.scoreIcon = new Sprite("score.png");
            this.warningImage = new ImageSet("warning");
            // Tile sets are read after switching to /res1.pak; the images above were read while
            // /res2.pak was loaded.
            MainCanvas.loadPack("/res1.pak");

            for (byte i = 0; i < GameConfig.preloadTileSets.length; i++) {
                loadTileSet(GameConfig.preloadTileSets[i]);
            }

            this.viewWidth = 96;
            this.viewHeight = 65;
            // Adding 0 changes neither score nor lives but builds scoreText before the HUD first
            // draws it.
            addScore(0);
            loadLevel(currentLevel);
        }
    }

    // Level 0 shows only the first world name; the rest are "<world> <stage>"
    public static String worldName(int levelIndex) {
        // Levels 1..9 map three per world: level 1 gives worldNames[1] + " 1", level 5 gives
        // worldNames[2] + " 2", level 9 gives worldNames[3] + " 3".
        if (levelIndex == 0) {
            return worldNames[0];
        }
        return worldNames[(levelIndex - 1) / 3 + 1] + " " + ((levelIndex - 1) % 3 + 1);
    }

    /**
     * Restores the static run state; called from outside this class, since nothing here invokes
     * it.
     */
    public static void resetProgress() {
        currentLevel = 0;
        lives = 2;
        score = 0;
        extraCounter = 0;
        sequence = 0;
    }

    /**
     * Turning blinking on starts in the visible phase at the current game time; turning it off
     * hides the prompt at once.
     */
    public void setBlinking(boolean enable) {
        if (enable) {
            this.blinkEnabled = true;
            this.blinking = true;
            this.blinkTimeMs = this.nowMs;
        } else {
            this.blinkEnabled = false;
            this.blinking = false;
        }
    }

    public ImageSet getTileSet(byte id) {
        return this.tileSets[id];
    }

    /**
     * Caches each set by id, so a set is read only once until loadLevel clears its slot.
     */
    public void loadTileSet(byte id) throws Exception {
        if (this.tileSets[id] == null) {
            this.tileSets[id] = new ImageSet(GameConfig.tileSetNames[id]);
        }
    }

    /**
     * Resets per-level state, loads the world's graphics if the world changed, parses levelIndex +
     * ".map" and places the hero at the start. The state chosen at the end depends on the static
     * currentLevel, not on levelIndex.
     */
    public void loadLevel(int levelIndex) throws Exception {
        // Clearing the lists and hinting the collector before new graphics load keeps the old
        // level's entities and images from sharing memory with the new ones.
        EntityList.entities.removeAllElements();
        this.sprites.removeAllElements();
        this.removedSprites.removeAllElements();
        this.addedSprites.removeAllElements();
        System.gc();
        this.checkpointIndex = 0;
        this.checkpointObjectIndex = 0;
        this.nextObjectIndex = 0;
        this.scrollX = 0;
        this.scrollY = 0;

        byte levelType = 0;
        // Level 0 is world 0; levels 1-3 give world 1, 4-6 world 2 and 7-9 world 3, for example (5
        // - 1) / 3 + 1 = 2.
        if (levelIndex > 0) {
            levelType = (byte)((levelIndex - 1) / 3 + 1);
        }

        // Graphics are only swapped on a world change, so moving between levels 1, 2 and 3 reuses
        // the tiles already loaded.
        if (this.currentWorld != levelType) {
            this.snowPositions = null;
            this.snowSizes = null;
            this.bgLayers = null;
            this.bgImage = null;

            short i;
            short tileIdx;
            // Drops the tile sets of every world, not just the old one, before loading the new
            // world's list.
            for (i = 0; i < GameConfig.worldTileSets.length; i++) {
                for (tileIdx = 0; tileIdx < GameConfig.worldTileSets[i].length; tileIdx++) {
                    this.tileSets[GameConfig.worldTileSets[i][tileIdx]] = null;
                }
            }

            MainCanvas.loadPack("/res1.pak");

            for (i = 0; i < GameConfig.worldTileSets[levelType].length; i++) {
                loadTileSet(GameConfig.worldTileSets[levelType][i]);
            }

            if (levelType != 0) {
                MainCanvas.loadPack("/res2.pak");
                this.bgImage = new Sprite(bgNames[levelType] + ".png");
                Sprite[] bgTiles = new ImageSet(levelNames[levelType]).frames;
                // Background frames come first and the common tiles follow, so tile ids in the map
                // index this combined array directly.
                this.bgLayers = new Sprite[bgTiles.length + this.commonTiles.length];
                System.arraycopy(bgTiles, 0, this.bgLayers, 0, bgTiles.length);
                System.arraycopy(this.commonTiles, 0, this.bgLayers, bgTiles.length, this.commonTiles.length);
                bgTiles = null;
            }

            this.currentWorld = levelType;
        }

        // Snow is rebuilt on every load in world 0, including a reload of the same world.
        if (this.currentWorld == 0) {
            initSnow();
        }

        MainCanvas.loadPack("/res0.pak");
        this.tileMap = null;
        // The whole map resource is read into memory before the pack is closed, so parsing below
        // never touches the pack.
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(MainCanvas.readResource(levelIndex + ".map")));
        MainCanvas.closePack();

        // Map layout: column and row counts as ints, then one byte per tile column by column, then
        // the object, spawn and checkpoint tables.
        this.mapCols = (short) dis.readInt();
        this.mapRows = (short) dis.readInt();
        this.tileMap = new byte[this.mapCols][this.mapRows];
        for (short col = 0; col < this.mapCols; col++) {
            for (short row = 0; row < this.mapRows; row++) {
                this.tileMap[col][row] = dis.readByte();
            }
        }

        // Tiles are 12 pixels square; a 200x10 map is 2400x120 pixels.
        this.mapPixelWidth = (short)(this.mapCols * 12);
        this.mapPixelHeight = (short)(this.mapRows * 12);
        this.warningX = -1;
        short bossEnemyType = -1;

        int objectCount = dis.readInt();
        this.objectTypes = new byte[objectCount];
        this.objectSubtypes = new byte[objectCount];
        this.objectData = new byte[objectCount][];

        short idx;
        for (idx = 0; idx < objectCount; idx++) {
            this.objectTypes[idx] = dis.readByte();
            this.objectSubtypes[idx] = dis.readByte();
            // The last object whose subtype is 3 or more is taken as the boss; any spawn of it
            // sets the warning position.
            if (this.objectSubtypes[idx] >= 3) {
                bossEnemyType = idx;
            }
            // One byte per object is read and ignored.
            dis.readByte();
            this.objectData[idx] = new byte[Enemy.dataSizes[this.objectSubtypes[idx]]];
            dis.readFully(this.objectData[idx]);
        }

        int spawnCount = dis.readInt();
        this.spawnTypes = new byte[spawnCount];
        this.spawnPositions = new short[spawnCount][2];
        this.spawnFlags = new byte[spawnCount];

        for (idx = 0; idx < spawnCount; idx++) {
            this.spawnTypes[idx] = dis.readByte();
            // Spawn coordinates pass through MainCanvas.scaleCoord before use.
            this.spawnPositions[idx][0] = (short) MainCanvas.scaleCoord(dis.readShort());
            this.spawnPositions[idx][1] = (short) MainCanvas.scaleCoord(dis.readShort());
            // World 0 squeezes heights into the 65-pixel view using the true map height: on a
            // 120-pixel map y 60 becomes 60 * 65 / 120 = 32.
            if (this.currentWorld == 0) {
                this.spawnPositions[idx][1] = (short)(this.spawnPositions[idx][1] * 65 / this.mapPixelHeight);
            }

            // The warning is placed 80 pixels before the boss's x; a boss at 1000 gives warningX
            // 920.
            if (this.spawnTypes[idx] == bossEnemyType) {
                this.warningX = this.spawnPositions[idx][0] - 80;
            }

            this.spawnFlags[idx] = dis.readByte();
        }

        // One extra row is reserved at index 0 for the level start, filled in after the hero
        // exists.
        int checkpointCount = dis.readInt() + 1;
        this.checkpoints = new short[checkpointCount][2];

        for (idx = 1; idx < checkpointCount; idx++) {
            // Each checkpoint record starts with a byte that is read and ignored.
            dis.readByte();
            this.checkpoints[idx][0] = (short) MainCanvas.scaleCoord(dis.readShort());
            this.checkpoints[idx][1] = (short) MainCanvas.scaleCoord(dis.readShort());
            if (this.currentWorld == 0) {
                this.checkpoints[idx][1] = (short)(this.checkpoints[idx][1] * 65 / this.mapPixelHeight);
            }
        }

        dis.close();
        // Set only after the spawn and checkpoint heights were scaled, since that scaling divides
        // by the real map height.
        if (this.currentWorld == 0) {
            this.mapPixelHeight = 65;
        }

        this.hero = new Hero((byte) 0, 0, 0);
        this.checkpoints[0][0] = 0;
        // Start point is the left edge, hero centred vertically: with height 65 and a 15-pixel
        // hero, y = (65 - 15) / 2 = 25.
        this.checkpoints[0][1] = (short)((this.mapPixelHeight - this.hero.height()) / 2);
        this.hero.setPosition(this.checkpoints[0][0], this.checkpoints[0][1]);
        // Input stays off through the intro and ready countdown; STATE_RESTART_LEVEL turns it back
        // on when play starts.
        GameConfig.inputEnabled = false;
        this.transitionFrame = 0;

        // Level 0 opens with the story crawl of string 20, wrapped to 96 pixels minus padding,
        // with the world hidden and paused.
        if (currentLevel == 0) {
            this.gameState = STATE_ENDING;
            this.menuLines = MainCanvas.wrapText(StringTable.get(20), 96 - this.menuPadding * 2, this.smallFont);
            this.transitionActive = true;
            this.showingMessage = false;
            this.transitionType = 0;
            this.menuIndex = 0;
            this.menuTextColor = -16777216;
            this.updating = false;
            this.drawing = false;
        } else {
            // Other levels show their name over a closing-then-opening transition with scrolling
            // stopped.
            this.gameState = STATE_MENU;
            this.transitionActive = true;
            this.transitionType = 1;
            this.scrollSpeed = 0;
            showMessage(worldName(currentLevel));
            this.updating = true;
            this.drawing = true;
        }
    }

    /**
     * The message stays up for messageDurationMs of game time and is hidden by updateFrame.
     */
    public void showMessage(String text) {
        this.showingMessage = true;
        this.messageText = text;
        this.messageStartMs = this.nowMs;
    }

    /**
     * Called from outside this class when the hero is lost; with no lives left it goes to game
     * over, otherwise to the respawn transition.
     */
    public void beginLevel() {
        this.transitionActive = true;
        this.transitionFrame = 0;
        this.transitionType = 0;
        this.targetEnemy = null;
        this.warningShown = false;
        if (lives <= 0) {
            this.gameState = STATE_GAME_OVER;
        } else {
            this.gameState = STATE_RESPAWN;
        }
    }

    // Advances the game by one 50 ms tick
    public void updateFrame() throws Exception {
        // While another displayable is shown the whole tick is skipped, so the game clock and
        // every timer freeze.
        if (BaseCanvas.canvas.display.getCurrent() != BaseCanvas.canvas) {
            return;
        }

        // Blink cycle: visible for 600 ms (12 ticks), hidden for 300 ms (6 ticks).
        this.nowMs += 50L;
        if (this.blinkEnabled) {
            if (this.blinking) {
                if (this.nowMs - this.blinkTimeMs >= 600L) {
                    this.blinking = false;
                    this.blinkTimeMs = this.nowMs;
                }
            } else if (this.nowMs - this.blinkTimeMs >= 300L) {
                this.blinking = true;
                this.blinkTimeMs = this.nowMs;
            }
        }

        // The warning shows for 3000 ms; since both times are multiples of 50, its animation steps
        // every 100 ms, that is every second tick.
        if (this.warningShown) {
            int elapsed = (int)(this.nowMs - this.warningStartMs);
            if (elapsed >= 3000) {
                this.warningShown = false;
            } else if (elapsed % 100 == 0) {
                this.warningImage.nextFrame();
            }
        }

        // Game over lets the closing transition finish over 18 ticks, then shows the blinking
        // prompt and waits for a key; nothing else in the tick runs.
        if (this.gameState == STATE_GAME_OVER) {
            if (this.transitionActive) {
                this.transitionFrame++;
                if (this.transitionFrame == 18) {
                    setBlinking(true);
                    this.transitionActive = false;
                }
            } else if (BaseCanvas.canvas.keyState != 0) {
                setBlinking(false);
                BaseCanvas.canvas.menuScreen.prepare(null, null, this);
                // The score is passed for high-score entry; only when submit returns false is the
                // menu shown here.
                if (!BaseCanvas.canvas.highScores.submit(score, BaseCanvas.canvas.menuScreen.returnScreen, BaseCanvas.canvas.menuScreen)) {
                    BaseCanvas.canvas.show(BaseCanvas.canvas.menuScreen);
                }
                return;
            }

            BaseCanvas.canvas.repaint();
            BaseCanvas.canvas.serviceRepaints();
            return;
        }

        // After an 18-tick closing transition, one life is spent and the level restarts from the
        // current checkpoint with fresh entity lists and a new hero.
        if (this.gameState == STATE_RESPAWN) {
            this.transitionFrame++;
            if (this.transitionFrame >= 18) {
                this.transitionFrame = 0;
                this.transitionType = 1;
                sequence = 0;
                lives--;
                this.loadProgress = 100;
                extraCounter = 0;
                // The view restarts at the checkpoint's x and the hero is placed at that same x
                // and the checkpoint's y.
                this.scrollX = this.checkpoints[this.checkpointIndex][0];
                EntityList.entities = new Vector();
                this.sprites = new Vector();
                this.removedSprites = new Vector();
                this.addedSprites = new Vector();
                this.hero = new Hero((byte) 0, 0, 0);
                this.hero.setPosition(this.scrollX, this.checkpoints[this.checkpointIndex][1]);
                // Rewinding the spawn index replays every enemy spawned since this checkpoint was
                // passed.
                this.nextObjectIndex = this.checkpointObjectIndex;
                this.gameState = STATE_RESTART_LEVEL;
                GameConfig.inputEnabled = false;
                this.updating = false;
                this.levelStartMs = this.nowMs;
                return;
            }
        } else if (this.gameState == STATE_RESTART_LEVEL) {
            // Waits for the opening transition, then blinks READY for 1200 ms before play resumes.
            if (this.transitionActive) {
                this.transitionFrame++;
                if (this.transitionFrame >= 18) {
                    this.showReady = true;
                    this.transitionActive = false;
                    this.levelStartMs = this.nowMs;
                }
            } else {
                int elapsed = (int)(this.nowMs - this.levelStartMs);
                // With 1200 ms and toggles every 400 ms, READY flips at 400 and 800 ms and play
                // starts at 1200 ms.
                if (elapsed >= 1200) {
                    this.gameState = STATE_WAIT;
                    this.levelStartMs = this.nowMs;
                    this.showingMessage = false;
                    this.updating = true;
                    GameConfig.inputEnabled = true;
                    this.scrollSpeed = 1;
                    this.hero.start();
                    return;
                } else if (elapsed % 400 == 0) {
                    this.showReady = !this.showReady;
                }
            }
        } else {
            if (this.gameState == STATE_ENDING || this.gameState == STATE_WIN) {
                // A key is accepted only during the visible phase of the prompt and once no
                // transition is running, and is cleared so it is not handled again.
                if (this.blinking && !this.transitionActive && BaseCanvas.canvas.keyState != 0) {
                    this.menuIndex = 0;
                    BaseCanvas.canvas.keyState = 0;
                    if (this.gameState == STATE_ENDING) {
                        this.transitionFrame = 0;
                        this.transitionType = 1;
                        this.transitionActive = true;
                        this.drawing = true;
                        showMessage(worldName(currentLevel));
                        this.gameState = STATE_MENU;
                        setBlinking(false);
                    } else if (this.gameState == STATE_WIN) {
                        this.gameState = STATE_GAME_OVER;
                    }
                    return;
                }

                // Crawl transitions run 19 ticks here (frame > 18); a closing one ends by starting
                // the prompt, an opening one by stopping it.
                if (this.transitionActive) {
                    this.transitionFrame++;
                    if (this.transitionFrame > 18) {
                        this.transitionActive = false;
                        this.transitionFrame = 0;
                        if (this.transitionType == 1) {
                            setBlinking(false);
                            if (this.gameState == STATE_ENDING) {
                                this.gameState = STATE_WAIT;
                                this.updating = true;
                            }
                        } else {
                            setBlinking(true);
                        }
                    }
                } else if (this.menuPauseState == 0) {
                    // The current line fades over 17 ticks: adding 0x0F0F0F seventeen times takes
                    // 0xFF000000 to 0xFFFFFFFF, which is -1, and only then does the crawl move on.
                    if (this.menuTextColor == -1) {
                        if (this.menuIndex < this.menuLines.length - 1) {
                            // When the finished line is the last on its page (index 3, 7, ... with
                            // 4 lines per page), the crawl pauses 1000 ms before turning the page.
                            if (this.menuIndex % this.menuPageSize == this.menuPageSize - 1) {
                                this.menuPauseStartMs = this.nowMs;
                                this.menuPauseState = 1;
                            } else {
                                this.menuIndex++;
                                this.menuTextColor = -16777216;
                            }
                        }
                    } else {
                        // Fade the current line from black towards white
                        this.menuTextColor += 986895;
                    }
                } else if (this.menuPauseState == 1 && this.nowMs - this.menuPauseStartMs >= 1000L) {
                    this.menuPauseState = 0;
                    this.menuIndex++;
                    this.menuTextColor = -16777216;
                }

                BaseCanvas.canvas.repaint();
                BaseCanvas.canvas.serviceRepaints();
                return;
            }

            // Title stage 0 shows the logo for 1200 ms, closes over 18 ticks, then stage 1 opens
            // onto the backdrop, starts the music and shows the prompt.
            if (this.gameState == STATE_TITLE) {
                if (this.introStage == 0) {
                    if (this.transitionActive) {
                        this.transitionFrame++;
                        if (this.transitionFrame == 18) {
                            this.introStage = 1;
                            this.transitionFrame = 0;
                            this.transitionType = 1;
                            MainCanvas.playMusic(0, 0);
                        }
                    } else if (this.nowMs - this.introTimeMs >= 1200L) {
                        this.transitionActive = true;
                        this.transitionType = 0;
                        this.introTimeMs = this.nowMs;
                    }
                } else if (this.transitionActive) {
                    this.transitionFrame++;
                    if (this.transitionFrame == 18) {
                        setBlinking(true);
                        this.transitionActive = false;
                    }
                }
            } else if (this.gameState == STATE_MENU) {
                if (this.transitionActive) {
                    this.transitionFrame++;
                    if (this.transitionFrame >= 18) {
                        this.transitionFrame = 0;
                        this.transitionActive = false;
                        this.levelStartMs = this.nowMs;
                    }
                } else if (this.nowMs - this.levelStartMs >= 1000L) {
                    this.gameState = STATE_RESTART_LEVEL;
                    this.showReady = true;
                    this.showingMessage = false;
                    this.levelStartMs = this.nowMs;
                }
            } else if (this.gameState == STATE_COMPLETED) {
                if (this.nowMs - this.levelStartMs >= 400L) {
                    if (this.scrollSpeed < 8) {
                        this.scrollSpeed++;
                    }
                    this.levelStartMs = this.nowMs;
                }

                // The exit transition begins only once the view is within 48 pixels of the map end
                // and the hero has passed the right edge of the 96-pixel view.
                if (this.scrollX >= this.mapPixelWidth - 48) {
                    if (!this.transitionActive) {
                        if (this.hero.posX >= this.scrollX + 96) {
                            this.transitionActive = true;
                            this.transitionFrame = 0;
                            this.transitionType = 0;
                            this.transitionSubstate = 0;
                        }
                    } else {
                        this.transitionFrame++;
                        if (this.transitionFrame > 18) {
                            // Finishing level 9 starts the win crawl of string 21 instead of
                            // loading another level.
                            if (currentLevel == 9) {
                                this.gameState = STATE_WIN;
                                this.menuLines = MainCanvas.wrapText(StringTable.get(21), 96 - this.menuPadding * 2, this.smallFont);
                                this.menuTextColor = -16777216;
                                this.menuPauseState = 0;
                                this.updating = false;
                                this.drawing = false;
                            } else {
                                this.transitionType = 1;
                                this.transitionFrame = 0;
                                // The next level index is saved through Progress.save before it is
                                // loaded.
                                currentLevel++;
                                Progress.save(currentLevel);
                                loadLevel(currentLevel);
                                this.gameState = STATE_MENU;
                                showMessage(worldName(currentLevel));
                                this.scrollSpeed = 0;
                                this.levelStartMs = this.nowMs;
                            }
                            return;
                        }
                    }
                }
            }
        }

        // On the title, any key opens the menu once the prompt stage is reached; in other states
        // keyState 256 or 512 opens the menu with this game to return to.
        if (this.gameState == STATE_TITLE) {
            if (this.introStage == 1 && !this.transitionActive && BaseCanvas.canvas.keyState != 0) {
                BaseCanvas.canvas.menuScreen.prepare(this, BaseCanvas.canvas, null);
                BaseCanvas.canvas.show(BaseCanvas.canvas.menuScreen);
                return;
            }
        } else if (BaseCanvas.canvas.keyState == 256 || BaseCanvas.canvas.keyState == 512) {
            BaseCanvas.canvas.menuScreen.prepare(this, BaseCanvas.canvas, this);
            BaseCanvas.canvas.show(BaseCanvas.canvas.menuScreen);
            return;
        }

        if (this.updating) {
            this.scrollX += this.scrollSpeed;
            if (this.gameState == STATE_WAIT) {
                // Spawns every pending entry whose x has come within the 96-pixel view; the loop
                // stops at the first entry still beyond it.
                while (this.nextObjectIndex < this.spawnTypes.length && this.spawnPositions[this.nextObjectIndex][0] <= this.scrollX + 96) {
                    byte spawnType = this.spawnTypes[this.nextObjectIndex];
                    Enemy.spawn(this.objectTypes[spawnType], this.objectSubtypes[spawnType], this.spawnFlags[this.nextObjectIndex], this.spawnPositions[this.nextObjectIndex][0], this.spawnPositions[this.nextObjectIndex][1], this.objectData[spawnType]);
                    this.nextObjectIndex++;
                }

                if (this.hero.state != 1) {
                    // The warning needs an exact match with the view's right edge, so it fires on
                    // the tick scrolling lands on warningX.
                    if (this.warningX != -1 && this.scrollX + 96 == this.warningX) {
                        this.warningShown = true;
                        MainCanvas.playSound(7, 2);
                        this.warningStartMs = this.nowMs;
                    }

                    // Passing the next checkpoint's x records the spawn index so a respawn from
                    // here replays only later spawns.
                    if (this.checkpointIndex < this.checkpoints.length - 1 && this.scrollX >= this.checkpoints[this.checkpointIndex + 1][0]) {
                        this.checkpointIndex++;
                        this.checkpointObjectIndex = this.nextObjectIndex;
                    }

                    // Play ends when the view's right edge reaches the map's right edge.
                    if (this.scrollX + 96 >= this.mapPixelWidth) {
                        this.gameState = STATE_COMPLETED;
                        MainCanvas.playSound(4, 1);
                    }
                }
            }
        }

        if (this.currentWorld == 0) {
            updateSnow();
        }

        // Updates run over the count taken before the loop, so entities added during updates wait
        // in addedSprites until this tick's updates are done.
        int spriteCount = this.sprites.size();
        int addedCount = 0;
        int removedCount = 0;

        int i;
        for (i = 0; i < spriteCount; i++) {
            ((Entity)this.sprites.elementAt(i)).update();
        }

        // Entities on layer -1 go to the front of the vector, so they are drawn first and appear
        // behind the rest.
        addedCount = this.addedSprites.size();
        for (i = 0; i < addedCount; i++) {
            Entity entity = (Entity) this.addedSprites.elementAt(i);
            if (entity.layer == -1) {
                this.sprites.insertElementAt(entity, 0);
            } else {
                this.sprites.addElement(entity);
            }
        }

        // Removals are applied last, so an entity removed during its own update still finishes
        // that update.
        removedCount = this.removedSprites.size();
        for (i = 0; i < removedCount; i++) {
            this.sprites.removeElement(this.removedSprites.elementAt(i));
        }

        this.removedSprites.removeAllElements();
        this.addedSprites.removeAllElements();

        if (this.hero != null) {
            // Keeps the hero's centre at y 32, clamped to the map: on a 120-pixel map a hero at y
            // 100 with height 16 gives 32 - 100 - 8 = -76, clamped to 65 - 120 = -55.
            this.scrollY = (short)(32 - this.hero.posY - this.hero.height() / 2);
            if (this.scrollY > 0) {
                this.scrollY = 0;
            } else if (this.scrollY < 65 - this.mapPixelHeight) {
                this.scrollY = (short)(65 - this.mapPixelHeight);
            }
        }

        // Message time is game time, so a paused game keeps the message up.
        if (this.showingMessage && this.nowMs - this.messageStartMs >= this.messageDurationMs) {
            this.showingMessage = false;
        }

        BaseCanvas.canvas.repaint();
        BaseCanvas.canvas.serviceRepaints();
    }

    /**
     * With a 39-pixel tile and scrollX 100, the half-speed offset is 50 % 39 = 11, so drawing
     * starts at -11 and 96 / 39 + 2 = 4 columns fill the view.
     */
    private void drawBackground(Graphics g) {
        short tileWidth = this.bgImage.width;
        short tileHeight = this.bgImage.height;

        // Two extra columns and two extra rows cover the partly visible tiles at the edges once the
        // background is offset.
        int cols = 96 / tileWidth + 2;
        int rows = 65 / tileHeight + 2;
        // Background scrolls at half speed
        int startX = -(this.scrollX / 2 % tileWidth);
        int startY = this.scrollY / 2 % tileHeight;

        for (int x = 0; x < cols; x++) {
            int y = startY;
            for (int yTile = 0; yTile < rows; yTile++) {
                this.bgImage.draw(g, startX, y);
                y += tileHeight;
            }
            startX += tileWidth;
        }
    }

    /**
     * On the title it repeats frame 0 along the bottom and frame 1 along the top; in play it draws
     * the visible part of tileMap, split into back and front layers.
     */
    private void drawTiles(Graphics g, int layer) {
        short tileWidth = this.bgLayers[0].width;
        short tileHeight = this.bgLayers[0].height;

        if (this.gameState == STATE_TITLE) {
            int cols = 96 / tileWidth + 1;
            int rows = 65 / tileHeight + 1;
            int startX = -(this.scrollX % tileWidth);
            int startY = 65 - tileHeight;

            for (int x = 0; x < cols; x++) {
                this.bgLayers[0].draw(g, startX, startY);
                this.bgLayers[1].draw(g, startX, 0);
                startX += tileWidth;
            }
        } else {
            // First visible tile: scrollX 30 with 12-pixel tiles gives column 2, and startX below
            // becomes -(30 % 12) = -6.
            short tileCol = (short)(this.scrollX / tileWidth);
            short tileRow = (short)(-this.scrollY / tileHeight);

            if (tileCol < 0) {
                tileCol = 0;
            }
            if (tileRow < 0) {
                tileRow = 0;
            }

            // One column and one row beyond the view cover tiles that are only partly visible;
            // rows are clamped to the map.
            short maxCol = (short)(tileCol + this.viewWidth / tileWidth);
            short maxRow = (short)(tileRow + this.viewHeight / tileHeight + 1);
            if (maxRow >= this.mapRows) {
                maxRow = (short)(this.mapRows - 1);
            }

            int startX;
            if (-this.scrollX < 0) {
                startX = -this.scrollX % tileWidth + this.offsetX;
            } else {
                startX = -this.scrollX + this.offsetX;
            }

            int startY;
            if (this.scrollY < 0) {
                startY = this.scrollY % tileHeight + this.offsetY;
            } else {
                startY = this.scrollY + this.offsetY;
            }

            g.setColor(bgColors[this.currentWorld]);

            // Layer 0 draws tiles up to the solid limit, layer 1 the ones in front of sprites
            for (int row = tileRow; row <= maxRow; row++) {
                int x = startX;
                for (int col = tileCol; col <= maxCol; col++, x += tileWidth) {
                    // Columns past the map's right edge repeat the last column, which covers the
                    // view as it scrolls beyond the map after the level is completed.
                    int tileColClamped = col < this.mapCols ? col : this.mapCols - 1;
                    byte tileId = this.tileMap[tileColClamped][row];

                    if (tileId != -1) {
                        if (layer == 0) {
                            // Tile id 12 is not drawn from frames but filled with the world
                            // colour, at the fixed 12-pixel tile size.
                            if (tileId == 12) {
                                g.fillRect(x, startY, 12, 12);
                            } else if (tileId <= solidTileLimits[this.currentWorld]) {
                                this.bgLayers[tileId].draw(g, x, startY);
                            }
                        } else if (layer == 1 && tileId > solidTileLimits[this.currentWorld]) {
                            this.bgLayers[tileId].draw(g, x, startY);
                        }
                    }
                }
                startY += tileHeight;
            }
        }
    }

    /**
     * Draws in fixed order: world, then title, HUD or crawl text, then transition, game-over or
     * READY image, flash, boss warning, message and prompt, so each later item covers the earlier
     * ones.
     */
    public void paintFrame(Graphics g) {
        g.setClip(0, 0, 96, 65);

        if (this.drawing) {
            int spriteCount = this.sprites.size();

            // World 0 draws snow then sprites; other worlds put sprites between the back and front
            // tile layers.
            if (this.currentWorld == 0) {
                drawSnow(g);
                for (int i = 0; i < spriteCount; i++) {
                    ((Entity)this.sprites.elementAt(i)).draw(g, -this.scrollX, this.scrollY);
                }
            } else {
                drawBackground(g);
                drawTiles(g, 0);
                for (int i = 0; i < spriteCount; i++) {
                    ((Entity)this.sprites.elementAt(i)).draw(g, -this.scrollX, this.scrollY);
                }
                drawTiles(g, 1);
            }
        }

        if (this.gameState == STATE_TITLE) {
            if (this.introStage == 0) {
                g.setColor(-1);
                g.fillRect(0, 0, BaseCanvas.canvas.screenWidth, BaseCanvas.canvas.screenHeight);
                int y = (BaseCanvas.canvas.screenHeight - this.logoImage.height) / 2;
                this.logoImage.draw(g, (BaseCanvas.canvas.screenWidth - this.logoImage.width) / 2, y);
            } else {
                this.splashImage.draw(g, (96 - this.splashImage.width) / 2, 2);
            }
        } else if (this.gameState != STATE_ENDING && this.gameState != STATE_WIN) {
            drawHud(g);
        } else if (!this.transitionActive) {
            g.setFont(this.smallFont);
            g.setColor(-16777216);
            g.fillRect(0, 0, 96, 65);
            g.setColor(-1);

            int startIndex = this.menuIndex / this.menuPageSize * this.menuPageSize;
            int lineHeight = 65 / (this.menuPageSize + 1);
            int y = this.menuTextY;

            int i;
            for (i = startIndex; i < this.menuIndex; i++) {
                g.drawString(this.menuLines[i], 48, y, 17);
                y += lineHeight;
            }

            // After the loop i equals menuIndex, so the current line is drawn in its fading colour
            // below the finished white lines.
            g.setColor(this.menuTextColor);
            g.drawString(this.menuLines[i], 48, y, 17);
        } else if (this.transitionType == 1) {
            drawHud(g);
        }

        if (this.transitionActive) {
            drawTransition(g, -16777216, this.transitionFrame, 18, this.transitionType);
        }

        if (this.gameState == STATE_GAME_OVER) {
            if (!this.transitionActive) {
                g.setColor(-16777216);
                g.fillRect(0, 0, this.viewWidth, this.viewHeight);
            }
            this.gameOverImage.draw(g, (96 - this.gameOverImage.width) / 2, (65 - this.gameOverImage.height) / 2);
        } else if (this.gameState == STATE_RESTART_LEVEL && this.showReady) {
            this.readyImage.draw(g, (96 - this.readyImage.width) / 2, (65 - this.readyImage.height) / 2);
        }

        // Set from outside and cleared here, so the white flash lasts exactly one painted frame.
        if (this.flashScreen) {
            g.setColor(-1);
            g.fillRect(0, 0, 96, 65);
            this.flashScreen = false;
        }

        if (this.warningShown) {
            this.warningImage.draw(g, (96 - this.warningImage.getWidth()) / 2, 65 - this.warningImage.getHeight() - 5);
        }

        if (this.showingMessage) {
            g.setFont(this.messageFont);
            g.setClip(0, 0, 96, 65);
            drawOutlinedText(g, this.messageText, 48, (65 - this.messageFont.getHeight()) / 2, 17);
        }

        if (this.blinking) {
            this.anyKeyImage.draw(g, (96 - this.anyKeyImage.width) / 2, 65 - this.anyKeyImage.height - 2);
        }
    }

    /**
     * A black copy one pixel down and right under the white text gives the outline.
     */
    public void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(-16777216);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(-1);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Lives are icons spaced by icon width on the second row; score is the padded text beside its
     * icon.
     */
    public void drawHud(Graphics g) {
        for (int i = 0; i < lives; i++) {
            this.lifeIcon.draw(g, 2 + this.lifeIcon.width * i, 11);
        }

        this.scoreIcon.draw(g, 2, 2);
        BaseCanvas.canvas.drawNumber(g, this.scoreText, 2 + this.scoreIcon.width + 2, 2);
        g.setColor(-1);
        g.fillRect(2, 57, 21, 6);
        if (this.loadProgress == 100) {
            g.setColor(-16744193);
        } else {
            g.setColor(-32640);
        }
        // The bar's inside is 21 * loadProgress / 100 - 2 pixels wide: 19 at 100, and 8 at 50.
        g.fillRect(3, 58, 21 * this.loadProgress / 100 - 2, 4);

        if (this.targetEnemy != null) {
            g.setColor(-1);
            g.fillRect(48, 57, 42, 6);
            g.setColor(-65536);
            // The bar is 40 pixels at full health; 3 of 12 health gives 10 pixels. healthBar holds
            // the starting health.
            g.fillRect(49, 58, 40 * this.targetEnemy.health / this.targetEnemy.healthBar, 4);
        }
    }

    /**
     * Left-pads with zeros to the given length, so 42 with 6 gives "000042"; longer numbers are
     * returned unchanged.
     */
    public String padNumber(int value, int length) {
        StringBuffer sb = new StringBuffer("" + value);
        int len = sb.length();
        if (len < length) {
            int padding = length - len;
            for (int i = 0; i < padding; i++) {
                sb.insert(0, '0');
            }
        }
        return sb.toString();
    }

    /**
     * An entity removed in the same tick it was added is just dropped from addedSprites and never
     * enters sprites.
     */
    public void removeSprite(Entity e) {
        if (!this.addedSprites.removeElement(e)) {
            this.removedSprites.addElement(e);
        }
    }

    /**
     * Takes effect at the end of the current update pass.
     */
    public void addSprite(Entity e) {
        this.addedSprites.addElement(e);
    }

    // Every 50000 points grants an extra life
    public void addScore(int points) {
        // Compares how many 50000 steps were passed before and after: 49900 + 200 = 50100 moves
        // from 0 to 1 and grants one life; crossing two steps at once still grants only one.
        int oldBonusCount = score / 50000;
        score += points;
        if (score / 50000 > oldBonusCount) {
            lives++;
            MainCanvas.playSound(6, 1);
        }
        this.scoreText = padNumber(score, 6);
    }

    /**
     * Drops references to the sprite lists and images and replaces the shared entity list with an
     * empty one.
     */
    public void releaseResources() {
        Entity.game = null;
        this.sprites = null;
        this.addedSprites = null;
        this.removedSprites = null;
        this.smallFont = null;
        this.messageFont = null;
        this.random = null;
        this.lifeIcon = null;
        this.scoreIcon = null;
        this.anyKeyImage = null;
        this.splashImage = null;
        this.logoImage = null;
        this.readyImage = null;
        this.gameOverImage = null;
        this.warningImage = null;
        this.bgImage = null;
        this.tileSets = null;
        this.bgLayers = null;
        this.commonTiles = null;
        EntityList.entities = new Vector();
    }

    // Returns -2 outside the map and -1 for tiles that are not solid
    public byte getTile(int x, int y) {
        // Converts pixels to tile cells by dividing by 12; in world 1, whose limit is 12, tile 5
        // is returned and tile 12 or higher comes back as -1.
        if (x >= 0 && y >= 0 && x < this.mapPixelWidth && y < this.mapPixelHeight) {
            byte tileId = this.tileMap[x / 12][y / 12];
            if (tileId >= solidTileLimits[this.currentWorld]) {
                tileId = -1;
            }
            return tileId;
        }
        return -2;
    }

    /**
     * Places 30 flakes at random screen positions with sizes 1..3 plus the current scrollSpeed.
     */
    public void initSnow() {
        this.snowPositions = new short[30][2];
        this.snowSizes = new byte[30];

        for (int i = 0; i < 30; i++) {
            this.snowPositions[i][0] = (short)(Math.abs(this.random.nextInt()) % 96);
            this.snowPositions[i][1] = (short)(Math.abs(this.random.nextInt()) % 65);
            this.snowSizes[i] = (byte)(Math.abs(this.random.nextInt()) % 3 + 1 + this.scrollSpeed);
        }
    }

    /**
     * Each flake moves left by its size plus twice scrollSpeed; once wholly off the left edge it
     * re-enters at x 96 with a new height and size 1..3.
     */
    public void updateSnow() {
        for (int i = 0; i < 30; i++) {
            short[] pos = this.snowPositions[i];
            pos[0] = (short)(pos[0] - (this.snowSizes[i] + this.scrollSpeed * 2));
            if (this.snowPositions[i][0] + this.snowSizes[i] < 0) {
                this.snowPositions[i][0] = 96;
                this.snowPositions[i][1] = (short)(Math.abs(this.random.nextInt()) % this.mapPixelHeight);
                this.snowSizes[i] = (byte)(Math.abs(this.random.nextInt()) % 3 + 1);
            }
        }
    }

    /**
     * Each flake is a line whose length grows with scrollSpeed, with a white head of a third of
     * that length; the flakes shift by half of scrollY.
     */
    public void drawSnow(Graphics g) {
        g.setColor(-16777216);
        g.fillRect(0, 0, 96, 65);
        int layerOffset = this.scrollY / 2;

        for (int i = 0; i < 30; i++) {
            int size = this.snowSizes[i] - 1 + this.scrollSpeed;
            g.setColor(-16744193);
            g.drawLine(this.snowPositions[i][0], this.snowPositions[i][1] + layerOffset, this.snowPositions[i][0] + size, this.snowPositions[i][1] + layerOffset);

            if (size > 0) {
                g.setColor(-1);
                g.drawLine(this.snowPositions[i][0], this.snowPositions[i][1] + layerOffset, this.snowPositions[i][0] + size / 3, this.snowPositions[i][1] + layerOffset);
            }
        }
    }

    // Draws a 4x3 grid of blocks that grow (type 0) or shrink (type 1) over the duration
    public static void drawTransition(Graphics g, int color, int frame, int duration, int type) {
        // Cells of 24x22 in 4 columns and 3 rows cover the 96x65 view; with duration 18 the size
        // reaches full after 12 frames.
        int frameWidth = 24;
        int frameHeight = 22;
        int visibleFrames = duration - 6;
        g.setColor(color);

        for (int row = 0; row < 3; row++) {
            // Each row starts 3 frames later than the one above, so rows finish at frames 12, 15
            // and 18.
            int effectiveFrame = frame - row * 3;
            if (effectiveFrame < 0) {
                effectiveFrame = 0;
            }

            int width;
            int height;
            if (effectiveFrame >= visibleFrames) {
                width = frameWidth;
                height = frameHeight;
            } else {
                // At frame 6 row 1 has effective frame 3, giving a block 24 * 3 / 12 = 6 wide and
                // 22 * 3 / 12 = 5 high; type 1 turns that into 18 by 17, centred in its cell.
                width = frameWidth * effectiveFrame / visibleFrames;
                height = frameHeight * effectiveFrame / visibleFrames;
            }

            if (type == 1) {
                width = frameWidth - width;
                height = frameHeight - height;
            }

            int xOffset = (frameWidth - width) / 2;
            int yOffset = row * frameHeight + (frameHeight - height) / 2;

            for (int col = 0; col < 4; col++) {
                g.fillRect(col * frameWidth + xOffset, yOffset, width, height);
            }
        }
    }
}
