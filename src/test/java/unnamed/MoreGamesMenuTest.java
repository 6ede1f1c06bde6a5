package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.core.GameCenter;
import app.core.GameListScreen;
import stubs.GameCenterServer;

/** Logged in at the first dialog, main-menu item 4 opens the module's download list; 返回游戏 to the menu. */
public class MoreGamesMenuTest {
    @Test
    public void loginAtFirstDialogThenMoreGamesAndBackToMenu() throws Exception {
        System.setProperty("gamecenter.server", "127.0.0.1:" + GameCenterServer.start(0));
        Play.start(true);
        assertNotNull(GameCenter.currentUser);
        Play.toMenu();
        Play.choose(4);
        assertTrue(Host.waitFor(8000, () -> GameCenter.screens[0] instanceof GameListScreen));
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitFor(3000, () -> Host.current() == Play.game && !GameCenter.active));
        assertTrue(Host.waitFor(3000, () -> Play.num("phase") == 4 && Play.num("mode2") == 0 && !Play.dialogUp()));
    }
}
