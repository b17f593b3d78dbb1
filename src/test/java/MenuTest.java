/*
 * Drives the menu through the Play helpers on the headless MIDlet, checking the end state after
 * each step. The title opens the menu and Back returns to it. New game and Continue reset score
 * and lives. A soft key pauses play and Resume continues it. Game over leads to name entry, the
 * table and the menu. The high score table orders and stores its entries. Exit ends the MIDlet.
 * Progress and the "scores" store are rewritten before they are read, so earlier runs don't change
 * results.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    /**
     * Copies the visible item texts so a whole menu can be compared with assertArrayEquals.
     */
    private static String[] items(List menu) {
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = menu.getString(i);
        }
        return items;
    }

    @Test
    public void aKeyOnTheTitleOpensTheMenuAndBackReturnsToTheTitle() throws Exception {
        MainCanvas canvas = Play.start();
        // With saved level 0 the menu offers no Continue. The second half saves level 2 and
        // expects Continue as the second item.
        Progress.save((byte) 0);
        GameScreen title = Play.game();
        MenuScreen menu = Play.openMenu();
        assertArrayEquals(new String[] {"New game", "High scores", "Exit"}, items(menu));
        // Back returns to the canvas with the same title screen object, not a newly built one.
        menu.commandAction(menu.back, menu);
        assertTrue(Play.shown(canvas));
        assertSame(title, canvas.screen);

        Progress.save((byte) 2);
        // The earlier menu reference is checked again, so reopening refills the same list object
        // rather than replacing it.
        Play.openMenu();
        assertArrayEquals(new String[] {"New game", "Continue", "High scores", "Exit"}, items(menu));
    }

    @Test
    public void newGameReleasesTheTitleAndStartsLevel0Afresh() throws Exception {
        Play.menu();
        GameScreen title = Play.game();
        // Nonzero values are set first so the checks below show that New game resets score to 0,
        // lives to 2 and level to 0.
        GameScreen.score = 500;
        GameScreen.lives = 0;
        GameScreen.currentLevel = 6;
        Play.choose(MenuScreen.NEW_GAME);
        // The old title screen drops its sprite list, and a new GameScreen becomes both the canvas
        // screen and Entity.game.
        assertNull(title.sprites);
        GameScreen game = Play.game();
        assertNotSame(title, game);
        assertSame(game, Entity.game);
        assertEquals(0, GameScreen.currentLevel);
        assertEquals(0, GameScreen.score);
        assertEquals(2, GameScreen.lives);
        assertEquals(8, game.gameState);
    }

    @Test
    public void continueStartsAtTheSavedLevelWithFreshLivesAndScore() throws Exception {
        Play.start();
        Progress.save((byte) 7);
        Play.openMenu();
        GameScreen.score = 500;
        GameScreen.lives = 0;
        Play.choose(MenuScreen.CONTINUE);
        assertEquals(7, GameScreen.currentLevel);
        assertEquals(3, Play.game().currentWorld);
        assertEquals(0, GameScreen.score);
        assertEquals(2, GameScreen.lives);
    }

    @Test
    public void aSoftKeyPausesThePlayAndResumeGoesOnWhereItStood() throws Exception {
        GameScreen game = Play.startLevel(1);
        MainCanvas canvas = BaseCanvas.canvas;
        Play.tick(5);
        // A negative key code is passed on unchanged, and the game opens the pause menu on it.
        canvas.keyPressed(-7);
        Play.tick(1);
        assertTrue(Play.shown(canvas.menuScreen));
        // The held-key state is cleared on pausing, so no key is still held when play resumes.
        assertEquals(0, canvas.keyState);
        assertEquals(MenuScreen.RESUME, canvas.menuScreen.getString(0));
        long now = game.nowMs;
        int scroll = game.scrollX;
        // Ten ticks while the menu shows leave nowMs unchanged, so the game clock stands still
        // during the pause.
        Play.tick(10);
        assertEquals(now, game.nowMs);

        Play.choose(MenuScreen.RESUME);
        assertSame(game, Play.game());
        Play.tick(3);
        // Three ticks after Resume add 150 ms to the clock, 50 ms a tick, and move the view 3
        // pixels, 1 a tick.
        assertEquals(now + 150, game.nowMs);
        assertEquals(scroll + 3, game.scrollX);
        assertSame(canvas, canvas.display.getCurrent());
    }

    @Test
    public void gameOverAsksANameForAHighScoreThenShowsTheTableThenTheMenu() throws Exception {
        final GameScreen game = Play.startLevel(1);
        MainCanvas canvas = BaseCanvas.canvas;
        HighScores table = canvas.highScores;
        // One zero byte in the "scores" store and a count of 0 leave the table empty, so any score
        // gets in.
        Progress.write("scores", new byte[] {0});
        table.count = 0;
        game.addScore(1234);
        GameScreen.lives = 0;
        // With no lives left, the hero hit by itself dies, and play ends in state 1 with the
        // prompt blinking.
        game.hero.hitBy(game.hero);
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return game.gameState == 1 && game.blinking;
            }
        }, 100));
        Play.hold(Canvas.FIRE, 1);
        assertTrue(Play.shown(table.nameBox));

        // An empty name is refused and the name box stays on screen. "ACE" is then accepted and
        // the table appears.
        table.nameBox.setString("");
        table.commandAction(table.ok, table.nameBox);
        assertSame(table.nameBox, canvas.display.getCurrent());
        table.nameBox.setString("ACE");
        table.commandAction(table.ok, table.nameBox);
        assertTrue(Play.shown(table));
        assertEquals(1, table.size());
        // A new HighScores reads the store again, so the entry was written, not only held in
        // memory.
        assertEquals(1, new HighScores().count);

        table.commandAction(table.ok, table);
        assertTrue(Play.shown(canvas.menuScreen));
        // After game over the menu no longer starts with Resume.
        assertFalse(items(canvas.menuScreen)[0].equals(MenuScreen.RESUME));
    }

    @Test
    public void aScoreEntersAFullTableInOrderOnlyWhenItBeatsTheLowest() throws Exception {
        Play.start();
        Progress.write("scores", new byte[] {0});
        HighScores table = new HighScores();
        // The scores go in out of order, so the sorted result shows that insert keeps them highest
        // first.
        int[] scores = {300, 500, 100, 400, 200};
        for (int i = 0; i < scores.length; i++) {
            table.insert("P" + scores[i], scores[i]);
        }
        assertArrayEquals(new int[] {500, 400, 300, 200, 100}, table.scores);
        // Five entries fill the table. 100 ties the lowest and 0 is below it, so both fail. 300
        // beats 100 and passes.
        assertFalse(table.submit(100, null, table));
        assertFalse(table.submit(0, null, table));
        assertTrue(table.submit(300, null, table));
        table.insert("NEW", 300);
        // The tied 300 goes below the existing 300, at index 3, and the lowest entry, 100, drops
        // out.
        assertArrayEquals(new int[] {500, 400, 300, 300, 200}, table.scores);
        assertEquals("NEW", table.names[3]);

        // A fresh table loaded from the store matches in scores and names, so insert also saves.
        HighScores stored = new HighScores();
        assertArrayEquals(table.scores, stored.scores);
        assertArrayEquals(table.names, stored.names);
    }

    @Test
    public void theHighScoresItemShowsTheTableAndExitEndsTheMidlet() throws Exception {
        MenuScreen menu = Play.menu();
        Play.choose(MenuScreen.HIGH_SCORES);
        HighScores table = BaseCanvas.canvas.highScores;
        assertTrue(Play.shown(table));
        assertEquals(table.count, table.size());
        table.commandAction(table.ok, table);
        assertTrue(Play.shown(menu));

        Play.choose(MenuScreen.EXIT);
        // After Exit the emulator's current MIDlet is another one, so the next Play.start launches
        // the game anew.
        assertNotSame(Play.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
