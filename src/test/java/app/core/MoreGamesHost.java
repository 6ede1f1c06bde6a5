package app.core;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/** A host game for the more-games test: shows its own screen, which GameCenter.start(midlet) hands back to. */
public class MoreGamesHost extends MIDlet {
    final Form screen = new Form("host");

    protected void startApp() {
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
