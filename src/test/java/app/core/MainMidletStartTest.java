package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.screen.GameCanvas;
import unnamed.Host;

/** MainMidlet against the stand-in: splash, auto-register, the main page with the player; back to the host. */
public class MainMidletStartTest {
    @Test
    public void startsOnMainPageWithRegisteredPlayerAndLeavesThroughRestore() throws Exception {
        Pages.startModule();
        FeedPage page = (FeedPage) GameCenter.screens[0];
        ListItem nameRow = (ListItem) ((TextItem) page.playerPanel.children.elementAt(0)).rows.elementAt(0);
        assertEquals("玩家" + GameCenter.currentUser.uid, nameRow.text);
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitFor(3000, () -> GameCanvas.stopped && !GameCenter.active));
    }
}
