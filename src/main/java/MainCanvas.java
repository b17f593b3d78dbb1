import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The one Canvas of the game. It paints the current screen centred in the 96x65 view, keeps the
 * pressed keys as a bit set and gives the screens the host's resources, sound and effects.
 */
public class MainCanvas extends Canvas {
    // keyState bits; any other key sets KEY_OTHER
    public static final int KEY_UP = 1;
    public static final int KEY_DOWN = 2;
    public static final int KEY_LEFT = 4;
    public static final int KEY_RIGHT = 8;
    public static final int KEY_FIRE = 16;
    public static final int KEY_OTHER = 128;
    public static final int KEY_SOFT1 = 256;
    public static final int KEY_SOFT2 = 512;

    public static String pack;
    public static Player music;

    public Display display;
    public BaseCanvas screen;
    public int keyState = 0;
    public MenuScreen menuScreen;
    public HighScores highScores;
    public int screenWidth = 96;
    public int screenHeight = 65;
    public Font numberFont = Font.getFont(0, Font.STYLE_BOLD, 8);

    public MainCanvas(GameMidlet midlet) {
        setFullScreenMode(true);
        this.display = Display.getDisplay(midlet);
        this.menuScreen = new MenuScreen(midlet);
        this.highScores = new HighScores();
    }

    public void show(Displayable d) {
        this.display.setCurrent(d);
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        int x = (getWidth() - this.screenWidth) / 2;
        int y = (getHeight() - this.screenHeight) / 2;
        g.translate(x, y);
        this.screen.paintFrame(g);
        g.translate(-x, -y);
    }

    public int keyBit(int keyCode) {
        if (keyCode == -6) {
            return KEY_SOFT1;
        }
        if (keyCode == -7) {
            return KEY_SOFT2;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return KEY_UP;
            case DOWN:
                return KEY_DOWN;
            case LEFT:
                return KEY_LEFT;
            case RIGHT:
                return KEY_RIGHT;
            case FIRE:
                return KEY_FIRE;
        }
        return KEY_OTHER;
    }

    protected void keyPressed(int keyCode) {
        this.keyState |= keyBit(keyCode);
    }

    protected void keyReleased(int keyCode) {
        this.keyState &= ~keyBit(keyCode);
    }

    // A key held while another screen was shown does not count when the canvas returns.
    protected void showNotify() {
        this.keyState = 0;
    }

    protected void hideNotify() {
        this.keyState = 0;
    }

    public void drawNumber(Graphics g, String text, int x, int y) {
        g.setFont(this.numberFont);
        g.setColor(-1);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // The game is laid out for the 96x65 view, so sizes and map coordinates keep their values.
    public static int scale(int value) {
        return value;
    }

    public static int scaleCoord(short value) {
        return value;
    }

    // Degrees in, 1024 = 1.0 out
    public static int sin(int degrees) {
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 1024 + 0.5);
    }

    public static int cos(int degrees) {
        return sin(degrees + 90);
    }

    /**
     * Breaks text into lines no wider than width at spaces and at '\n'. A word wider than width
     * stands alone on its line.
     */
    public static String[] wrapText(String text, int width, Font font) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            String word = text.substring(start, end);
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            if (end == text.length() || text.charAt(end) == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // A pack is a folder of the jar's resources; its entries are read until another is loaded.
    public static void loadPack(String name) {
        pack = name + "/";
    }

    public static byte[] readResource(String name) throws IOException {
        return read(pack + name);
    }

    public static void closePack() {
        pack = null;
    }

    public static byte[] read(String path) throws IOException {
        InputStream in = MainCanvas.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing resource " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static void playSound(int id) {
        playSound(id, 1);
    }

    // Plays /sndN.wav count times
    public static void playSound(int id, int count) {
        play("/snd" + id + ".wav", count);
    }

    // Plays /musicN.wav count times, 0 for endlessly, in place of the music before it
    public static void playMusic(int id, int count) {
        if (music != null) {
            music.close();
        }
        music = play("/music" + id + ".wav", count == 0 ? -1 : count);
    }

    public static Player play(String file, int count) {
        try {
            Player player = Manager.createPlayer(MainCanvas.class.getResourceAsStream(file), "audio/x-wav");
            player.setLoopCount(count);
            player.start();
            return player;
        } catch (Exception e) {
            System.out.println(file + ": " + e);
            return null;
        }
    }

    // Vibrates for ms milliseconds
    public static void setEffect(int ms) {
        BaseCanvas.canvas.display.vibrate(ms);
    }

    // Vibrates (type 0) or flashes the backlight (type 1) for tenths of a second
    public static void setEffect(int tenths, int type) {
        if (type == 0) {
            BaseCanvas.canvas.display.vibrate(tenths * 100);
        } else {
            BaseCanvas.canvas.display.flashBacklight(tenths * 100);
        }
    }
}
