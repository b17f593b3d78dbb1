import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. MainCanvas paints the current one, and the MIDlet's loop advances it.
 */
public abstract class BaseCanvas {
    public static MainCanvas canvas;

    // Advances the screen by one 50 ms tick
    public abstract void updateFrame() throws Exception;

    public abstract void paintFrame(Graphics g);
}
