/*
 * Spawns five particles at one point in fixed point with 10 fractional bits, each with a random
 * velocity and a size of 1 or 2. update moves them and shifts the shared colour by a constant
 * every call, and removes the object 1000 ms after creation; paint converts positions back to
 * pixels.
 */
import javax.microedition.lcdui.Graphics;

public class Sparks
extends Entity
{
    public int[][] positions;
    public short[][] velocities;
    public byte[] sizes;
    public int color;
    public long startTime;

    public Sparks(int x, int y) {
        super(0, 0);
        this.color = -8192;
        this.positions = new int[5][2];
        this.velocities = new short[5][2];
        this.sizes = new byte[5];
        int spreadX = 8192;
        int spreadY = 4096;
        int n = 0;
        while (n < 5) {
            this.positions[n][0] = x << 10;
            this.positions[n][1] = y << 10;
            // abs(rand) % 8192 - 4096, negated, gives an x velocity from -4095 to 4096 in fixed
            // point (up to 4 pixels per update). The y range is -2048 to 2047.
            this.velocities[n][0] = (short)(-(Math.abs(Entity.game.random.nextInt()) % spreadX - (spreadX >> 1)));
            this.velocities[n][1] = (short)(Math.abs(Entity.game.random.nextInt()) % spreadY - (spreadY >> 1));
            this.sizes[n] = (byte)(Math.abs(Entity.game.random.nextInt()) % 2 + 1);
            ++n;
        }
        this.startTime = Entity.game.nowMs;
    }

    public void update() {
        int n = 0;
        while (n < 5) {
            // Positions are in fixed point, so sub-pixel velocities accumulate across updates.
            this.positions[n][0] = this.positions[n][0] + this.velocities[n][0];
            this.positions[n][1] = this.positions[n][1] + this.velocities[n][1];
            ++n;
        }
        this.color += 16250880;
        if (Entity.game.nowMs - this.startTime >= 1000L) {
            Entity.game.removeSprite(this);
        }
    }

    public void paint(Graphics graphics, int dx, int dy) {
        graphics.setColor(this.color);
        int n = 0;
        while (n < 5) {
            // Shifting right by 10 converts the fixed-point positions to pixels before the view
            // offset is added.
            graphics.fillRect((this.positions[n][0] >> 10) + dx, (this.positions[n][1] >> 10) + dy, this.sizes[n], this.sizes[n]);
            ++n;
        }
    }
}
