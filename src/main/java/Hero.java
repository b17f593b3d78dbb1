import javax.microedition.lcdui.Graphics;

/**
 * The player's ship. It keeps its place in the view as the view scrolls, moves by the arrow keys
 * while input is on and fires while the fire key is held.
 */
public class Hero extends GameConfig {
    public static int weaponId = 0;
    // Shot kinds per weapon (GameScreen.sequence) and their vertical spread per level
    public static final byte[] weaponKinds = {10, 13, 15};
    public static final int[] weaponSpread = {0, 1024, 0};

    public long lastActionTime = 0L;
    // Position within the view, which the scroll carries along
    public int viewX;

    public Hero(byte kind, int x, int y) {
        super(kind, 0, 0, x, y);
    }

    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        this.viewX = x - game.scrollX;
    }

    public void start() {
        this.state = 0;
        launch(100, -1, false);
    }

    public void setWeapon(int id) {
        weaponId = id;
    }

    public void hitBy(GameConfig source) {
        if (this.state == 1) {
            return;
        }
        this.state = 1;
        inputEnabled = false;
        effect((byte) 8);
        this.lastActionTime = game.nowMs;
    }

    public void update() {
        if (this.state == 1) {
            // Dying: the explosion runs, then the screen restarts the level or ends the game.
            if (game.nowMs - this.lastActionTime >= 1000L) {
                deactivate();
                game.beginLevel();
            }
            return;
        }
        if (game.gameState == 5) {
            // The level is complete: fly off past the view's right edge.
            setPosition(game.scrollX + this.viewX + 4, this.posY);
            return;
        }
        if (weaponId != GameScreen.sequence) {
            setWeapon(GameScreen.sequence);
        }
        int keys = BaseCanvas.canvas.keyState;
        int x = game.scrollX + this.viewX;
        int y = this.posY;
        if (inputEnabled) {
            if ((keys & MainCanvas.KEY_LEFT) != 0) {
                x -= 2;
            } else if ((keys & MainCanvas.KEY_RIGHT) != 0) {
                x += 2;
            }
            if ((keys & MainCanvas.KEY_UP) != 0) {
                y -= 2;
            } else if ((keys & MainCanvas.KEY_DOWN) != 0) {
                y += 2;
            }
            if ((keys & MainCanvas.KEY_FIRE) != 0 && game.nowMs - this.lastActionTime >= 200L) {
                fire();
                this.lastActionTime = game.nowMs;
            }
        }
        x = Math.max(game.scrollX, Math.min(x, game.scrollX + 96 - width()));
        y = Math.max(0, Math.min(y, game.mapPixelHeight - height()));
        if (solidAt(x, y)) {
            y = this.posY;
        }
        setPosition(x, y);
    }

    public boolean solidAt(int x, int y) {
        int right = x + width() - 1;
        int bottom = y + height() - 1;
        return game.getTile(x, y) >= 0 || game.getTile(right, y) >= 0 || game.getTile(x, bottom) >= 0 || game.getTile(right, bottom) >= 0;
    }

    // One shot a weapon level (GameScreen.extraCounter), fanned or stacked around the centre
    public void fire() {
        int count = GameScreen.extraCounter + 1;
        for (int i = 0; i < count; i++) {
            int spread = i * 2 - (count - 1);
            GameConfig shot = new GameConfig(weaponKinds[weaponId], 0, 0, 0, 0);
            shot.setPosition(this.posX + width(), this.posY + (height() - shot.height()) / 2 + spread * 3);
            shot.moveBy(6144, spread * weaponSpread[weaponId]);
        }
    }

    public void paint(Graphics g, int dx, int dy) {
        if (this.state != 1) {
            super.paint(g, dx, dy);
        }
    }
}
