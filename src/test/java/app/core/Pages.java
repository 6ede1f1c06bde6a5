package app.core;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import stubs.GameCenterServer;
import unnamed.Host;

/** Reading and driving the module's pages in the running MIDlet, through GameCenter's loop. */
final class Pages {
    private Pages() {
    }

    /** Starts the stand-in and MainMidlet pointed at it; waits for the main page. */
    static void startModule() throws Exception {
        System.setProperty("gamecenter.server", "127.0.0.1:" + GameCenterServer.start(0));
        Host.start("unnamed.MainMidlet");
        assertTrue(Host.waitFor(10000, () -> GameCenter.screens[0] instanceof FeedPage));
    }

    static boolean loading() throws Exception {
        Field loading = GameCenter.class.getDeclaredField("loading");
        loading.setAccessible(true);
        return loading.getBoolean(null);
    }

    /** Waits until the page is no longer before and the loop is past loading; returns it. */
    static Screen next(Screen before) throws Exception {
        assertTrue(Host.waitFor(8000, () -> GameCenter.screens[0] != before && !loading()));
        Host.sleep(150);
        return GameCenter.screens[0];
    }

    /** Enters state as a page would, and returns the page the state shows. */
    static Screen enter(int state) throws Exception {
        Screen before = GameCenter.screens[0];
        ListScreen.pageNo = 1;
        ListScreen.view = 0;
        GameCenter.instance.pendingState = state;
        return next(before);
    }

    /** The text of every entry of the page's list, a row's text lines and actions joined by "|". */
    static String text(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.items.size(); i++) {
            ListItem item = (ListItem) list.items.elementAt(i);
            sb.append('\n').append(i).append(": ").append(row(item));
        }
        return sb.toString();
    }

    static String row(ListItem item) {
        StringBuilder sb = new StringBuilder(item.text == null ? "" : item.text);
        if (item instanceof Panel) {
            Panel panel = (Panel) item;
            for (int c = 0; c < panel.children.size(); c++) {
                TextItem child = (TextItem) panel.children.elementAt(c);
                for (int r = 0; r < child.rows.size(); r++) {
                    sb.append(((ListItem) child.rows.elementAt(r)).text);
                }
            }
            for (int a = 0; a < panel.list.items.size(); a++) {
                sb.append('|').append(((ListItem) panel.list.items.elementAt(a)).text);
            }
        }
        return sb.toString();
    }

    /** Selects the first entry holding text and, in it, the action labelled action; returns the entry. */
    static ListItem select(ListView list, String text, String action) {
        for (int i = 0; i < list.items.size(); i++) {
            ListItem item = (ListItem) list.items.elementAt(i);
            if (row(item).contains(text)) {
                list.setSelected(i);
                if (action != null) {
                    ListView inner = ((Panel) item).list;
                    for (int a = 0; a < inner.items.size(); a++) {
                        if (((ListItem) inner.items.elementAt(a)).text.equals(action)) {
                            inner.selectedIndex = a;
                        }
                    }
                }
                return item;
            }
        }
        throw new AssertionError("no entry " + text + " in" + text(list));
    }

    /** Chooses it with the fire key and returns the page that follows. */
    static Screen choose(ListView list, String text, String action) throws Exception {
        Screen before = GameCenter.screens[0];
        select(list, text, action);
        hideToast();
        Host.key(Host.FIRE);
        return next(before);
    }

    /** Hides the toast (it would take the next key), for tests of what the page does. */
    static void hideToast() {
        if (GameCenter.screens[1] != null) {
            GameCenter.screens[1].visible = false;
        }
    }

    /** Types text into the open InputForm's fields and presses its OK command. */
    static void type(String text) throws Exception {
        InputForm form = GameCenter.getInputForm();
        assertTrue(Host.waitFor(2000, () -> Host.current() == form));
        form.primaryField().setString(text);
        form.secondaryField().setString(text);
        Field ok = InputForm.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        form.commandAction((Command) ok.get(form), form);
        assertTrue(Host.waitFor(2000, () -> Host.current() != form));
    }

    /** Registers a new player (no UID sent), who becomes the current user. */
    static PlayerInfo newPlayer() {
        GameCenter.currentUser = null;
        GameCenter.autoRegister();
        return GameCenter.currentUser;
    }
}
