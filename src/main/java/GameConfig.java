import javax.microedition.lcdui.Graphics;

/**
 * A moving, animated object of one of the 36 kinds: shots and effects, and the base of enemies,
 * the hero and the pickup. Positions are map pixels; velocities are 1/1024 px per tick.
 */
public class GameConfig extends Entity {
    // Hit type 1 hurts the hero, hit type 2 is a hero shot and hurts enemies
    public static final byte[] hitTypes = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 2, 0, 2,
        0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    public static final byte[] damageValues = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 2,
        0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    public static final String[] tileSetNames = {
        "hero", "e1", "e2", "e3", "e4", "e5", "e6", "e7", "explosion", "shot9", "shot10", "hit", "pickupfx", "shot13", "e14", "shot15",
        "e16", null, null, null, "segment", "pickup", null, null, "shot24", null, null, null, null, "head", "boss30", "cannon",
        "boss32", "turret", "boss34", "hand"
    };
    // Image sets every level needs; the next table lists each world's own
    public static final byte[] preloadTileSets = {0, 8, 9, 10, 11, 12, 13, 15, 21, 24};
    public static final byte[][] worldTileSets = {{1, 2}, {3, 4, 20, 29, 30, 31}, {5, 6, 32, 33}, {7, 14, 16, 34, 35}};
    // Where each kind's shots start, from GameScreen
    public static byte[][][] entityOffsets;
    public static boolean inputEnabled = false;

    public byte kind;
    public int posX;
    public int posY;
    // Position in 1/1024 px, stepped by the velocity
    public int fineX;
    public int fineY;
    public int dirX;
    public int dirY;
    public ImageSet sprite;
    public int state = 0;
    public byte[] frames;
    public int frameIndex = 0;
    public int frameMs = -1;
    public int loops;
    public boolean removeAtEnd;
    public long frameTime;

    public GameConfig(byte kind, int layer, int healthBar, int x, int y) {
        super(layer, healthBar);
        this.kind = kind;
        this.sprite = new ImageSet(game.getTileSet(kind).frames);
        setPosition(x, y);
    }

    public int width() {
        return this.sprite.getWidth();
    }

    public int height() {
        return this.sprite.getHeight();
    }

    public void setPosition(int x, int y) {
        this.posX = this.sprite.x = x;
        this.posY = this.sprite.y = y;
        this.fineX = x << 10;
        this.fineY = y << 10;
    }

    public void moveBy(int dx, int dy) {
        this.dirX = dx;
        this.dirY = dy;
    }

    // Runs the animation, a frame every frameMs, loops times (-1 endlessly); frameMs -1 stops it.
    public void launch(int frameMs, int loops, boolean removeAtEnd) {
        this.frameMs = frameMs;
        this.loops = loops;
        this.removeAtEnd = removeAtEnd;
        this.frameIndex = 0;
        this.frameTime = game.nowMs;
    }

    // The animation runs through these frames instead of all of the set's
    public void setFrames(byte[] frames) {
        this.frames = frames;
        this.frameIndex = 0;
        this.sprite.animFrame = frames[0];
    }

    public void setState(int state) {
        this.state = state;
    }

    public void deactivate() {
        game.removeSprite(this);
        EntityList.entities.removeElement(this);
    }

    // Shows a one-shot effect of this kind centred on this object
    public void effect(byte kind) {
        GameConfig effect = new GameConfig(kind, 0, 0, 0, 0);
        effect.setPosition(this.posX + (width() - effect.width()) / 2, this.posY + (height() - effect.height()) / 2);
        effect.launch(100, 1, true);
    }

    /**
     * Shots hurt what they hit: hit type 1 the hero, hit type 2 the first enemy it touches.
     * Anything that leaves the view is removed.
     */
    public void update() {
        if (hitTypes[this.kind] == 1) {
            if (this.sprite.collidesWith(game.hero.sprite)) {
                game.hero.hitBy(this);
                deactivate();
            }
        } else if (hitTypes[this.kind] == 2) {
            for (int i = 0; i < EntityList.entities.size(); i++) {
                Enemy enemy = (Enemy) EntityList.entities.elementAt(i);
                if (this.sprite.collidesWith(enemy.sprite)) {
                    enemy.onHit(this);
                    break;
                }
            }
        }
        if (this.posX + width() < game.scrollX || this.posX > game.scrollX + 96
                || this.posY + height() < 0 || this.posY > game.mapPixelHeight) {
            deactivate();
        }
    }

    // The per-tick step runs here, as every object is drawn once a tick, before it is painted.
    public void draw(Graphics g, int dx, int dy) {
        if (this.dirX != 0 || this.dirY != 0) {
            this.fineX += this.dirX;
            this.fineY += this.dirY;
            this.posX = this.sprite.x = this.fineX >> 10;
            this.posY = this.sprite.y = this.fineY >> 10;
        }
        if (this.frameMs > 0 && game.nowMs - this.frameTime >= this.frameMs) {
            this.frameTime = game.nowMs;
            int count = this.frames != null ? this.frames.length : this.sprite.frames.length;
            if (++this.frameIndex >= count) {
                this.frameIndex = 0;
                if (this.loops > 0 && --this.loops == 0) {
                    this.frameMs = -1;
                    if (this.removeAtEnd) {
                        deactivate();
                        return;
                    }
                }
            }
            this.sprite.animFrame = this.frames != null ? this.frames[this.frameIndex] : (short) this.frameIndex;
        }
        super.draw(g, dx, dy);
    }

    public void paint(Graphics g, int dx, int dy) {
        this.sprite.draw(g, this.posX + dx, this.posY + dy);
    }
}
