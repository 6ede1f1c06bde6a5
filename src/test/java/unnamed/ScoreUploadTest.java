/*
 * Connects to a local GameCenterServer at start and plays to the pause menu with a score of 30000,
 * then uploads it. It checks the result text, the top high-score entry and the achievement flags
 * through GameCenter's calls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import app.core.Achievement;
import app.core.GameCenter;
import app.core.PlayerInfo;
import stubs.GameCenterServer;

/** The pause menu's 积分上传 against the stand-in: the reply, the score in the high scores, the achievements reached. */
public class ScoreUploadTest {
    @Test
    public void uploadedScoreIsListedAndItsTwoThresholdsUnlocked() throws Exception {
        System.setProperty("gamecenter.server", "127.0.0.1:" + GameCenterServer.start(0));
        Play.start(true);
        Play.toMenu();
        // playToPauseMenu sets shotScore, so totalScore is 30000 when the game pauses.
        Play.playToPauseMenu(30000);
        Play.chooseUpload();
        assertTrue(Host.waitFor(5000, () -> Play.dialogState() == 3));
        assertEquals("成绩已上传，总排行排名第1名", Play.dialogText());
        Host.key(Host.SOFT_LEFT);
        assertTrue(Host.waitFor(2000, () -> !Play.dialogUp() && Play.num("menuState") == 0));
        PlayerInfo best = (PlayerInfo) GameCenter.getHighScores(1, 10).elementAt(0);
        // uid and score are joined into one string, so a mismatch shows both values.
        assertEquals(GameCenter.currentUser.uid + " 30000", best.uid + " " + best.score);
        // Unlocking can trail the reply, so this waits up to 3 seconds; the assert after it
        // reports the actual list.
        Host.waitFor(3000, () -> unlocked().equals("[true, true, false, false, false]"));
        assertEquals("[true, true, false, false, false]", unlocked());
    }

    /**
     * Returns the unlocked flags in list order as Arrays.toString text, for example "[true,
     * false]".
     */
    static String unlocked() {
        Vector achievements = GameCenter.getAchievementList();
        boolean[] unlocked = new boolean[achievements.size()];
        for (int i = 0; i < unlocked.length; i++) {
            unlocked[i] = ((Achievement) achievements.elementAt(i)).unlocked;
        }
        return java.util.Arrays.toString(unlocked);
    }
}
