package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameCenter's calls against the stand-in, in the started MainMidlet: the error paths. */
public class GameCenterCallsTest {
    @BeforeClass
    public static void startModule() throws Exception {
        Pages.startModule();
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
}
