package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.core.FeedPage;
import app.core.GameCenter;
import stubs.GameCenterServer;

/** Main-menu item 3 against the stand-in: the connect prompt, the login, the module's main page; 返回游戏 to the menu; again, the same player. */
public class CommunityTest {
    @Test
    public void connectPromptLogsInEntersModuleAndBackToMenu() throws Exception {
        System.setProperty("gamecenter.server", "127.0.0.1:" + GameCenterServer.start(0));
        Play.start(false);
        assertNull(GameCenter.currentUser);
        Play.toMenu();
        Play.choose(3);
        assertTrue(Host.waitFor(3000, () -> Play.dialogUp() && Play.dialogState() == 1));
        // the prompt box, three quarters of the width, is centred on the full 240-pixel screen
        assertEquals(30, GamePlay.get(GameCanvas.getState(Play.game), "boxX"));
        Play.answer(true);
        assertTrue(Host.waitFor(10000, () -> GameCenter.screens[0] instanceof FeedPage && GameCenter.currentUser != null));
        assertSame(GameCanvas.getState(Play.game), GameCenter.appConfig);
        backToMenu();
        // entered again, the module signs the same player in
        String uid = GameCenter.currentUser.uid;
        Object first = GameCenter.screens[0];
        Play.choose(3);
        assertTrue(Host.waitFor(10000, () -> GameCenter.screens[0] instanceof FeedPage && GameCenter.screens[0] != first));
        assertEquals(uid, GameCenter.currentUser.uid);
        backToMenu();
    }

    private static void backToMenu() throws Exception {
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitFor(3000, () -> Host.current() == Play.game && !GameCenter.active));
        assertTrue(Host.waitFor(3000, () -> Play.num("phase") == 4 && Play.num("frontEndScreen") == 0 && !Play.dialogUp()));
    }
}
