/*
 * Plays level 1 of a single start as an ordered chain: NAME_ASCENDING runs a_ to k_, and each test
 * depends on the level state the previous one left. Enemies act in real time, so movement and
 * throw checks run inside unhurt, which retries them when a hit got in the way. The hero is always
 * actors[0], and loops over the other actors start at 1. Fields are read, and in f_ and g_
 * written, by reflection through GamePlay. The chain ends back on the main menu, taking keys.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game played in level 1 (one start): the objective, intro and briefing, the hero's keys,
 * the enemies and pickups, the HUD, the pause menu, death with its failure screen and retry, and
 * the pause menu's safe exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    private static Creature hero() {
        return ((Creature[]) GamePlay.get(GamePlay.game(), "actors"))[0];
    }

    @Test
    public void a_newGameThroughObjectiveIntroAndBriefing() throws Exception {
        Host.start("unnamed.GameMIDlet");
        GamePlay.toMenu();
        Host.key(Host.FIRE); // 新游戏
        assertEquals(1, GamePlay.num("frontEndScreen"));
        // Each text page must reach allTextShown before FIRE moves it on.
        GamePlay.waitFlag("allTextShown", 20000);
        Host.key(Host.FIRE);
        GamePlay.waitPhase(6, 10000); // intro, after the loading phase 5
        Host.waitFor(10000, () -> GamePlay.num("introStep") == 2);
        GamePlay.waitFlag("allTextShown", 10000);
        Host.key(Host.FIRE);
        Host.waitFor(3000, () -> GamePlay.num("introStep") == 3);
        GamePlay.waitFlag("allTextShown", 10000);
        Host.key(Host.FIRE);
        // Checks >= 4 because the intro can move past step 4 before the check runs.
        assertTrue(Host.waitFor(5000, () -> GamePlay.num("introStep") >= 4));
        GamePlay.waitPhase(8, 15000);
        assertTrue(String.join("", (String[]) GamePlay.get(GamePlay.game(), "lines")).startsWith("　　任务一"));
        GamePlay.briefingToPlay();
        assertEquals(18, GamePlay.num("actorCount"));
        assertEquals(500, hero().health);
        assertEquals(20, GameCanvas.grenadeCount);
        // Slot 0 holds -1, unlike the four other weapon slots.
        assertArrayEquals(new short[] {-1, 100, 150, 300, 300}, GameCanvas.weaponAmmo);
    }

    /**
     * Like Runnable, but it may throw checked exceptions, so the lambdas can call the Host
     * helpers.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Runs the step again (up to three times) when an enemy hit the hero meanwhile. */
    private static void unhurt(Step step) throws Exception {
        // Records health before each attempt. An AssertionError is thrown again unless health
        // dropped during that attempt, and it is always thrown on the third attempt. For example,
        // if health is 500 and a failure leaves it at 480 on attempt 1, the test waits 800 ms and
        // tries again. Other exceptions are not caught.
        for (int attempt = 1;; attempt++) {
            int health = hero().health;
            try {
                step.run();
                return;
            } catch (AssertionError e) {
                if (hero().health >= health || attempt == 3) {
                    throw e;
                }
                Host.sleep(800);
            }
        }
    }

    /**
     * Holds the key for 250 ms. The hero's mode must then equal the keypad digit, and each offset
     * must change with the given sign: 8 moves to larger y and 2 to smaller y.
     */
    private static void walk(int key, int facing, int signX, int signY) throws Exception {
        unhurt(() -> {
            int x = hero().getOffsetX(), y = hero().getOffsetY();
            GamePlay.press(key);
            Host.sleep(250);
            GamePlay.release(key);
            Host.sleep(450); // past the double-tap window
            assertEquals(facing, hero().getMode());
            assertEquals(signX, Integer.signum(hero().getOffsetX() - x));
            assertEquals(signY, Integer.signum(hero().getOffsetY() - y));
        });
    }

    @Test
    public void b_walksInEightDirections() throws Exception {
        walk(GamePlay.K6, 6, 1, 0);
        walk(GamePlay.K8, 8, 0, 1);
        walk(GamePlay.K4, 4, -1, 0);
        walk(GamePlay.K2, 2, 0, -1);
        // Diagonals are passed as digit characters; MIDP's KEY_NUM codes equal these characters.
        walk('9', 9, 1, 1);
        walk('1', 1, -1, -1);
        walk('3', 3, 1, -1);
        walk('7', 7, -1, 1);
    }

    @Test
    public void c_rollsOnADoubleTap() throws Exception {
        unhurt(() -> {
            int x = hero().getOffsetX();
            GamePlay.tap(GamePlay.K6);
            GamePlay.tap(GamePlay.K6);
            // dirX is 3 while the roll lasts, then falls below 3; the roll must cover more than 30
            // pixels.
            assertTrue(Host.waitFor(500, () -> hero().dirX == 3));
            assertTrue(Host.waitFor(1000, () -> hero().dirX < 3));
            assertTrue(hero().getOffsetX() - x > 30);
        });
    }

    @Test
    public void d_firesAndStopsWithFive() throws Exception {
        GamePlay.tap(GamePlay.K5);
        // K5 toggles firing: dirX is 1 while firing, and a second tap returns it to 0.
        assertTrue(Host.waitFor(500, () -> hero().dirX == 1));
        assertTrue(Host.waitFor(1000, () -> {
            Player2[] shots = (Player2[]) GamePlay.get(GamePlay.game(), "actorShots");
            for (int i = 1; i < shots.length; i++) {
                if (shots[i].state != 0) {
                    return true;
                }
            }
            return false;
        }));
        GamePlay.tap(GamePlay.K5);
        assertTrue(Host.waitFor(500, () -> hero().dirX == 0));
    }

    @Test
    public void e_switchesWeaponsWithStar() throws Exception {
        // STAR steps weaponSlot through 1 to 4 and then wraps to 0.
        for (int slot = 1; slot <= 4; slot++) {
            GamePlay.tap(GamePlay.STAR);
            assertEquals(slot, GamePlay.num("weaponSlot"));
        }
        GamePlay.tap(GamePlay.STAR);
        assertEquals(0, GamePlay.num("weaponSlot"));
    }

    @Test
    public void f_throwsAGrenadeWithZero() throws Exception {
        throwGrenade();
        // With no other actor in a hittable state (family 0 takes no hits), the arc's end bursts it.
        Creature[] act = (Creature[]) GamePlay.get(GamePlay.game(), "actors");
        // Saves each actor's dirY and sets it to 0. The finally block puts every value back even
        // if the throw fails, so later tests meet the enemies unchanged.
        byte[] family = new byte[act.length];
        for (int i = 1; i < act.length; i++) {
            family[i] = act[i].dirY;
            act[i].dirY = 0;
        }
        try {
            throwGrenade();
        } finally {
            for (int i = 1; i < act.length; i++) {
                act[i].dirY = family[i];
            }
        }
    }

    private static void throwGrenade() throws Exception {
        unhurt(() -> {
            int grenades = GameCanvas.grenadeCount;
            GamePlay.press(GamePlay.K0); // held until the throw starts: a hit can swallow a tap
            // The result is kept so that K0 is released before the assert can throw; otherwise the
            // key would stay held.
            boolean thrown = Host.waitFor(1000, () -> hero().dirX == 2);
            GamePlay.release(GamePlay.K0);
            assertTrue(thrown);
            // bombShot must pass state 2 and then return to 0, with one grenade fewer.
            assertTrue(Host.waitFor(1000, () -> ((Actor) GamePlay.get(GamePlay.game(), "bombShot")).state == 2));
            assertEquals(grenades - 1, GameCanvas.grenadeCount);
            assertTrue(Host.waitFor(2000, () -> ((Actor) GamePlay.get(GamePlay.game(), "bombShot")).state == 0));
        });
    }

    /**
     * Sums slots 1 to 4 only; slot 0's -1 is left out, so a pickup shows as a rise.
     */
    private static int stock() {
        int sum = 0;
        for (int i = 1; i < 5; i++) {
            sum += GameCanvas.weaponAmmo[i];
        }
        return sum;
    }

    @Test
    public void g_enemiesMoveFireAndHitAndPickupsRefill() throws Exception {
        Creature[] act = (Creature[]) GamePlay.get(GamePlay.game(), "actors");
        int soldier = 1, x = act[soldier].getOffsetX(), y = act[soldier].getOffsetY(); // type 5 at 300,120
        boolean[] seen = new boolean[7]; // moved, shot, hit, killed, ammunition, armour, blinking after a hit
        // Health and stock from the last check; each new check compares against them, so a drop
        // counts as a hit and a rise as a refill.
        int[] last = {hero().health, stock()};
        GamePlay.armourBelow = 499;
        // bot is given 150000 ms and this check. The check updates seen on each call and returns
        // true only once all seven are set.
        GamePlay.bot(150000, () -> {
            Creature h = hero();
            seen[0] |= act[soldier].getOffsetX() != x || act[soldier].getOffsetY() != y;
            for (Player2 b : (Player2[]) GamePlay.get(GamePlay.game(), "enemyShots")) {
                seen[1] |= b.state != 0;
            }
            seen[2] |= h.health < last[0];
            seen[3] |= GameCanvas.killScore > 0;
            seen[4] |= stock() > last[1];
            seen[5] |= h.health > last[0];
            // Blinking means the canvas's invulnerable flag is set while the hero's own invincible
            // is false.
            seen[6] |= GamePlay.flag("invulnerable") && !h.invincible;
            last[0] = h.health;
            last[1] = stock();
            return seen[0] && seen[1] && seen[2] && seen[3] && seen[4] && seen[5] && seen[6];
        });
        assertArrayEquals(new boolean[] {true, true, true, true, true, true, true}, seen);
        // totalScore must equal the sum of the three partial scores.
        assertEquals(GameCanvas.shotScore + GameCanvas.killScore + GameCanvas.bossScore, GameCanvas.totalScore);
    }

    @Test
    public void h_hudShowsTheHealthBar() {
        Image screen = Image.createImage(240, 320);
        Host.display().paint(screen.getGraphics());
        int[] column = new int[100];
        // Reads a column 100 pixels tall at x 15, from y 170 down, out of a full paint of the
        // display.
        screen.getRGB(column, 0, 1, 15, 170, 1, 100);
        int red = 0;
        for (int rgb : column) {
            red += (rgb >> 16 & 0xff) > 0xf0 && (rgb >> 8 & 0xff) < 0x40 ? 1 : 0; // 0xff2600
        }
        // Health is scaled to the 100-pixel bar in 8-bit fixed point. For example, health 400
        // gives 102400 / 500 = 204, then 204 * 100 = 20400, and 20400 >> 8 = 79 red pixels.
        assertEquals((hero().health << 8) / 500 * 100 >> 8, red);
    }

    private static void pause() throws Exception {
        Host.key(Host.SOFT_LEFT);
        // Pausing stops the level and opens the menu at state 0 with the cursor on 1.
        assertTrue(Host.waitFor(1000, () -> !GamePlay.flag("active") && GamePlay.flag("pauseMenuOpen")));
        assertEquals(0, GamePlay.num("menuState"));
        assertEquals(1, GamePlay.num("menuCursor"));
    }

    @Test
    public void i_pauseMenuInstructionsSettingsAndContinue() throws Exception {
        pause();
        int x = hero().getOffsetX();
        // Two DOWN presses move the cursor from 1 to 3, and FIRE opens that item as menuState 3.
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(3, GamePlay.num("menuState")); // 操作说明
        Host.key(Host.FIRE);
        assertEquals(0, GamePlay.num("menuState"));
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(4, GamePlay.num("menuState")); // 游戏设置
        int music = GamePlay.num("musicSetting");
        Host.key(Host.RIGHT);
        Host.key(Host.FIRE);
        assertEquals(0, GamePlay.num("menuState"));
        assertEquals(1 - music, GamePlay.num("musicSetting"));
        // The hero's x is unchanged across all of the paused steps.
        assertEquals(x, hero().getOffsetX()); // frozen while paused
        // Three UP presses take the cursor from 4 back to 1.
        for (int i = 0; i < 3; i++) {
            Host.key(Host.UP);
        }
        Host.key(Host.FIRE); // 继续任务
        assertTrue(Host.waitFor(1000, () -> GamePlay.flag("active") && !GamePlay.flag("pauseMenuOpen")));
    }

    @Test
    public void j_deathShowsTheFailureScreenAndRetryReplaysTheLevel() throws Exception {
        GamePlay.charge(120000);
        GamePlay.waitPhase(12, 10000);
        GamePlay.waitFlag("failureOptionsShown", 5000);
        Host.key(Host.SOFT_LEFT); // retry
        GamePlay.briefingToPlay();
        // Retry replays level index 0 with full health and a score of 0.
        assertEquals(0, GameCanvas.currentLevel);
        assertEquals(500, hero().health);
        assertEquals(0, GameCanvas.totalScore);
    }

    @Test
    public void k_pauseMenuSafeExitReturnsToTheMainMenu() throws Exception {
        pause();
        Host.key(Host.UP); // wraps to 安全撤离
        Host.key(Host.FIRE);
        assertEquals(5, GamePlay.num("menuState"));
        // The right soft key cancels back to state 0. FIRE reopens the exit question and the left
        // soft key confirms it.
        Host.key(Host.SOFT_RIGHT);
        assertEquals(0, GamePlay.num("menuState"));
        Host.key(Host.FIRE);
        Host.key(Host.SOFT_LEFT);
        GamePlay.waitPhase(2, 10000); // the menu reloads
        assertTrue(Host.waitFor(5000, () -> GamePlay.num("titleStage") == 1));
        Host.key(Host.FIRE);
        GamePlay.waitPhase(4, 2000);
    }
}
