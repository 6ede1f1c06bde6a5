package app.core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.GameCenterServer;
import unnamed.Host;

/** MainMidlet on a square display: the start waits for the canvas and goes on to the main page. */
public class MainMidletSquareDisplayTest {
    @Test
    public void startsOnMainPageOnSquareDisplay() throws Exception {
        System.setProperty("gamecenter.server", "127.0.0.1:" + GameCenterServer.start(0));
        Host.start("unnamed.MainMidlet", 240, 240);
        assertTrue(Host.waitFor(10000, () -> GameCenter.screens[0] instanceof FeedPage));
    }
}
