package unnamed;

import static org.junit.Assert.assertTrue;

/**
 * The game driven through its canvas for the online tests: the canvas's and the dialog's fields
 * read by reflection, keys pressed once the game (or its dialog) is at the screen that takes them.
 */
final class Play {
    static GameCanvas game;

    private Play() {
    }

    static int num(String name) {
        return GamePlay.num2(game, name);
    }

    /** Whether the dialog is up (the canvas's overlay flag). */
    static boolean dialogUp() throws Exception {
        return (Boolean) GamePlay.get(game, "dialogOpen");
    }

    /** The dialog's state: 0 growing, 1 question, 2 waiting on the network, 3 result. */
    static int dialogState() throws Exception {
        return ((Number) GamePlay.get(GameCanvas.getState(game), "state")).intValue();
    }

    static String dialogText() throws Exception {
        return String.join("", (String[]) GamePlay.get(GameCanvas.getState(game), "lines"));
    }

    /** Waits for the dialog's question and answers it: yes (left soft key) or no. */
    static void answer(boolean yes) throws Exception {
        assertTrue(Host.waitFor(3000, () -> dialogUp() && dialogState() == 1));
        Host.key(yes ? Host.SOFT_LEFT : Host.SOFT_RIGHT);
    }

    /** Starts the game and answers the first dialog, the connect prompt; waits until it is gone. */
    static void start(boolean connect) throws Exception {
        Host.start("unnamed.GameMIDlet");
        Host.key(Host.FIRE);
        assertTrue(Host.waitFor(3000, () -> Host.current() instanceof GameCanvas));
        game = (GameCanvas) Host.current();
        answer(connect);
        assertTrue(Host.waitFor(8000, () -> !dialogUp()));
    }

    /** From the music prompt (music off) to the main menu taking keys. */
    static void toMenu() throws Exception {
        Host.key(Host.SOFT_RIGHT);
        assertTrue(Host.waitFor(8000, () -> num("phase") == 2 && num("titleStage") == 1));
        Host.key(Host.FIRE);
        assertTrue(Host.waitFor(3000, () -> num("phase") == 4 && num("frontEndScreen") == 0 && num("menuStage") == 1));
    }

    /** Moves the menu cursor down to the item and selects it. */
    static void choose(int item) throws Exception {
        while (num("menuSelection") != item) {
            Host.key(Host.DOWN);
        }
        Host.key(Host.FIRE);
    }

    /** A new game through its briefings to the level; there the score is set and the pause menu opened. */
    static void playToPauseMenu(int score) throws Exception {
        choose(1);
        assertTrue(Host.waitFor(60000, () -> {
            int phase = num("phase");
            if (phase != 10) {
                Host.key(phase == 6 ? Host.SOFT_LEFT : Host.FIRE);
            }
            return phase == 10 && (Boolean) GamePlay.get(game, "active");
        }));
        GameCanvas.shotScore = score;
        Host.sleep(300);
        Host.key(Host.SOFT_LEFT);
        assertTrue(Host.waitFor(2000, () -> (Boolean) GamePlay.get(game, "pauseMenuOpen") && GameCanvas.totalScore == score));
    }

    /** Chooses 积分上传 in the pause menu: the upload question. */
    static void chooseUpload() throws Exception {
        Host.key(Host.DOWN);
        Host.key(Host.SOFT_LEFT);
        answer(true);
    }
}
