/*
 * Loads one image by reading its bytes through MainCanvas.readResource and decoding them, keeps
 * its width and height, and draws it with its top-left corner at the given point.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One PNG image of the current pack
public class Sprite {
    public Image image;
    public short width;
    public short height;

    public Sprite(String file) throws IOException {
        byte[] data = MainCanvas.readResource(file);
        this.image = Image.createImage(data, 0, data.length);
        // The sizes are cast to short, so they stay exact only for images up to 32767 pixels a
        // side.
        this.width = (short) this.image.getWidth();
        this.height = (short) this.image.getHeight();
    }

    public void draw(Graphics g, int x, int y) {
        g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
