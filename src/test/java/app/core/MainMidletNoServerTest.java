/*
 * Starts MainMidlet against a local port with nothing listening and checks for the
 * connection-failed toast, then for the main page whose player panel reads 未登录. toast() reads the
 * toast's string out of screens[1] through two private fields.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;

import unnamed.Host;

/** MainMidlet with no server listening: the failed-connection toast, then the main page without a player. */
public class MainMidletNoServerTest {
    @Test
    public void showsConnectionFailedToastThenPageWithoutPlayer() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket at once leaves that port with
        // no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("gamecenter.server", "127.0.0.1:" + port);
        Host.start("unnamed.MainMidlet");
        assertTrue(Host.waitFor(5000, () -> GameCenter.screens[1] != null));
        assertEquals("连接失败,请修改网络设置,采用CMWAP连接", toast());
        assertTrue(Host.waitFor(15000, () -> GameCenter.screens[0] instanceof FeedPage));
        FeedPage page = (FeedPage) GameCenter.screens[0];
        assertEquals("未登录", ((ListItem) ((TextItem) page.playerPanel.children.elementAt(0)).rows.elementAt(0)).text);
    }

    /** The text of the toast in screens[1]. */
    static String toast() throws Exception {
        // screens[1] is read as a TextRenderer whose private text field holds a TextItem, and that
        // item's own private text field is the string returned.
        Field text = TextRenderer.class.getDeclaredField("text");
        Field string = TextItem.class.getDeclaredField("text");
        text.setAccessible(true);
        string.setAccessible(true);
        return (String) string.get(text.get(GameCenter.screens[1]));
    }
}
