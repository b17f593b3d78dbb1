/*
 * Plays the game through the Play helpers, stepping frames with tick and pressing real keys. The
 * scenarios are the intro pages, the level start sequence, scrolling and movement, shooting and
 * scoring, pickups and weapons, extra lives, checkpoints, map spawns, damage, and reaching the
 * map's end. Most tests start a level through the menu with startLevel, then set fields such as
 * scrollX or nextObjectIndex to jump ahead, so long stretches of play are skipped. Objects are
 * told apart by their kind byte through Play.count and Play.last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
    @Test
    public void newGameShowsTheIntroPageByPageAndAKeySkipsToTheLevel() throws Exception {
        Play.menu();
        Play.choose(MenuScreen.NEW_GAME);
        final GameScreen game = Play.game();
        assertEquals(8, game.gameState);
        // The wrapped intro lines joined with single spaces are as long as text 20, so wrapping
        // drops only the spaces where lines break.
        assertEquals(StringTable.get(20).length(), join(game.menuLines).length());
        // More lines than fit on one page, so the intro has pages to turn.
        assertTrue(game.menuLines.length > game.menuPageSize);
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return game.menuIndex == game.menuPageSize - 1 && game.menuTextColor == -1;
            }
        }, 200));
        // The page holds its last line for 19 more ticks and turns within 2 more, so each page
        // stays about 20 ticks.
        Play.tick(19);
        assertEquals(game.menuPageSize - 1, game.menuIndex);
        Play.tick(2);
        assertEquals(game.menuPageSize, game.menuIndex);

        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return game.blinking;
            }
        }, 20));
        // A key during the intro skips the rest of it, going to state 4 with world 0's name as the
        // message.
        Play.hold(Canvas.FIRE, 1);
        assertEquals(4, game.gameState);
        assertEquals(GameScreen.worldName(0), game.messageText);
    }

    private static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(i > 0 ? " " : "").append(lines[i]);
        }
        return text.toString();
    }

    @Test
    public void aLevelStartsWithItsWorldNameThenReadyThenPlay() throws Exception {
        Play.start();
        Progress.save((byte) 5);
        Play.openMenu();
        Play.choose(MenuScreen.CONTINUE);
        final GameScreen game = Play.game();
        assertEquals(4, game.gameState);
        assertTrue(game.showingMessage);
        // Level 5 opens with text 24 followed by the world number 2.
        assertEquals(StringTable.get(24) + " 2", game.messageText);
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return game.gameState == 7;
            }
        }, 60));
        // Timeline from state 7: Ready shows for 8 ticks, input stays off for 23 ticks and turns
        // on at the 24th, with state 0 and scroll speed 1.
        assertTrue(game.showReady);
        assertFalse(game.showingMessage);
        Play.tick(8);
        assertFalse(game.showReady);
        Play.tick(15);
        assertFalse(GameConfig.inputEnabled);
        Play.tick(1);
        assertEquals(0, game.gameState);
        assertTrue(GameConfig.inputEnabled);
        assertEquals(1, game.scrollSpeed);
    }

    @Test
    public void theViewScrollsTheHeroMovesAndFiresAndShotsKillEnemiesForScore() throws Exception {
        GameScreen game = Play.startLevel(1);
        Hero hero = game.hero;
        int scroll = game.scrollX;
        Play.tick(10);
        assertEquals(scroll + 10, game.scrollX);
        // Without input the hero moves along with the view, at its left edge.
        assertEquals(game.scrollX, hero.posX);
        Play.hold(Canvas.RIGHT, 5);
        // Five ticks of RIGHT put the hero 10 pixels ahead of the view, 2 pixels a tick relative
        // to it.
        assertEquals(game.scrollX + 10, hero.posX);
        Play.hold(Canvas.DOWN, 3);
        assertEquals(40, hero.posY);

        // The enemy appears 40 pixels ahead on the hero's row, so the shots fired next reach it.
        Enemy.spawn((byte) 3, (byte) 0, (byte) 0, hero.posX + 40, hero.posY, new byte[] {2, 0});
        Enemy enemy = (Enemy) EntityList.entities.lastElement();
        Play.hold(Canvas.FIRE, 1);
        // One press of fire makes one kind-10 shot.
        assertEquals(1, Play.count((byte) 10));
        Play.hold(Canvas.FIRE, 12);
        // Twelve ticks of fire kill it. The score becomes 200, shown zero-padded to six digits,
        // kind-8 objects appear and the enemy is removed.
        assertEquals(200, GameScreen.score);
        assertEquals("000200", game.scoreText);
        assertTrue(Play.count((byte) 8) > 0);
        assertFalse(game.sprites.contains(enemy));
    }

    @Test
    public void theBackgroundFillsTheViewWhenItsTileIsAlmostScrolledOut() throws Exception {
        GameScreen game = Play.startLevel(1);
        // The 39-pixel background moves at half speed: at scrollX 77 it is offset by 38 pixels
        game.scrollX = 77;
        assertEquals(Play.pixel(50, 32), Play.pixel(95, 32));
    }

    @Test
    public void takingThePickupChangesTheWeaponThenRaisesItsLevelThenScores() throws Exception {
        GameScreen game = Play.startLevel(1);
        Hero hero = game.hero;
        Enemy.spawn((byte) 21, (byte) 0, (byte) 0, hero.posX + 60, hero.posY, new byte[] {0, 0});
        Play.tick(1);
        Highlight pickup = (Highlight) game.sprites.lastElement();
        Play.tick(20);
        // Left alone, the pickup reaches animation frame 1 within 20 ticks.
        assertEquals(1, pickup.sprite.animFrame);

        // Each row sets the pickup's frame, then expects sequence and extraCounter. Frame 1 three
        // times raises the counter from 0 to 2, and the fourth frame 1, at 2, gives 2000 points
        // instead. Frame 0 switches to sequence 0 with the counter kept, and frame 2 switches to
        // 2.
        int[][] steps = {{1, 1, 0}, {1, 1, 1}, {1, 1, 2}, {1, 1, 2}, {0, 0, 2}, {2, 2, 2}};
        int score = GameScreen.score;
        for (int i = 0; i < steps.length; i++) {
            // Placed on the hero, so it is taken on the following tick.
            Enemy.spawn((byte) 21, (byte) 0, (byte) 0, hero.posX, hero.posY, new byte[] {0, 0});
            Play.tick(1);
            ((Highlight) game.sprites.lastElement()).sprite.animFrame = (short) steps[i][0];
            Play.tick(1);
            assertEquals(steps[i][1], GameScreen.sequence);
            assertEquals(steps[i][2], GameScreen.extraCounter);
            assertEquals(i == 3 ? score + 2000 : score, GameScreen.score);
            score = GameScreen.score;
        }
        Play.tick(1);
        // Weapon 2 fires three kind-15 shots on one press.
        assertEquals(2, Hero.weaponId);
        Play.hold(Canvas.FIRE, 1);
        assertEquals(3, Play.count((byte) 15));
    }

    @Test
    public void every50000PointsGiveOneExtraLife() throws Exception {
        GameScreen game = Play.startLevel(1);
        // 49900 points give no life. 200 more pass 50000 and give one. A single add of 100000 to
        // reach 150100 is expected to give one more, making 4.
        game.addScore(49900);
        assertEquals(2, GameScreen.lives);
        game.addScore(200);
        assertEquals(3, GameScreen.lives);
        game.addScore(100000);
        assertEquals(4, GameScreen.lives);
        assertEquals("150100", game.scoreText);
    }

    @Test
    public void aKilledHeroRestartsAtTheLastCheckpointThenTheGameEnds() throws Exception {
        final GameScreen game = Play.startLevel(1);
        // One pixel short of checkpoint 1, a single tick reaches it and records the object index
        // that spawns replay from.
        game.scrollX = (short) (game.checkpoints[1][0] - 1);
        Play.tick(1);
        assertEquals(1, game.checkpointIndex);
        int replayFrom = game.checkpointObjectIndex;
        assertTrue(replayFrom > 0 && replayFrom < game.spawnTypes.length);

        // An enemy placed on the hero kills it within two ticks, hero state 1.
        Enemy.spawn((byte) 3, (byte) 0, (byte) 0, game.hero.posX, game.hero.posY, new byte[] {1, 0});
        Play.tick(2);
        assertEquals(1, game.hero.state);
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return game.gameState == 7;
            }
        }, 60));
        // The restart costs a life, 2 to 1, puts the view and hero back at the checkpoint's x, and
        // replays spawns from the recorded index.
        assertEquals(1, GameScreen.lives);
        assertEquals(game.checkpoints[1][0], game.scrollX);
        assertEquals(game.scrollX, game.hero.posX);
        assertEquals(replayFrom, game.nextObjectIndex);

        GameScreen.lives = 0;
        Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return GameConfig.inputEnabled;
            }
        }, 60);
        // With no lives left, another death ends the game in state 1.
        game.hero.hitBy(game.hero);
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return game.gameState == 1;
            }
        }, 40));
    }

    @Test
    public void mapSpawnsComeInOrderAsTheViewReachesThem() throws Exception {
        GameScreen game = Play.startLevel(1);
        for (int i = 0; i < game.spawnTypes.length; i++) {
            // From 98 pixels short of the spawn's x, the object does not appear on the first tick
            // and appears on the second, one spawn a step, in map order.
            game.scrollX = (short) (game.spawnPositions[i][0] - 98);
            Play.tick(1);
            assertEquals(i, game.nextObjectIndex);
            int sprites = game.sprites.size();
            Play.tick(1);
            assertEquals(i + 1, game.nextObjectIndex);
            assertTrue(game.sprites.size() > sprites);
        }
    }

    @Test
    public void heroShotsDealTheirDamageAndEnemyShotsKillTheHero() throws Exception {
        GameScreen game = Play.startLevel(1);
        final Hero hero = game.hero;
        // A kind-15 shot placed on the enemy lowers its health to 7, makes it flash and is itself
        // removed. The flash ends two ticks later.
        Enemy.spawn((byte) 3, (byte) 0, (byte) 1, hero.posX + 70, hero.posY - 6, new byte[] {9, 0});
        Enemy enemy = (Enemy) EntityList.entities.lastElement();
        GameConfig shot = new GameConfig((byte) 15, 0, 0, enemy.posX, enemy.posY);
        Play.tick(2);
        assertEquals(7, enemy.health);
        assertTrue(enemy.flashing);
        assertFalse(game.sprites.contains(shot));
        Play.tick(2);
        assertFalse(enemy.flashing);

        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                // The enemy then fires one kind-24 shot, which kills the hero on contact and is
                // gone the tick after.
                return Play.count((byte) 24) == 1;
            }
        }, 40));
        assertEquals(0, hero.state);
        GameConfig enemyShot = Play.last((byte) 24);
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return hero.state == 1;
            }
        }, 40));
        Play.tick(1);
        assertFalse(game.sprites.contains(enemyShot));
    }

    @Test
    public void theMapEndLoadsTheNextLevelAndSavesIt() throws Exception {
        final GameScreen game = Play.startLevel(0);
        // With every spawn marked done and the view 97 pixels from the map's end, one tick reaches
        // the end and sets state 5.
        game.nextObjectIndex = game.spawnTypes.length;
        game.scrollX = (short) (game.mapPixelWidth - 97);
        Play.tick(1);
        assertEquals(5, game.gameState);
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return GameScreen.currentLevel == 1;
            }
        }, 200));
        // The next level is saved as progress. World 1's tile set 3 is loaded and set 1 released,
        // and the same GameScreen object carries on.
        assertEquals(1, Progress.load());
        assertEquals(1, game.currentWorld);
        assertNotNull(game.getTileSet((byte) 3));
        assertEquals(null, game.getTileSet((byte) 1));
        assertEquals(4, game.gameState);
        assertEquals(GameScreen.worldName(1), game.messageText);
        assertSame(game, Play.game());
    }

    @Test
    public void finishingTheLastLevelShowsTheClosingTextThenGameOver() throws Exception {
        // Reaching the end of level 9 leads to state 9 with closing text 21. After the prompt
        // blinks, a key ends in state 1.
        final GameScreen game = Play.startLevel(9);
        game.nextObjectIndex = game.spawnTypes.length;
        game.scrollX = (short) (game.mapPixelWidth - 97);
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return game.gameState == 9;
            }
        }, 200));
        assertEquals(StringTable.get(21).length(), join(game.menuLines).length());
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return game.blinking;
            }
        }, 400));
        Play.hold(Canvas.FIRE, 1);
        assertEquals(1, game.gameState);
    }
}
