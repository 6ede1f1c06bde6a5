package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game's first screen is the splash, which hands on to the game canvas. */
public class StartTest {
    @Test
    public void gameStartsOnSplashThenCanvas() throws Exception {
        Host.start("unnamed.GameMIDlet");
        assertTrue(Host.current() instanceof MenuScreen);
        Host.key(Host.FIRE);
        assertTrue(Host.waitFor(3000, () -> Host.current() instanceof GameCanvas));
    }
}
