import javax.microedition.lcdui.Graphics;

/**
 * A map object that hero shots can hurt. Subtypes: 0 flies straight, 1 flies in a wave, 2 follows
 * the hero's height, 3 and up is a boss. Flag 1 fires straight ahead, flag 2 at the hero.
 */
public class Enemy extends GameConfig {
    // Data bytes per subtype: health and speed (in 1/4 px per tick); a boss: health and two
    // speed bytes
    public static final byte[] dataSizes = {2, 2, 2, 3};

    public int health;
    public int homeX;
    public int homeY;
    public int velocityX;
    public boolean flashing = false;
    public long hitTime;
    public byte subtype;
    public byte flag;
    public long fireTime;

    public Enemy(byte kind, int x, int y) {
        super(kind, 0, 0, x, y);
        this.homeX = x;
        this.homeY = y;
        this.fireTime = game.nowMs;
    }

    // GameScreen's map spawner
    public static void spawn(byte type, byte subtype, byte flag, int x, int y, byte[] data) {
        Enemy enemy;
        if (subtype >= 3) {
            enemy = new Boss(type, x, y, data);
        } else if (type == 21) {
            new Highlight(type, x, y);
            return;
        } else {
            enemy = new Enemy(type, x, y);
            enemy.health = enemy.healthBar = data[0];
            enemy.subtype = subtype;
            enemy.flag = flag;
            enemy.velocityX = -data[1] << 8;
            enemy.moveBy(enemy.velocityX, 0);
            enemy.launch(200, -1, false);
        }
        EntityList.entities.addElement(enemy);
    }

    public void update() {
        if (this.subtype == 1) {
            moveBy(this.velocityX, MainCanvas.cos((int) (game.nowMs / 5 % 360)) * 2);
        } else if (this.subtype == 2) {
            moveBy(this.velocityX, game.hero.posY > this.posY ? 512 : -512);
        }
        if (this.flag != 0 && this.posX < game.scrollX + 96 && game.nowMs - this.fireTime >= 1500L) {
            if (this.flag == 1) {
                shoot((byte) 24, 0, 2048);
            } else {
                shoot((byte) 9, game.hero, 2048, true);
            }
            this.fireTime = game.nowMs;
        }
        if (this.sprite.collidesWith(game.hero.sprite)) {
            game.hero.hitBy(this);
        }
        if (this.posX + width() < game.scrollX) {
            deactivate();
        }
    }

    // Degrees: 0 flies left, 90 down, 270 up. Speed in 1/1024 px per tick.
    public void shoot(byte kind, int angle, int speed) {
        fire(kind, -MainCanvas.cos(angle) * speed >> 10, MainCanvas.sin(angle) * speed >> 10);
    }

    // Aims at the target's top left corner, or at its centre when centre is set
    public void shoot(byte kind, GameConfig target, int speed, boolean centre) {
        int dx = target.posX + (centre ? target.width() / 2 : 0) - this.posX - width() / 2;
        int dy = target.posY + (centre ? target.height() / 2 : 0) - this.posY - height() / 2;
        int distance = Math.max(1, (int) Math.sqrt(dx * dx + dy * dy));
        fire(kind, dx * speed / distance, dy * speed / distance);
    }

    // One shot from each of the kind's gun points, or from the centre where it has none
    public void fire(byte kind, int vx, int vy) {
        byte[][] points = entityOffsets[this.kind];
        for (int i = 0; i < Math.max(1, points.length); i++) {
            GameConfig shot = new GameConfig(kind, 0, 0, 0, 0);
            if (points.length == 0) {
                shot.setPosition(this.posX + (width() - shot.width()) / 2, this.posY + (height() - shot.height()) / 2);
            } else {
                shot.setPosition(this.posX + points[i][0], this.posY + points[i][1]);
            }
            shot.moveBy(vx, vy);
            shot.launch(100, -1, false);
        }
    }

    // A hero shot hurts it; when its health is gone it explodes and scores 100 per starting point
    public void onHit(GameConfig shot) {
        shot.deactivate();
        this.health -= damageValues[shot.kind];
        if (this.health <= 0) {
            game.addScore(this.healthBar * 100);
            effect((byte) 8);
            deactivate();
        } else {
            this.flashing = true;
            this.hitTime = game.nowMs;
        }
    }

    // A hit flash lasts 100 ms
    public void draw(Graphics g, int dx, int dy) {
        if (this.flashing && game.nowMs - this.hitTime >= 100L) {
            this.flashing = false;
            setState(0);
        }
        super.draw(g, dx, dy);
    }

    public void paint(Graphics g, int dx, int dy) {
        super.paint(g, dx, dy);
        if (this.flashing) {
            g.setColor(-1);
            g.fillRect(this.posX + dx, this.posY + dy, width(), height());
        }
    }
}
