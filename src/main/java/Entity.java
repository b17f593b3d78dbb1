import javax.microedition.lcdui.Graphics;

/**
 * Anything the game screen updates and draws each tick. It adds itself to the screen's list.
 */
public class Entity {
    public static GameScreen game;

    // Layer -1 is drawn behind the rest
    public byte layer;
    public int healthBar;

    public Entity(int layer, int healthBar) {
        this.layer = (byte) layer;
        this.healthBar = healthBar;
        game.addSprite(this);
    }

    public void update() {
    }

    public void draw(Graphics g, int dx, int dy) {
        paint(g, dx, dy);
    }

    public void paint(Graphics g, int dx, int dy) {
    }
}
