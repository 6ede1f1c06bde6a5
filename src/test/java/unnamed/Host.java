package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator's headless host, in this JVM (one MIDlet per test class: the
 * build gives each test class its own JVM), and presses keys on its current screen.
 */
public final class Host {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts the MIDlet and waits until its first screen is shown. */
    public static MIDlet start(String midletClass) throws Exception {
        return start(midletClass, 240, 320);
    }

    /** Starts the MIDlet on a display of the given size. */
    public static MIDlet start(String midletClass, int width, int height) throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", String.valueOf(width), String.valueOf(height), midletClass});
        waitFor(5000, () -> current() != null);
        return MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, leaving the game loop time to see each. */
    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        sleep(150);
        display().keyReleased(keyCode);
        sleep(150);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to ms for the condition; returns whether it held. */
    public static boolean waitFor(long ms, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(50);
        }
        return true;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
