package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GameCenter's calls against the stand-in, in the started MainMidlet: a write, then the read that
 * shows it, each as a newly registered player; then the error paths.
 */
public class GameCenterCallsTest {
    private PlayerInfo me;

    @BeforeClass
    public static void startModule() throws Exception {
        Pages.startModule();
    }

    @Before
    public void register() {
        me = newPlayer();
    }

    /** Registers a new player, who becomes the current user. */
    private static PlayerInfo newPlayer() {
        GameCenter.autoRegister();
        return GameCenter.currentUser;
    }

    @Test
    public void scoreUploadedThenListedInHighScores() {
        assertEquals("0", GameCenter.fetchMessages(4321, "0")[0]);
        assertEquals(4321, find(GameCenter.getHighScores(1, 10), me.uid).score);
    }

    @Test
    public void messageSentThenReceivedThenDeleted() {
        PlayerInfo sender = newPlayer();
        GameCenter.sendMessage(me.uid, "你好，朋友 hi");
        GameCenter.currentUser = me;
        Message message = (Message) GameCenter.getMessageList(1, 10).elementAt(0);
        assertArrayEquals(new String[]{sender.uid, "你好，朋友 hi"}, new String[]{message.fromId, message.content});
        assertTrue(GameCenter.deleteMessage(message.id));
        assertEquals(0, GameCenter.getMessageList(1, 10).size());
    }

    @Test
    public void friendAddedAcceptedThenListed() {
        PlayerInfo asker = newPlayer();
        assertTrue(GameCenter.addFriend(me.uid));
        GameCenter.currentUser = me;
        find(GameCenter.getFriendApplyList(1, 10), asker.uid);
        assertTrue(GameCenter.acceptFriend(asker.uid));
        find(GameCenter.getFriendList(1, 10), asker.uid);
    }

    @Test
    public void settingUpdatedThenReadBack() {
        assertTrue(GameCenter.updateUserSetting("2", "0"));
        CfgDetail setting = (CfgDetail) GameCenter.getSettingList().elementAt(1);
        assertArrayEquals(new String[]{"2", "0"}, new String[]{setting.id, setting.value});
    }

    @Test
    public void challengeSponsoredScoredListedThenDeleted() {
        newPlayer();
        ChallengeData challenge = GameCenter.sponsorChallenge(3, "24", me.uid, "0");
        assertEquals("0", challenge.status);
        GameCenter.challengerId = challenge.id;
        assertTrue(GameCenter.uploadChallengeScore(900)[1].endsWith("您的擂台分数为:900 擂台排名为:1"));
        assertEquals(challenge.id, ((ChallengeData) GameCenter.getChallengerArenaList(1, 10).elementAt(0)).id);
        assertTrue(GameCenter.deleteChallenger(challenge.id));
        assertEquals(0, GameCenter.getChallengerArenaList(1, 10).size());
    }

    @Test
    public void achievementUnlockedThenShownUnlocked() {
        assertEquals("0", GameCenter.reportAchievement("1359")[0]);
        Vector achievements = GameCenter.getAchievementList();
        for (int i = 0; i < achievements.size(); i++) {
            assertEquals(i == 2, ((Achievement) achievements.elementAt(i)).unlocked);
        }
    }

    /** The same request again within a second is held back, then sent by the retry a second later. */
    @Test
    public void repeatedRequestWithinASecondIsSentASecondLater() {
        assertEquals(2, GameCenter.getSettingList().size());
        long start = System.currentTimeMillis();
        assertEquals(2, GameCenter.getSettingList().size());
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    @Test
    public void status1003RegistersAgain() {
        GameCenter.currentUser.uid = "1";
        assertEquals(0, GameCenter.getFriendList(1, 10).size());
        assertNotEquals("1", GameCenter.currentUser.uid);
        assertTrue(GameCenter.currentUser.name.endsWith(GameCenter.currentUser.uid));
    }

    @Test
    public void nonZeroStatusShownThroughItsMessage() throws Exception {
        assertFalse(GameCenter.addFriend("1"));
        assertEquals("用户不存在", MainMidletNoServerTest.toast());
    }

    private static PlayerInfo find(Vector players, String uid) {
        for (int i = 0; i < players.size(); i++) {
            if (uid.equals(((PlayerInfo) players.elementAt(i)).uid)) {
                return (PlayerInfo) players.elementAt(i);
            }
        }
        throw new AssertionError("no player " + uid + " in the list");
    }
}
