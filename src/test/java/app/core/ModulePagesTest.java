/*
 * Drives each page of the online module inside one running MainMidlet backed by a local
 * GameCenterServer. Pages are reached by enter(state), which sets GameCenter's pendingState, or by
 * choose, which selects an entry and presses fire. Each result is checked on screen through
 * Pages.text and, where a write is involved, back through GameCenter's calls. A test that needs a
 * second player registers one, which makes that player current, then sets currentUser back to me.
 */
package app.core;

import static app.core.Pages.choose;
import static app.core.Pages.enter;
import static app.core.Pages.next;
import static app.core.Pages.select;
import static app.core.Pages.text;
import static app.core.Pages.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import stubs.GameCenterServer;
import unnamed.Host;

/**
 * The module's pages in the started MainMidlet against the stand-in: each state entered through
 * GameCenter's loop shows what the stand-in returned after a write, and the page's actions write
 * through GameCenter. Each test runs as a newly registered player (me).
 */
public class ModulePagesTest {
    /**
     * Registered anew before each test; registering another player later moves currentUser away
     * from it.
     */
    private PlayerInfo me;

    @BeforeClass
    public static void startModule() throws Exception {
        Pages.startModule();
    }

    @Before
    public void toMainPageAsNewPlayer() throws Exception {
        me = Pages.newPlayer();
        // Enters state 0 only when another page is showing, so a test starts on the main page
        // whether or not the previous test went back to it.
        if (!(GameCenter.screens[0] instanceof FeedPage)) {
            enter(0);
        }
        // Clears a toast left by registration or the previous test before any key is sent.
        Pages.hideToast();
    }

    @Test
    public void mainPageLeadsToEachModuleAndBack() throws Exception {
        // Titles in list order; entry 0 is the nickname row, so module i sits at index i + 1.
        String[] titles = {"排行榜", "成就", "挑战", "好友", "消息", "逛逛", "我的账户"};
        FeedPage main = (FeedPage) GameCenter.screens[0];
        for (int i = 0; i < titles.length; i++) {
            main.list.setSelected(i + 1);
            Host.key(Host.FIRE);
            PageBase page = (PageBase) next(main);
            assertEquals(titles[i], page.title);
            // The right soft key is back, and the same FeedPage object must come back rather than
            // a new one.
            Host.key(Host.SOFT_RIGHT);
            assertSame(main, next(page));
        }
    }

    @Test
    public void leaderboardShowsUploadedScoreOverallAndAmongFriends() throws Exception {
        // Uploaded before entering, so the boards fetched for state 1 already hold the score.
        GameCenter.uploadScore(4321, "0");
        ListScreen types = (ListScreen) enter(1);
        ListScreen board = (ListScreen) choose(types.list, "总排行", null);
        assertTrue(text(board.list).contains("第5关"));
        ListScreen scores = (ListScreen) choose(board.list, "总排行", null);
        assertEquals("总排行", scores.title);
        assertTrue(text(scores.list).contains(me.name + "  4321"));
        Host.key(Host.SOFT_RIGHT);
        board = (ListScreen) next(scores);
        scores = (ListScreen) choose(board.list, "好友排行", null);
        // The rank-1 entry of the friends board must be the new player himself.
        assertTrue(text(scores.list).contains("1. " + me.name + "  4321"));
    }

    /** A server that lists its leaderboards without types: state 1 moves on to 12, whose back is the main page. */
    @Test
    public void leaderboardsWithoutTypesShownByState12() throws Exception {
        // Switches the shared server to untyped boards; finally restores it for the later tests.
        GameCenterServer.typedLeaderboards = false;
        try {
            ListScreen boards = (ListScreen) enter(1);
            // State 1 moves straight on to 12 instead of showing a type list.
            assertEquals(12, GameCenter.instance.currentState);
            assertTrue(text(boards.list).contains("第5关"));
            Host.key(Host.SOFT_RIGHT);
            assertTrue(next(boards) instanceof FeedPage);
        } finally {
            GameCenterServer.typedLeaderboards = true;
        }
    }

    @Test
    public void achievementsShowTheUnlockedOneAndItsRanking() throws Exception {
        // Reported before entering so the list fetched for state 2 shows it unlocked; its ranking
        // then lists the player with 20.
        GameCenter.reportAchievement("1358");
        ListScreen page = (ListScreen) enter(2);
        assertTrue(text(page.list).contains("老手（已解锁）单局得分达到25000"));
        page = (ListScreen) choose(page.list, "成就排行", "成就排行");
        assertTrue(text(page.list).contains(me.name + "  20"));
    }

