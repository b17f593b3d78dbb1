import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The frames of one animation, read from the current pack as name/0.png, name/1.png and so on.
 * A GameConfig holds its own ImageSet over the shared frames, with its own frame and position.
 */
public class ImageSet {
    public Sprite[] frames;
    public short animFrame = 0;
    public int x;
    public int y;

    public ImageSet(String name) throws IOException {
        Vector list = new Vector();
        while (true) {
            try {
                list.addElement(new Sprite(name + "/" + list.size() + ".png"));
            } catch (IOException e) {
                // The first missing frame ends the set; a set with no frame at all is missing.
                if (list.isEmpty()) {
                    throw e;
                }
                break;
            }
        }
        this.frames = new Sprite[list.size()];
        list.copyInto(this.frames);
    }

    public ImageSet(Sprite[] frames) {
        this.frames = frames;
    }

    public void nextFrame() {
        this.animFrame = (short) ((this.animFrame + 1) % this.frames.length);
    }

    public void draw(Graphics g, int x, int y) {
        this.frames[this.animFrame].draw(g, x, y);
    }

    public int getWidth() {
        return this.frames[this.animFrame].width;
    }

    public int getHeight() {
        return this.frames[this.animFrame].height;
    }

    public short cellSize() {
        return this.frames[0].height;
    }

    public boolean collidesWith(ImageSet other) {
        return this.x < other.x + other.getWidth() && other.x < this.x + getWidth()
            && this.y < other.y + other.getHeight() && other.y < this.y + getHeight();
    }
}
