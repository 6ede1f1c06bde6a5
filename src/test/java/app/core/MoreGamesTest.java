package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import stubs.GameCenterServer;
import unnamed.Host;

/** GameCenter.start(midlet) from a host game: the download menu, then the recommended games; 下载 and back. */
public class MoreGamesTest {
    @Test
    public void gameListWithFirstIconDownloadOpensItsUrlThenBackToHost() throws Exception {
        System.setProperty("gamecenter.server", "127.0.0.1:" + GameCenterServer.start(0));
        MoreGamesHost host = (MoreGamesHost) Host.start("app.core.MoreGamesHost");
        List<String> opened = new ArrayList<>();
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        return opened.add((String) args[0]) && false;
                    }
                    return method.invoke(emulator, args);
                }));
        GameCenter.start(host);
        assertTrue(Host.waitFor(3000, () -> GameCenter.screens[0] instanceof DownloadMenuScreen));
        assertTrue(Host.waitFor(8000, () -> GameCenter.screens[0] instanceof GameListScreen && !Pages.loading()));
        GameListScreen games = (GameListScreen) GameCenter.screens[0];
        assertEquals("精品推荐", games.title);
        assertEquals("推荐游戏1有100人在玩下载|下载", Pages.row((ListItem) games.pageList.items.elementAt(0)));
        assertEquals("推荐游戏10有1000人在玩下载|下载", Pages.row((ListItem) games.pageList.items.elementAt(9)));
        int[] pixel = new int[1];
        ((Panel) games.pageList.items.elementAt(0)).icon.getRGB(pixel, 0, 1, 20, 20, 1, 1);
        assertEquals(0x4a7ab0, pixel[0] & 0xffffff);
        Host.key(Host.FIRE);
        assertEquals("http://gamecenter/game/game1.png", opened.get(0));
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitFor(3000, () -> Host.current() == host.screen && !GameCenter.active));
    }
}
