package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.screen.GameCanvas;
import stubs.GameCenterServer;
import unnamed.Host;

/** MainMidlet against the stand-in: splash, auto-register, the main page with the player; back to the host. */
public class MainMidletStartTest {
    @Test
    public void startsOnMainPageWithRegisteredPlayerAndLeavesThroughRestore() throws Exception {
        System.setProperty("gamecenter.server", "127.0.0.1:" + GameCenterServer.start(0));
        Host.start("unnamed.MainMidlet");
        assertTrue(Host.waitFor(10000, () -> GameCenter.screens[0] instanceof FeedPage));
        FeedPage page = (FeedPage) GameCenter.screens[0];
        ListItem nameRow = (ListItem) ((TextItem) page.playerPanel.children.elementAt(0)).rows.elementAt(0);
        assertEquals("玩家" + GameCenter.currentUser.uid, nameRow.text);
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitFor(3000, () -> GameCanvas.stopped && !GameCenter.active));
    }
}