    @Test
    public void challengeListedWithItsSituationThenDeleted() throws Exception {
        PlayerInfo rival = Pages.newPlayer();
        GameCenter.sponsorChallenge(3, "24", me.uid, "0");
        GameCenter.currentUser = me;
        String challenge = rival.name + "向" + me.name + "发起挑战";
        ListScreen page = (ListScreen) enter(3);
        // A new player's record starts with zero wins, losses and honour.
        assertTrue(text(page.list).contains("胜0 负0 胜率0% 荣誉0"));
        assertTrue(text(page.list).contains(challenge + "|应战|详情|删除"));
        // The third argument picks the row's 详情 action among 应战, 详情 and 删除.
        ListScreen situation = (ListScreen) choose(page.list, challenge, "详情");
        // the cursor starts on the first side, not on the challenge's text
        assertEquals(1, situation.list.selectedIndex);
        assertTrue(text(situation.list).contains(rival.name + "  0") && text(situation.list).contains(me.name + "  0"));
        Host.key(Host.SOFT_RIGHT);
        page = (ListScreen) next(situation);
        page = (ListScreen) choose(page.list, challenge, "删除");
        // Deleting reloads the list, which must no longer hold the challenge.
        assertFalse(text(page.list).contains(challenge));
    }

    @Test
    public void challengeRecordShownEmptyWhenItsRequestFails() throws Exception {
        // The property points at a port with no listener only while state 3 loads, so the record
        // request fails and the record line shows its labels without numbers; finally puts the old
        // value back.
        String server = System.getProperty("gamecenter.server");
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("gamecenter.server", "127.0.0.1:" + socket.getLocalPort());
        }
        try {
            assertTrue(text(((ListScreen) enter(3)).list).contains("胜 负 胜率"));
        } finally {
            System.setProperty("gamecenter.server", server);
        }
    }

    @Test
    public void friendRequestAcceptedThenFriendChallengedAndMessaged() throws Exception {
        PlayerInfo friend = Pages.newPlayer();
        // The friend, still current, asks me; currentUser is then set back so the request is
        // accepted under my 请求 tab.
        GameCenter.addFriend(me.uid);
        GameCenter.currentUser = me;
        ListScreen page = (ListScreen) enter(5);
        page = (ListScreen) choose(page.list, "请求", "请求");
        page = (ListScreen) choose(page.list, friend.name, "接受");
        page = (ListScreen) choose(page.list, "好友", "好友");
        page = (ListScreen) choose(page.list, friend.name, "挑战");
        ListScreen compose = (ListScreen) choose(page.list, friend.name, "消息");
        // Fire on the 内容 row opens the InputForm that type fills.
        select(compose.list, "内容", null);
        Host.key(Host.FIRE);
        type("周末一起玩");
        assertEquals("周末一起玩", compose.input.text());
        // Sending returns to the friend list.
        assertEquals("好友", ((ListScreen) choose(compose.list, "发送", null)).title);
        // Read as the friend, the message and challenge must have arrived.
        GameCenter.currentUser = friend;
        assertEquals("周末一起玩", ((Message) GameCenter.getMessageList(1, 10).elementAt(0)).content);
        assertEquals(me.name + "向" + friend.name + "发起挑战", ((ChallengeData) GameCenter.getChallengerArenaList(1, 10).elementAt(0)).content);
    }

    @Test
    public void friendSearchFindsPlayerByNicknameAndAsksHim() throws Exception {
        PlayerInfo other = Pages.newPlayer();
        GameCenter.currentUser = me;
        // State 52 is the friend search form.
        SettingsScreen form = (SettingsScreen) enter(52);
        select(form.list, "昵称", null);
        Host.key(Host.FIRE);
        type(other.name);
        assertEquals(other.name, form.nickField.value);
        ListScreen found = (ListScreen) choose(form.list, "查找", null);
        assertEquals("查找结果", found.title);
        choose(found.list, other.name, "加好友");
        // Read as the other player, his friend requests must start with mine.
        GameCenter.currentUser = other;
        assertEquals(me.uid, ((PlayerInfo) GameCenter.getFriendApplyList(1, 10).elementAt(0)).uid);
    }

    @Test
    public void messageRepliedToThenDeletedAndSystemMessagesAndNewsTabs() throws Exception {
        PlayerInfo friend = Pages.newPlayer();
        // The friend, current here, sends the message; the upload afterwards as me feeds the 动态
        // tab.
        GameCenter.sendMessage(me.uid, "来比一局");
        GameCenter.currentUser = me;
        GameCenter.uploadScore(777, "0");
        String message = friend.name + "：来比一局";
        ListScreen page = (ListScreen) enter(6);
        ListScreen reply = (ListScreen) choose(page.list, message, "回复");
        select(reply.list, "内容", null);
        Host.key(Host.FIRE);
        // The reply holds & and =, which must reach the friend unchanged.
        type("好的 & 赢了=请客");
        page = (ListScreen) choose(reply.list, "发送", null);
        page = (ListScreen) choose(page.list, message, "删除");
        assertFalse(text(page.list).contains(message));
        page = (ListScreen) choose(page.list, "系统消息", "系统消息");
        assertTrue(text(page.list).contains("系统：欢迎你，" + me.name));
        page = (ListScreen) choose(page.list, "动态", "动态");
        assertTrue(text(page.list).contains(me.name + "在总排行得了777分"));
        GameCenter.currentUser = friend;
        assertEquals("好的 & 赢了=请客", ((Message) GameCenter.getMessageList(1, 10).elementAt(0)).content);
    }

    @Test
    public void settingToggledAndOwnPageShowsGamesAndNews() throws Exception {
        GameCenter.uploadScore(888, "0");
        ListScreen page = (ListScreen) enter(8);
        // Choosing the setting flips its label and its stored value to "0".
        page = (ListScreen) choose(page.list, "允许加为好友：开", null);
        assertTrue(text(page.list).contains("允许加为好友：关"));
        assertEquals("0", ((CfgDetail) GameCenter.getSettingList().elementAt(0)).value);
        // Choosing my own name opens my page with this game and my news.
        ImageScreen own = (ImageScreen) choose(page.list, me.name, null);
        assertTrue(text(own.list).contains("本游戏  有"));
        assertTrue(text(own.list).contains(me.name + "在总排行得了888分"));
    }

    @Test
    public void nicknameChecksThenChangeShownOnMainPageAndToastGoesAway() throws Exception {
        FeedPage main = (FeedPage) GameCenter.screens[0];
        // Each pair is an input and the toast it must produce.
        String[][] refused = {{"ab", "输入的昵称长度请大于4,小于16"}, {"ab c!", "含有特殊字符"}, {"", "输入的昵称长度请大于4,小于16"},
                {"十七个字符的昵称太长了吧", "输入的昵称长度请大于4,小于16"}};
        for (String[] nickname : refused) {
            main.list.setSelected(0);
            // Hidden each time, since the previous refusal's toast would take the fire key.
            Pages.hideToast();
            Host.key(Host.FIRE);
            type(nickname[0]);
            assertEquals(nickname[1], MainMidletNoServerTest.toast());
        }
        // Built from the UID, so it is unique per player and passes the checks.
        String name = "新人" + me.uid;
        Pages.hideToast();
        Host.key(Host.FIRE);
        type(name);
        assertEquals(name, ((ListItem) ((TextItem) main.playerPanel.children.elementAt(0)).rows.elementAt(0)).text);
        assertEquals("昵称已改为" + name, MainMidletNoServerTest.toast());
        // The toast goes away by itself within five seconds, and the main page is still the same
        // object.
        assertTrue(Host.waitFor(5000, () -> !GameCenter.screens[1].visible));
        assertSame(main, GameCenter.screens[0]);
    }

    @Test
    public void tapsReachTheTopmostScreen() throws Exception {
        FeedPage main = (FeedPage) GameCenter.screens[0];
        GameCenter.showToast("提示");
        // A tap near the top goes to the toast, the topmost screen, and dismisses it.
        tap(120, 5);
        assertTrue(Host.waitFor(1000, () -> !GameCenter.screens[1].visible));
        // The screen y of entry 1, allowing for the list's scroll, five pixels into the entry.
        tap(20, main.list.y - main.list.top + main.list.offsetOf(1) + 5);
        PageBase page = (PageBase) next(main);
        assertEquals("排行榜", page.title);
        // A tap in the bottom-right corner acts as back.
        tap(230, 315);
        assertSame(main, next(page));
    }

    /**
     * Press and release are each followed by 150 ms so the MIDlet handles them as separate events.
     */
    private static void tap(int x, int y) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        display.pointerPressed(x, y);
        Host.sleep(150);
        display.pointerReleased(x, y);
        Host.sleep(150);
    }
}
