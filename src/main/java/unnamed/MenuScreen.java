package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen GameMIDlet shows: a splash that hands on to the game canvas through
 * startLevel, on any key or after about two seconds.
 */
public final class MenuScreen extends Canvas implements Runnable {
    private final GameMIDlet midlet;
    private boolean started;

    public MenuScreen(GameMIDlet midlet, boolean started) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.started = started;
        new Thread(this).start();
    }

    public final void run() {
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
        }
        start();
    }

    protected final void keyPressed(int keyCode) {
        start();
    }

    // Byte 0: GameCanvas then asks whether to play music.
    private synchronized void start() {
        if (!started) {
            started = true;
            midlet.startLevel((byte) 0);
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawString("载入中...", getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.BASELINE);
    }
}
