import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BossTest {
    // Plays the level up to its boss, past the other objects: the warning 80 px ahead of its spawn, the boss from the map,
    // hits that don't count while the view scrolls, then the view stopped for the fight.
    private static Boss meet(int level, int kind, final int stopX) throws Exception {
        final GameScreen game = Play.startLevel(level);
        // The hero waits at the bottom, below the first shots.
        Play.hold(Canvas.DOWN, 12);
        game.nextObjectIndex = game.spawnTypes.length - 1;
        game.scrollX = (short) (game.warningX - 99);
        Play.tick(2);
        assertFalse(game.warningShown);
        Play.tick(1);
        assertTrue(game.warningShown);
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return game.targetEnemy != null;
            }
        }, 100));
        Boss boss = (Boss) game.targetEnemy;
        assertEquals(kind, boss.kind);
        assertEquals(game.spawnPositions[game.spawnTypes.length - 1][0] - 80, game.warningX);
        hit(boss);
        assertEquals(boss.healthBar, boss.health);
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return game.scrollSpeed == 0;
            }
        }, 100));
        assertTrue(Math.abs(boss.posX - game.scrollX - stopX) <= 2);
        return boss;
    }

    private static void hit(Boss boss) {
        boss.onHit(new GameConfig((byte) 10, 0, 0, boss.posX, boss.posY));
    }

    // Hits the boss down to one hit above half its starting health
    private static Boss nearlyHalved(Boss boss) {
        while (boss.health > boss.healthBar / 2 + 1) {
            hit(boss);
        }
        return boss;
    }

    // Hits until the boss falls: 4000 points, explosions for 2 s, then the view scrolls
    // on to the map's end and the level completes.
    private static void defeat(final Boss boss) throws Exception {
        final GameScreen game = Entity.game;
        int score = GameScreen.score;
        while (boss.health > 0) {
            hit(boss);
        }
        assertEquals(score + 4000, GameScreen.score);
        Play.tick(20);
        assertTrue(Play.count((byte) 8) > 0);
        assertTrue(game.sprites.contains(boss));
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return !game.sprites.contains(boss);
            }
        }, 30));
        assertEquals(null, game.targetEnemy);
        assertEquals(1, game.scrollSpeed);
        assertTrue(Play.tickUntil(new Play.Condition() {
            public boolean holds() {
                return game.gameState == 5;
            }
        }, 200));
    }

    @Test
    public void theHeadBossFlashesOnHitsShowsItsBarAndFalls() throws Exception {
        Boss boss = meet(3, 30, 76);
        hit(boss);
        assertEquals(39, boss.health);
        assertTrue(boss.flashing);
        Play.tick(1);
        assertTrue(Entity.game.sprites.lastElement() instanceof Sparks);
        assertEquals(0xff0000, Play.pixel(87, 59));
        assertEquals(0xffffff, Play.pixel(88, 59));
        defeat(boss);
    }

    @Test
    public void theTurretBossEnragesAtHalfHealthAndFalls() throws Exception {
        Boss boss = nearlyHalved(meet(6, 32, 64));
        assertEquals(0, boss.enraged);
        hit(boss);
        assertEquals(1, boss.enraged);
        assertEquals(2, boss.fireRateMultiplier);
        defeat(boss);
    }

    @Test
    public void theHandsBossEnragesAtHalfHealthAndFalls() throws Exception {
        Boss boss = nearlyHalved(meet(9, 34, 64));
        assertEquals(20, boss.attackType);
        hit(boss);
        assertEquals(3, boss.attackType);
        defeat(boss);
    }

    @Test
    public void theBeamKillsTheHeroOnlyInsideItsBand() throws Exception {
        Boss boss = meet(3, 30, 76);
        GameScreen game = Entity.game;
        boss.charging = true;
        boss.lastShotTime = game.nowMs;
        game.hero.setPosition(game.scrollX, boss.posY + Boss.topOffset + Boss.gapSize);
        Play.tick(1);
        assertEquals(0, game.hero.state);
        game.hero.setPosition(game.scrollX, boss.posY + Boss.topOffset + Boss.gapSize - 1);
        Play.tick(1);
        assertEquals(1, game.hero.state);
    }
}
