/*
 * Checks the start of the game: the title's logo, splash and prompt, then the menu; text wrapping;
 * the fixed-point sine and cosine; and loading images from a resource pack, with the errors raised
 * for missing files.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleShowsLogoThenSplashAndPromptAndAKeyOpensTheMenu() throws Exception {
        MainCanvas canvas = Play.start();
        final GameScreen title = Play.game();
        // Title state 3 first paints a white corner and a blue centre.
        assertEquals(3, title.gameState);
        assertEquals(0xffffff, Play.pixel(1, 1));
        assertEquals(0x0040a0, Play.pixel(48, 32));

        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return title.transitionActive;
            }
        }, 40));
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return title.introStage == 1 && title.blinking;
            }
        }, 60));
        // At intro stage 1 with the prompt blinking, the top shows gold and the bottom white.
        assertEquals(0xc8a000, Play.pixel(48, 10));
        assertEquals(0xffffff, Play.pixel(48, 60));

        Play.hold(Canvas.FIRE, 1);
        assertTrue(Play.shown(canvas.menuScreen));
    }

    @Test
    public void wrapTextBreaksAtWidthAndNewlines() throws Exception {
        Play.start();
        Font font = Font.getDefaultFont();
        // The width fits "aaa bbb" exactly, so a third word wraps. A newline forces a break, and a
        // word wider than the width gets a line of its own, unbroken.
        int width = font.stringWidth("aaa bbb");
        assertArrayEquals(new String[] {"aaa bbb", "ccc"}, MainCanvas.wrapText("aaa bbb ccc", width, font));
        assertArrayEquals(new String[] {"aaa", "bbb ccc"}, MainCanvas.wrapText("aaa\nbbb ccc", width, font));
        assertArrayEquals(new String[] {"a", "bbbbbbbbbbbbbbbb", "c"}, MainCanvas.wrapText("a bbbbbbbbbbbbbbbb c", width, font));
    }

    @Test
    public void sinAndCosAtTheQuarterTurns() {
        // Angles are in degrees and results are scaled by 1024. At 360 degrees sin is 0 and cos is
        // 1024, and -90 degrees gives -1024, so angles outside 0 to 359 are handled.
        int[] sines = {0, 1024, 0, -1024, 0};
        for (int i = 0; i < 5; i++) {
            assertEquals(sines[i], MainCanvas.sin(i * 90));
            assertEquals(sines[(i + 1) % 4], MainCanvas.cos(i * 90));
        }
        assertEquals(-1024, MainCanvas.sin(-90));
    }

    @Test
    public void aMissingResourceOrImageSetFails() throws Exception {
        Play.start();
        MainCanvas.loadPack("/res1.pak");
        assertEquals(2, new ImageSet("hero").frames.length);
        try {
            MainCanvas.readResource("none.png");
            fail();
        } catch (IOException e) {
            // The error message holds the pack path joined to the missing file name. A missing
            // image set names its first frame, "none/0.png".
            assertTrue(e.getMessage().contains("/res1.pak/none.png"));
        }
        try {
            new ImageSet("none");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("none/0.png"));
        }
    }
}
