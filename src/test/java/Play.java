import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet in the headless emulator, then pauses it, which stops its loop, so
 * that tests advance the current screen tick by tick and press keys on the real canvas.
 */
public class Play {
    public static GameMidlet midlet;

    // A fresh start of the MIDlet, on its title screen; the emulator starts it anew once it exited
    public static MainCanvas start() throws Exception {
        BaseCanvas.canvas = null;
        if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
            Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
            midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        } else {
            midlet.startApp();
        }
        Thread loop = midlet.loop;
        midlet.pauseApp();
        loop.join();
        shown(BaseCanvas.canvas);
        return BaseCanvas.canvas;
    }

    public static GameScreen game() {
        return (GameScreen) BaseCanvas.canvas.screen;
    }

    public static void tick(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            BaseCanvas.canvas.screen.updateFrame();
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    // Ticks until the condition holds, at most limit ticks
    public static boolean tickUntil(Condition condition, int limit) throws Exception {
        for (int i = 0; i < limit && !condition.holds(); i++) {
            BaseCanvas.canvas.screen.updateFrame();
        }
        return condition.holds();
    }

    // Holds the key with this game action (or key code, when negative) for the ticks
    public static void hold(int key, int ticks) throws Exception {
        MainCanvas canvas = BaseCanvas.canvas;
        int code = key < 0 ? key : canvas.getKeyCode(key);
        canvas.keyPressed(code);
        tick(ticks);
        canvas.keyReleased(code);
    }

    // The host shows a new displayable a moment after it is set.
    public static boolean shown(Displayable d) throws InterruptedException {
        for (int i = 0; i < 100 && BaseCanvas.canvas.display.getCurrent() != d; i++) {
            Thread.sleep(20);
        }
        return BaseCanvas.canvas.display.getCurrent() == d;
    }

    // Picks a menu item the way the host does when the player selects it
    public static void choose(String item) throws InterruptedException {
        MenuScreen menu = BaseCanvas.canvas.menuScreen;
        shown(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(item)) {
                menu.setSelectedIndex(i, true);
                menu.commandAction(MenuScreen.SELECT_COMMAND, menu);
                if (!item.equals(MenuScreen.HIGH_SCORES) && !item.equals(MenuScreen.EXIT)) {
                    shown(BaseCanvas.canvas);
                }
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    // Starts the MIDlet and opens the menu from the title with a key
    public static MenuScreen menu() throws Exception {
        start();
        return openMenu();
    }

    public static MenuScreen openMenu() throws Exception {
        final GameScreen title = game();
        tickUntil(new Condition() {
            public boolean holds() {
                return title.blinking;
            }
        }, 200);
        hold(Canvas.FIRE, 1);
        shown(BaseCanvas.canvas.menuScreen);
        return BaseCanvas.canvas.menuScreen;
    }

    // Starts a game at the level from the menu (New game, or Continue from the level saved) and
    // plays up to the moment input is on
    public static GameScreen startLevel(int level) throws Exception {
        start();
        Progress.save((byte) level);
        openMenu();
        choose(level == 0 ? MenuScreen.NEW_GAME : MenuScreen.CONTINUE);
        final GameScreen game = game();
        if (level == 0) {
            tickUntil(new Condition() {
                public boolean holds() {
                    return game.blinking && !game.transitionActive;
                }
            }, 200);
            hold(Canvas.FIRE, 1);
        }
        tickUntil(new Condition() {
            public boolean holds() {
                return GameConfig.inputEnabled;
            }
        }, 200);
        return game;
    }

    // The colour (0xRRGGBB) the canvas paints at a point of the 96x65 view
    public static int pixel(int x, int y) {
        MainCanvas canvas = BaseCanvas.canvas;
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x + (canvas.getWidth() - 96) / 2, y + (canvas.getHeight() - 65) / 2, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public static int count(byte kind) {
        int n = 0;
        GameScreen game = game();
        for (int i = 0; i < game.sprites.size(); i++) {
            Object e = game.sprites.elementAt(i);
            if (e instanceof GameConfig && ((GameConfig) e).kind == kind) {
                n++;
            }
        }
        return n;
    }

    // The object of the kind added last
    public static GameConfig last(byte kind) {
        GameScreen game = game();
        for (int i = game.sprites.size() - 1; i >= 0; i--) {
            Object e = game.sprites.elementAt(i);
            if (e instanceof GameConfig && ((GameConfig) e).kind == kind) {
                return (GameConfig) e;
            }
        }
        return null;
    }
}
