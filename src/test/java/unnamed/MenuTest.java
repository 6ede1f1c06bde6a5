/*
 * Drives one game start through the front end as a chain of tests that share a single running
 * MIDlet. NAME_ASCENDING makes the letter prefixes the run order, so each test begins on the main
 * menu that the previous test left. Keys go in through Host, and the canvas's fields are read back
 * through GamePlay's reflection helpers. The choose and back steps move the cursor, press a key
 * and wait for frontEndScreen to show the item or 0. The last test exits and checks that the
 * emulator no longer holds this MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The front end, in the order a player meets it (one start): the splash, the connect prompt
 * answered "no", the music question, then the main menu's help pages, high-score screen, music
 * setting, locked missions and the two-step exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Set by the first test and compared in the last. It is static because JUnit makes a new
     * instance for each test method.
     */
    private static MIDlet midlet;

    @Test
    public void a_splashPromptAndMusicQuestion() throws Exception {
        midlet = Host.start("unnamed.GameMIDlet");
        // Straight after start, the display shows the MenuScreen splash, not the canvas.
        assertTrue(Host.current() instanceof MenuScreen);
        // the splash hands on by itself after about two seconds
        assertTrue(Host.waitFor(4000, () -> Host.current() instanceof GameCanvas));
        assertTrue(GamePlay.flag("dialogOpen"));
        // Reads the state field of the canvas's state object and waits for 1, the question, so the
        // soft key is taken as an answer. There is no assert here.
        Host.waitFor(5000, () -> GamePlay.num2(GamePlay.get(GamePlay.game(), "state"), "state") == 1);
        // The right soft key answers the connect prompt with "no".
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitFor(2000, () -> !GamePlay.flag("dialogOpen")));
        assertEquals(1, GamePlay.phase());
        Host.key(Host.SOFT_RIGHT); // "否": no music
        assertTrue(Host.waitFor(8000, () -> GamePlay.phase() == 2 && GamePlay.num("titleStage") == 1));
        // The "no" answer leaves musicSetting at 1; d_musicOnAndOff shows that choosing "on" gives
        // 0.
        assertEquals(1, GamePlay.num("musicSetting"));
        Host.key(Host.FIRE);
        assertTrue(Host.waitFor(5000, () -> GamePlay.phase() == 4 && GamePlay.num("menuStage") == 1));
        assertEquals(1, GamePlay.num("menuSelection"));
    }

    /**
     * Presses DOWN until the cursor reaches the item, so the item must be one that DOWN reaches;
     * the loop has no limit. The wait afterwards relies on the menu item number being the same as
     * the screen number it opens.
     */
    private static void choose(int item) throws Exception {
        while (GamePlay.num("menuSelection") != item) {
            Host.key(Host.DOWN);
        }
        Host.key(Host.FIRE);
        assertTrue(Host.waitFor(1000, () -> GamePlay.num("frontEndScreen") == item));
    }

    private static void back() throws Exception {
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitFor(1000, () -> GamePlay.num("frontEndScreen") == 0));
    }

    @Test
    public void b_helpPages() throws Exception {
        choose(6);
        // Paging wraps: RIGHT takes page 0 to 1, then LEFT goes 1 to 0 and wraps from 0 to 3.
        Host.key(Host.RIGHT);
        assertEquals(1, GamePlay.num("helpPage"));
        Host.key(Host.LEFT);
        Host.key(Host.LEFT);
        assertEquals(3, GamePlay.num("helpPage"));
        back();
        assertEquals(0, GamePlay.num("helpPage"));
    }

    @Test
    public void c_highScoreScreen() throws Exception {
        choose(7);
        // Sleeping and then checking again shows that the screen stays on 7 and does not return by
        // itself.
        Host.sleep(300);
        assertEquals(7, GamePlay.num("frontEndScreen"));
        back();
    }

    @Test
    public void d_musicOnAndOff() throws Exception {
        choose(8);
        // The cursor opens at 1, the current "off" setting; the value the cursor confirms becomes
        // musicSetting.
        assertEquals(1, GamePlay.num("musicCursor"));
        Host.key(Host.LEFT);
        assertEquals(0, GamePlay.num("musicCursor"));
        Host.key(Host.FIRE); // on
        assertTrue(Host.waitFor(1000, () -> GamePlay.num("frontEndScreen") == 0));
        assertEquals(0, GamePlay.num("musicSetting"));
        choose(8);
        Host.key(Host.RIGHT);
        // The left soft key confirms, as FIRE does.
        Host.key(Host.SOFT_LEFT); // off
        assertTrue(Host.waitFor(1000, () -> GamePlay.num("frontEndScreen") == 0));
        assertEquals(1, GamePlay.num("musicSetting"));
    }

    @Test
    public void e_missionsLockedUntilAllTasksDone() throws Exception {
        choose(5);
        // While no mission is selected, FIRE on screen 5 does not leave it.
        assertFalse(GamePlay.flag("missionSelected"));
        Host.key(Host.FIRE);
        assertEquals(5, GamePlay.num("frontEndScreen"));
        back();
    }

    @Test
    public void f_twoStepExit() throws Exception {
        choose(10);
        // The first left soft key sets exitChoice to 1, and the second confirms the exit.
        Host.key(Host.SOFT_LEFT);
        assertEquals(1, GamePlay.num("exitChoice"));
        Host.key(Host.SOFT_LEFT);
        // GamePlay.get with a Class reads a static field: the canvas thread must stop before the
        // MIDlet changes.
        assertTrue(Host.waitFor(3000, () -> !(Boolean) GamePlay.get(GameCanvas.class, "threadRunning")));
        assertTrue(Host.waitFor(3000, () -> MIDletBridge.getCurrentMIDlet() != midlet));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
