/*
 * Builds the menu's entries from the game state and acts on the chosen one. prepare must run
 * before the list is shown: it stores the screens that Resume restores and rebuilds the entries
 * from scratch. commandAction matches the selected entry's text against the string constants, so
 * they must equal the appended labels. New game and Continue both go through start, which swaps a
 * fresh GameScreen onto the canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The menu of the title, the pause keys and game over. Back returns to returnScreen, where there
 * is one.
 */
public class MenuScreen extends List implements CommandListener {
    public static final String RESUME = "Resume";
    public static final String NEW_GAME = "New game";
    public static final String CONTINUE = "Continue";
    public static final String HIGH_SCORES = "High scores";
    public static final String EXIT = "Exit";

    public GameMidlet midlet;
    public BaseCanvas screen;
    public Displayable returnScreen;
    public GameScreen game;
    public Command back = new Command("Back", Command.BACK, 1);

    public MenuScreen(GameMidlet midlet) {
        super("Menu", List.IMPLICIT);
        this.midlet = midlet;
        setCommandListener(this);
    }

    /**
     * screen is the screen that Back and Resume return to on returnScreen; game is the game that
     * Resume goes back to.
     */
    public void prepare(BaseCanvas screen, Displayable returnScreen, GameScreen game) {
        this.screen = screen;
        this.returnScreen = returnScreen;
        this.game = game;
        deleteAll();
        // Resume needs both a game to return to and a screen to show.
        if (game != null && returnScreen != null) {
            append(RESUME, null);
        }
        append(NEW_GAME, null);
        // A saved level above 0 is what makes Continue worth offering.
        if (Progress.load() > 0) {
            append(CONTINUE, null);
        }
        append(HIGH_SCORES, null);
        append(EXIT, null);
        // Removing first keeps Back from being added twice over repeated prepare calls, and drops
        // it when there is no return screen.
        removeCommand(this.back);
        if (returnScreen != null) {
            addCommand(this.back);
        }
    }

    public void commandAction(Command c, Displayable d) {
        // Back acts as Resume, and Back exists only when returnScreen is set.
        String item = c == this.back ? RESUME : getString(getSelectedIndex());
        try {
            if (item.equals(RESUME)) {
                BaseCanvas.canvas.screen = this.screen;
                BaseCanvas.canvas.show(this.returnScreen);
            } else if (item.equals(NEW_GAME)) {
                GameScreen.resetProgress();
                start();
            } else if (item.equals(CONTINUE)) {
                GameScreen.resetProgress();
                // The saved level replaces the start level only after the reset.
                GameScreen.currentLevel = Progress.load();
                start();
            } else if (item.equals(HIGH_SCORES)) {
                BaseCanvas.canvas.highScores.showTable(this);
            } else if (item.equals(EXIT)) {
                this.midlet.destroyApp(true);
                this.midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Releases the old screen and starts a game at GameScreen.currentLevel
    public void start() throws Exception {
        ((GameScreen) BaseCanvas.canvas.screen).releaseResources();
        // The cast above needs the current screen to be a GameScreen; any exception here is caught
        // in commandAction.
        BaseCanvas.canvas.screen = new GameScreen((byte) 0);
        BaseCanvas.canvas.show(BaseCanvas.canvas);
    }
}
