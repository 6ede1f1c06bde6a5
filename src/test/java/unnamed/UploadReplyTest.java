package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import app.core.ChallengeData;
import app.core.GameCenter;
import app.core.PlayerInfo;
import stubs.GameCenterServer;

/**
 * The upload dialog's ends other than the plain reply, opened in the game's overlay as the pause
 * menu opens it: with no server the failure text, with a challenge set the reply after the
 * challenge score; OK closes it either way.
 */
public class UploadReplyTest {
    private static int server;

    @BeforeClass
    public static void startGame() throws Exception {
        server = GameCenterServer.start(0);
        Play.start(false);
    }

    /** Opens the upload question for the score as updateMenu does, says yes and waits for the result. */
    static String upload(int score) throws Exception {
        GameCanvas.getState(Play.game).showDialog((byte) 1, score, new ButtonHandler(Play.game));
        GameCanvas.setDialogOpen(Play.game, true);
        Play.answer(true);
        assertTrue(Host.waitFor(8000, () -> Play.dialogState() == 3));
        String text = Play.dialogText();
        Host.key(Host.SOFT_LEFT);
        assertTrue(Host.waitFor(2000, () -> !Play.dialogUp()));
        return text;
    }

    @Test
    public void noServerShowsFailureText() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("gamecenter.server", "127.0.0.1:" + socket.getLocalPort());
        }
        assertEquals("上传失败，按任意键继续！", upload(30000));
    }

    @Test
    public void challengeScoreUploadedThenReplyShown() throws Exception {
        System.setProperty("gamecenter.server", "127.0.0.1:" + server);
        GameCenter.autoRegister();
        PlayerInfo me = GameCenter.currentUser;
        GameCenter.currentUser = null;
        GameCenter.autoRegister();
        ChallengeData challenge = GameCenter.sponsorChallenge(3, "24", me.uid, "0");
        GameCenter.currentUser = me;
        GameCenter.challengerId = challenge.id;
        assertEquals("成绩已上传，总排行排名第1名", upload(30000));
        assertEquals(30000, ((PlayerInfo) GameCenter.getChallengerSituationList(1, 10, challenge.id).elementAt(0)).score);
        assertEquals("-1", GameCenter.challengerId);
    }
}
