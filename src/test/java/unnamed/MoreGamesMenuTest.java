/*
 * Connects to a local GameCenterServer at the first dialog, then opens main-menu item 4 and checks
 * the list's title, its tenth entry and a pixel of the first icon. It then checks the URL the
 * download requests and the return to the menu. The emulator is swapped for a proxy, so URL
 * requests are recorded instead of carried out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import app.core.GameCenter;
import app.core.GameInfo;
import app.core.GameListScreen;
import stubs.GameCenterServer;

/**
 * Logged in at the first dialog, main-menu item 4 opens the module's recommended games, the first
 * with its icon; 下载 opens its URL; 返回游戏 to the menu.
 */
public class MoreGamesMenuTest {
    @Test
    public void loginAtFirstDialogThenMoreGamesDownloadAndBackToMenu() throws Exception {
        // start(0) returns the port in use; the property must be set before Play.start so that the
        // game's connect goes to this server.
        System.setProperty("gamecenter.server", "127.0.0.1:" + GameCenterServer.start(0));
        Play.start(true);
        assertNotNull(GameCenter.currentUser);
        Play.toMenu();
        List<String> opened = new ArrayList<>();
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // The proxy passes every MicroEmulator call on to the saved emulator except
        // platformRequest.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        // add returns true, so the && false makes the call answer false while the
                        // URL is kept in opened.
                        return opened.add((String) args[0]) && false;
                    }
                    return method.invoke(emulator, args);
                }));
        Play.choose(4);
        // GameCenter.screens[0] becomes a GameListScreen only once the list has arrived, so up to
        // 8 seconds are allowed.
        assertTrue(Host.waitFor(8000, () -> GameCenter.screens[0] instanceof GameListScreen));
        GameListScreen screen = (GameListScreen) GameCenter.screens[0];
        assertEquals("精品推荐", screen.title);
        // Index 9 is the tenth entry, so the list must hold at least ten games.
        assertEquals("推荐游戏10", ((GameInfo) screen.games.elementAt(9)).title);
        int[] pixel = new int[1];
        ((Image) GamePlay.get(screen.pageList.items.elementAt(0), "icon")).getRGB(pixel, 0, 1, 20, 20, 1, 1);
        assertEquals(0x4a7ab0, pixel[0] & 0xffffff);
        Host.key(Host.FIRE);
        assertEquals("http://gamecenter/game/game1.png", opened.get(0));
        Host.key(Host.SOFT_RIGHT);
        // Leaving puts the game canvas back on the display with GameCenter inactive, then the main
        // menu with no dialog up.
        assertTrue(Host.waitFor(3000, () -> Host.current() == Play.game && !GameCenter.active));
        assertTrue(Host.waitFor(3000, () -> Play.num("phase") == 4 && Play.num("frontEndScreen") == 0 && !Play.dialogUp()));
    }
}
