/*
 * Connects a game to an online game-center service and runs its pages on a canvas thread of their
 * own. start swaps the host's Displayable for a new GameCanvas showing this screen, and restore
 * hands the display back. Every server call goes through requestBytes and fetchBytes, which build
 * a signed GET with the query in the URL, refuse an identical request repeated within a second,
 * and return the raw XML bytes. Callers either cut status and message out of the text by substring
 * search or feed the bytes to the XmlReader parsers below, which also leave the list paging in the
 * static currentPage and pageCount. onStateEntered and tick move between states and keep the
 * current page in screens[0] and a toast in screens[1].
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.xmlpull.v1.XmlPullParser;

import sdk.core.api.AppConfig;
import game.screen.GameCanvas;
import game.screen.GameScreen;
import unnamed.ConnectionCheck;
import unnamed.MergeSorter;

/**
 * Entry point of the online module: owns the canvas thread, the server
 * requests and the Display handoff to and from the host MIDlet.
 */
public final class GameCenter extends GameScreen implements GameListener {

    /**
     * Sent as leaderboard_id by uploadChallengeScore; uploadScore and getHighScoresFor take a
     * parameter of the same name, which hides this field inside them.
     */
    public static String leaderboardId = "";

    /**
     * Indexed 0 to 7; parseModules writes slots 0, 1, 2, 3, 5, 6 and 7 from the reply, and
     * FeedPage reads the same slots when it builds its entries.
     */
    public static boolean[] modulesEnabled; //各个模块是否启用（排行榜，成就，挑战，好友，消息等）
    /**
     * Set by autoRegister, null when registration fails; fetchBytes adds its ub and uid as the UB
     * and UID headers, and handleEvent updates its name after a nickname change the server
     * accepts.
     */
    public static PlayerInfo currentUser;
    /**
     * Set by setKeys and sent with every request as the X-OF-Key header.
     */
    private static String appKey = "";
    /**
     * Set by setKeys; signature uses it both inside the signed text and, followed by "&", as the
     * HMAC key.
     */
    private static String encodeKey = "";
    /**
     * Set by setKeys and placed into the path of most requests, so it must be set before the first
     * call.
     */
    private static int applicationId = 0;
    /**
     * Replaced on each start; resetState drops the previous canvas before the new one is made.
     */
    static GameCanvas canvas = null;
    public static MIDlet midlet;
    /**
     * Whatever the host had on screen when start ran; restore shows it again.
     */
    private static Displayable previousDisplayable;
    public static AppConfig appConfig;
    /**
     * Set by start and cleared by restore; showToast writes screens only while it is true.
     */
    public static boolean active = false;
    /**
     * When non-empty, fetchBytes sends it as the x-up-calling-line-id header.
     */
    public static String callingLineId = "";
    public static boolean debugMode = false;
    /**
     * The text "-1" means no challenge: hasChallenger compares against it, start and
     * clearChallenger restore it, and uploadChallengeScore sends the current value as
     * challenger_id.
     */
    public static String challengerId = "-1";

    public static boolean pendingLoad = false;

    /**
     * State 0 puts this page into screens[0] as it stands, and tick leaves state 99 for state 0
     * only once it is non-null.
     */
    FeedPage feedPage; //base main page

    /**
     * Chosen by loadLeaderboardTypes from the root element of its reply: true for
     * gameLeaderboardListResponse, false for leaderboardResponse.
     */
    public static boolean rankByType = true;

    /**
     * True after start(MIDlet, AppConfig), false after start(MIDlet).
     */
    public static boolean fullStart = true;

    /**
     * tick leaves state 100 for state 7 as soon as this is non-null.
     */
    GameListScreen listScreen;

    public static boolean starting = false;

    /**
     * The constructor sets it and start sets it again; restore, getInputForm, FeedPage and
     * loadLeaderboardTypes reach the live screen through it.
     */
    public static GameCenter instance;

    /**
     * Painted in index order, so a toast in slot 1 draws over the page in slot 0; the constructor
     * replaces the array each time a new instance is made.
     */
    public static Screen[] screens;

    // Spinner / loading tick
    private int spinnerStep;
    /**
     * spinnerStep picks one of five positions and sizes for the loading square and spinnerTick
     * halves its pace; drawScreen advances both only while loading is set.
     */
    private int spinnerTick;
    /**
     * While true, drawScreen draws the spinner and tick neither updates screens nor delivers
     * touches; startLoading and stopLoading let other classes set it.
     */
    private static boolean loading;

    /**
     * Paging of the last parsed list: parseList and parseMessages reset both to 1, then copy the
     * pagecount and currentPage attributes of a nested list element if the reply has one.
     */
    public static int currentPage = 1;
    public static int pageCount = 1;

    /**
     * Path, query and time of the last request that got past the duplicate check in fetchBytes; an
     * identical path and query within minRequestInterval milliseconds of that time get null
     * without a connection.
     */
    private static String lastUrl = "";
    private static String lastData = "";
    private static long lastRequestTime = 0;
    /**
     * With 1000 ms, a second identical request made 200 ms after the first is refused once, and
     * the one-second retry in requestBytes then sends it at about 1200 ms.
     */
    private static long minRequestInterval = 1000L;

    /**
     * Created once by getInputForm; handleEvent recognises events from it by identity, so every
     * text entry in the module shares this one form.
     */
    private static InputForm inputForm;

    /**
     * Every built-in image below is cut from this single sheet, so the crop numbers depend on its
     * layout.
     */
    private static Image spriteSheet;
    /**
     * Final, so assigned exactly once in the static block when the class is first loaded; later
     * starts reuse the same images.
     */
    public static final Image rowIcon, focusedRowIcon, arrow, panel;
    public static Image checkOn = null;
    public static Image checkOff = null;
    public static Image avatar = null;
    public static Image button = null;

    static {
        // Read from the JAR resource /res/p.png during class initialisation, before any start
        // call.
        spriteSheet = UiUtil.loadImage("/res/p.png");

        rowIcon = UiUtil.crop(spriteSheet, 1, 1, 32, 32);
        focusedRowIcon = UiUtil.crop(spriteSheet, 70, 1, 32, 32);
        arrow = UiUtil.crop(spriteSheet, 81, 37, 11, 8);
        panel = UiUtil.crop(spriteSheet, 1, 55, 100, 50);
        checkOn = UiUtil.crop(spriteSheet, 103, 17, 15, 15);
        checkOff = UiUtil.crop(spriteSheet, 103, 1, 15, 15);
        avatar = UiUtil.crop(spriteSheet, 34, 1, 35, 35);
        button = UiUtil.crop(spriteSheet, 1, 37, 80, 17);
    }

    /** Start the canvas thread and show it in place of the host's current Displayable. */
    public static void start(MIDlet midlet, AppConfig config) {
        // Marks a full start; the lighter start(MIDlet) clears it instead.
        fullStart = true;

        GameCenter.appConfig = config;
        // GameScreen and GameCanvas statics survive a previous launch in the same VM, so they are
        // reset before the new canvas and screen are made.
        resetState();
        active = true;
        GameCenter.midlet = midlet;
        starting = true;

        // Lists and images cached by an earlier session are dropped so each page fetches afresh,
        // and System.gc asks the VM to reclaim them before new objects are allocated.
        ApiCache.leaderboards = null;
        ApiCache.cachedList = null;
        CacheStore.messageCache = null;
        CacheStore.listCache = null;
        CacheStore.imageCache = null;

        ResourceCache.pageCache = null;
        ResourceCache.iconCache = null;

        System.gc();

        // A challenge left over from an earlier session would otherwise make hasChallenger true.
        challengerId = "-1";

        // The canvas and this screen both exist before the thread starts and before setScreen
        // hands the screen to the canvas.
        canvas = new GameCanvas();

        instance = new GameCenter();

        new Thread(canvas).start();
        GameCanvas.setScreen(instance);
        // Saved just before setCurrent replaces it, so restore can return exactly to the host's
        // own screen.
        previousDisplayable = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(canvas);


    }


    /**
     * Lighter start that opens on the download page: appConfig, the caches and challengerId are
     * left untouched, and the constructor's state 99 is overridden with 100.
     */
    public static void start(MIDlet midlet) {
        fullStart = false;

        resetState();
        active = true;
        GameCenter.midlet = midlet;
        starting = true;

        canvas = new GameCanvas();
        instance = new GameCenter();
        // State 100 shows DownloadMenuScreen and starts LoadingThread in tick, skipping the
        // main-page load of state 99.
        instance.pendingState = 100;

        new Thread(canvas).start();
        GameCanvas.setScreen(instance);
        previousDisplayable = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(canvas);
    }

    /** Return to the host MIDlet's previous Displayable. */
    public static void restore() {
        // active is cleared first so showToast stops writing screens; -1 is not a state
        // onStateEntered handles, so no page is built for it before the host display comes back.
        active = false;
        instance.pendingState = -1;
        Display.getDisplay(midlet).setCurrent(previousDisplayable);
        GameCanvas.stopped = true;
    }

    /**
     * Clear static state left over from a previous launch.
     */
    private static void resetState() {
        // Each start makes a new canvas and saves a new previous Displayable, so the old ones are
        // dropped here.
        canvas = null;
        previousDisplayable = null;
        // GameScreen statics
        GameScreen.instanceCount = 0;
        GameScreen.defaultSpeed = 10;
        // GameCanvas statics
        GameCanvas.paused = false;
        GameCanvas.stopped = false;
        GameCanvas.loaded = false;
        GameCanvas.needsRepaint = false;
        GameCanvas.midlet = null;
        GameCanvas.graphics = null;
        GameCanvas.frameStart = 0L;
        GameCanvas.frameTime = 0L;
        GameCanvas.frameCount = 0;
        GameCanvas.initialized = false;
        GameCanvas.backBuffer = null;
    }

    /**
     * Sets instance before anything else, replaces screens and modulesEnabled, and turns all eight
     * modules on until loadModulesEnabled hears from the server.
     */
    public GameCenter() {
        instance = this;
        this.screens = new Screen[2];
        modulesEnabled = new boolean[8];
        for (int i = 0; i < modulesEnabled.length; i++) {
            modulesEnabled[i] = true;
        }
        // Open on the loading state; tick() moves on once the main page exists.
        super.pendingState = 99;
    }

    /**
     * For callers outside this class; see loading for what the flag changes in drawing and input.
     */
    public static void startLoading() {
        loading = true;
    }

    /**
     * Clears the flag set by startLoading; onStateEntered and tick also clear it when their pages
     * are ready.
     */
    public static void stopLoading() {
        loading = false;
    }

    /**
     * Must run before any request: applicationId goes into the paths, appKey into the X-OF-Key
     * header and encode into the signature. The log prints the id but masks both keys.
     */
    public static void setKeys(int appId, String key, String encode) {
        applicationId = appId;
        appKey = key;
        encodeKey = encode;
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        System.out.println("ApplicationId:" + appId);
        System.out.println("Key:***");
        System.out.println("EncodeKey:***");
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

    }

    /**
     * Device key codes for the left and right soft keys, stored on GameCanvas for its key
     * handling.
     */
    public static void setSoftKeys(int leftCode, int rightCode) {
        GameCanvas.keyCodeLeftSoft = leftCode;
        GameCanvas.keyCodeRightSoft = rightCode;
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        System.out.println("leftSoftKeyCode:" + leftCode);
        System.out.println("rightSoftKeyCode:" + rightCode);
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

    }

    /**
     * Calls fetchAutoReg up to three times, sleeping one second before the second and third, and
     * keeps the last result in currentUser. The loop stops as soon as ConnectionCheck.isConnected
     * returns true, whatever fetchAutoReg returned, so currentUser can be null after an early stop
     * as well as after three attempts.
     */
    public static void autoRegister() {

        int count = 0;//尝试的次数
        while (count < 3) {
            if (count != 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            count++;
            currentUser = fetchAutoReg();
            if (ConnectionCheck.isConnected()) {
                break;
            }
        }

        System.out.println(currentUser);
    }

    /**
     * Returns the parsed user only when the reply status is "0"; any other status toasts the
     * server message and returns null. isOk separates a missing reply, which gets the
     * network-settings toast, from a failure after bytes arrived, which gets the maintenance
     * toast.
     */
    private static PlayerInfo fetchAutoReg() {
        boolean isOk = false;
        try {
            String relativeUrl = "/op/games/" + applicationId + "/auto_reg";


            // requestBytes already retries once after a second, so null here means both attempts
            // failed or were refused.
            byte[] bytes = requestBytes(relativeUrl, null);

            if (bytes == null) {
                // Thrown so the catch below runs with isOk still false and reports a connection
                // problem.
                throw new IOException("no reply");
            }
            isOk = true;

            String xml = new String(bytes, "UTF-8");
            System.out.println(xml);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

            // parseUser starts at the top of the reply and reads until a user or highScore end
            // tag, or to the end of the document; the status is then found separately in the same
            // text.
            PlayerInfo user = parseUser(newXmlReader(bis));
            bis.close();
            String status = extractStatus(xml);


            if (status.equals("0")) {
                // success branch: returns BEFORE the error toast.
                return user;
            } else {
                String statusRemark = extractMessage(xml);
                showToast(statusRemark);
                return null;
            }

        } catch (Exception e) {
            {
                if (!isOk) {
                    System.out.println("net bad....!!!!!!!!!!");

                    showToast("连接失败,请修改网络设置,采用CMWAP连接");
                } else {
                    System.out.println("net ok....!!!!!!!!!!");

                    showToast("系统维护中,请稍后登陆");
                }
            }
            // As in the other request methods, the call name and exception text are kept in
            // GameCanvas.hintText.
            GameCanvas.hintText = "getLoginInfo:" + e.getMessage();
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Sends the new nickname as name and returns true only for status "0"; the server message is
     * toasted whatever the status. A null reply makes new String throw, so it ends in the catch
     * and returns false.
     */
    private static boolean updateNickName(String nickName) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/up_nick_name";
            String data = "name=" + nickName;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("upNickName " + xml);

            // Toasts before the status test, so both success and refusal show the server's own
            // wording.
            showMessage(xml);
            String status = extractStatus(xml);


            if (status.equals("0")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {

            GameCanvas.hintText = "upNickName:" + e.getMessage();

            e.printStackTrace();

            return false;
        }

    }

    /**
     * Sends a text to one friend and returns nothing; the server message is toasted and any
     * failure only goes to hintText and the stack trace.
     */
    public static void sendMessage(String friendId, String messageText) {


        try {

            System.out.println("sending message to.......");
            String relativeUrl = "/op/message/send_message";
            // The message text is URL-encoded before joining the query, and fetchBytes passes the
            // whole query through encodeQuery as well.
            String data = "friendId=" + friendId + "&message=" + UrlEncoder.encode(messageText, "UTF-8");


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("sendMsgTo " + xml);

            showMessage(xml);


        } catch (Exception e) {

            GameCanvas.hintText = "sendMsgTo:" + e.getMessage();

            e.printStackTrace();
        }

    }

    /**
     * friendId is the only parameter; the reply message is toasted and true means status "0". A
     * reply without message or status tags makes substring throw, which also ends in false.
     */
    public static boolean deleteFriend(String uid) {
        try {
            String relativeUrl = "/op/friend_requests/friend_delete";
            String data = "friendId=" + uid;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("deleteUserFriend " + xml);

            showMessage(xml);
            String status = extractStatus(xml);


            if (status.equals("0")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {

            GameCanvas.hintText = "deleteUserFriend:" + e.getMessage();

            e.printStackTrace();

            return false;
        }

    }

    /**
     * Sends a friend request to uid; the toast and return follow the same rules as deleteFriend.
     */
    public static boolean addFriend(String uid) {
        try {
            String relativeUrl = "/op/friend_requests/friend_add";
            String data = "friendId=" + uid;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("addFriend" + xml);

            showMessage(xml);
            String status = extractStatus(xml);


            if (status.equals("0")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {

            GameCanvas.hintText = "addFriend" + e.getMessage();

            e.printStackTrace();

            return false;
        }

    }

    /**
     * Accepts a pending request from uid; the toast and return follow the same rules as
     * deleteFriend.
     */
    public static boolean acceptFriend(String uid) {
        try {
            String relativeUrl = "/op/friend_requests/friend_accept";
            String data = "friendId=" + uid;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("addFriend" + xml);

            showMessage(xml);
            String status = extractStatus(xml);


            if (status.equals("0")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {

            GameCanvas.hintText = "addFriend" + e.getMessage();

            e.printStackTrace();

            return false;
        }

    }

    /**
     * Declines a pending request from uid; the toast and return follow the same rules as
     * deleteFriend.
     */
    public static boolean ignoreFriend(String uid) {
        try {
            String relativeUrl = "/op/friend_requests/friend_ignore";
            String data = "friendId=" + uid;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("ignoreFriend" + xml);

            showMessage(xml);
            String status = extractStatus(xml);


            if (status.equals("0")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {

            GameCanvas.hintText = "ignoreFriend" + e.getMessage();

            e.printStackTrace();

            return false;
        }

    }

    /**
     * Returns a pair {code, text}: {"0", server message} for status "0", and {"999", a fixed
     * failure text} for any other status or exception, so the server's own non-zero code is not
     * passed on. The leaderboardId parameter hides the static field.
     */
    public static String[] uploadScore(int score, String leaderboardId) {


        try {

            // The path ends in a slash; the leaderboard and score travel in the query.
            String relativeUrl = "/op/games/" + applicationId + "/leaderboards/";
            String data;
            {
                data = "leaderboard_id=" + leaderboardId + "&score=" + score;
            }


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("uploadScore " + xml);

            String[] resultParams = null;
            String status = extractStatus(xml);

            if (status.equals("0")) {
                String statusRemark = extractMessage(xml);
                resultParams = new String[]{"0", statusRemark};
            } else {
                resultParams = new String[]{"999", "上传成绩失败，请稍后再试"};
            }

            System.out.println("+++++++++=+++++" + resultParams[0] + resultParams[1]);
            return resultParams;

        } catch (Exception e) {

            GameCanvas.hintText = "uploadScore:" + e.getMessage();

            e.printStackTrace();

            return new String[]{"999", "上传成绩失败，请稍后再试"};
        }

    }

    /**
     * Writes one setting by its id; the reply message is toasted and true means status "0". The
     * value joins the query as given and is encoded only by encodeQuery in fetchBytes.
     */
    public static boolean updateUserSetting(String configId, String configValue) {
        try {
            String relativeUrl = "/op/user/update_userCfg";
            String data = "config_id=" + configId + "&config_value=" + configValue;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("updateUserSetting" + xml);

            showMessage(xml);
            String status = extractStatus(xml);


            if (status.equals("0")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {

            GameCanvas.hintText = "updateUserSetting" + e.getMessage();

            e.printStackTrace();

            return false;
        }

    }

    /**
     * True for any value other than the "-1" sentinel, an empty string included.
     */
    public static boolean hasChallenger() {
        if (challengerId.equals("-1")) {
            return false;
        } else {
            return true;
        }
    }

    public static void clearChallenger() {
        challengerId = "-1";
    }

    /**
     * Creates a challenge with fixed people_num 1, honor_use 0 and challenger_type 0. For status
     * "0" it parses the reply into a ChallengeData, marks its status "0" and toasts success; for
     * another status it returns an empty ChallengeData carrying that status and the server
     * message. Null is returned only when an exception is thrown, for example with no reply or
     * missing tags.
     */
    public static ChallengeData sponsorChallenge(int experimentNum, String timeLong, String byChallengerUid, String gameLeaderboardId) {

        try {
            String relativeUrl = "/op/games/" + applicationId + "/challenger/user_sponsor_challenge";
            String data;
            {
                data = "experiment_num=" + experimentNum + "&time_long=" + timeLong + "&people_num=1" + "&honor_use=0"
                        + "&challenger_type=0" + "&by_challenger_uid=" + byChallengerUid + "&g_leaderboard_id=" + gameLeaderboardId;
            }


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("sponsor_challenger " + xml);

            String status = extractStatus(xml);
            ChallengeData challengerInfo = null;

            if ("0".equals(status)) {
                // parseChallenger starts at the top of the reply and reads until the first
                // challenger end tag or the end of the document.
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                challengerInfo = parseChallenger(newXmlReader(bis));
                challengerInfo.status = "0";
                showToast("创建挑战成功");
            } else {
                challengerInfo = new ChallengeData();
                challengerInfo.status = status;
                challengerInfo.message = extractMessage(xml);
            }
            return challengerInfo;

        } catch (Exception e) {

            GameCanvas.hintText = "sponsor_challenger:" + e.getMessage();

            e.printStackTrace();
            return null;
        }

    }

    /**
     * Reports a score for the challenge in challengerId on the static leaderboardId. For status
     * "0", if the text contains "user" anywhere, message, challengeScore and challengeRank are
     * joined with fixed labels; otherwise only the message is used. Example: message "ok", score
     * 120 and rank 3 give "ok 您的擂台分数为:120 擂台排名为:3".
     */
    public static String[] uploadChallengeScore(int score) {

        try {
            String relativeUrl = "/op/games/" + applicationId + "/challenger/upload_challenge_score";
            String data = "challenger_id=" + challengerId + "&leaderboard_id=" + leaderboardId + "&challenge_score=" + score;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("uploadChallengerResult " + xml);

            String[] resultParams = null;
            String status = extractStatus(xml);
            if (status.equals("0")) {
                String statusRemark = "";
                String[] startTags = new String[3];
                String[] endTags = new String[3];
                startTags[0] = "<message>";
                endTags[0] = "</message>";

                startTags[1] = "<challengeScore>";
                endTags[1] = "</challengeScore>";
                startTags[2] = "<challengeRank>";
                endTags[2] = "</challengeRank>";

                // A plain substring search over the whole reply, so "user" inside any tag name or
                // text selects this branch.
                if (xml.indexOf("user") != -1) {
                    if (xml.indexOf(startTags[0]) != -1) {
                        // Each field is cut between its first start tag and its first end tag; if
                        // the start tag is present but the end tag is not, substring throws and
                        // the catch returns the "999" pair.
                        statusRemark += xml.substring(xml.indexOf(startTags[0]) + startTags[0].length(), xml.indexOf(endTags[0]));
                    }
                    if (xml.indexOf(startTags[1]) != -1) {
                        statusRemark += " 您的擂台分数为:";
                        statusRemark += xml.substring(xml.indexOf(startTags[1]) + startTags[1].length(), xml.indexOf(endTags[1]));
                    }
                    if (xml.indexOf(startTags[2]) != -1) {
                        statusRemark += " 擂台排名为:";
                        statusRemark += xml.substring(xml.indexOf(startTags[2]) + startTags[2].length(), xml.indexOf(endTags[2]));
                    }
                    resultParams = new String[]{"0", statusRemark};

                } else {
                    if (xml.indexOf(startTags[0]) != -1) {
                        statusRemark = xml.substring(xml.indexOf(startTags[0]) + startTags[0].length(), xml.indexOf(endTags[0]));
                    }
                    resultParams = new String[]{"0", statusRemark};

                }

            } else {
                resultParams = new String[]{"999", "上传游戏挑战成绩失败,请稍后再试"};
            }
            System.out.println("++++++++++++++" + resultParams[0] + resultParams[1]);

            return resultParams;

        } catch (Exception e) {

            GameCanvas.hintText = "uploadChallengerResult:" + e.getMessage();

            e.printStackTrace();
            return new String[]{"999", "上传挑战成绩失败，请稍后再试"};
        }

    }

    /**
     * Deletes a challenge by id; the parameter hides the static challengerId, which is left as it
     * was.
     */
    public static boolean deleteChallenger(String challengerId) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/challenger/delete_challenger";
            String data = "challengerId=" + challengerId;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("deleteChallenger " + xml);

            showMessage(xml);
            String status = extractStatus(xml);


            if (status.equals("0")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {

            GameCanvas.hintText = "deleteChallenger:" + e.getMessage();

            e.printStackTrace();

            return false;
        }

    }

    /**
     * Returns the player's challenge record as parsed by parseUserChallenger: four slots for
     * victoryNum, failureNum, ratio and honorPoints, each null if its tag is absent. On an
     * exception it returns new String[3], all null and one slot shorter than the parsed result.
     */
    public static String[] getUserChallenger() {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/challenger/user_challenger";
            String data = null;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getUserChallenger:" + xml);

            return parseUserChallenger(new ByteArrayInputStream(bytes));

        } catch (Exception e) {

            GameCanvas.hintText = "getUserChallenger:" + e.getMessage();

            e.printStackTrace();
            return new String[3];
        }

    }

    /**
     * The list fetchers share this shape: a paged query, the reply handed to parseList, and an
     * empty Vector on any exception, a null reply included. parseList also leaves the reply's
     * paging in currentPage and pageCount for the page that shows the list.
     */
    public static Vector getFriendScores(int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/leaderboards/friends_scores";
            String data = "pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("friends_scores" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "friends_scores:" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }

    }

    /**
     * data_span is fixed at 0; user and highScore elements in the reply come back as PlayerInfo
     * objects.
     */
    public static Vector getHighScores(int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/leaderboards/high_scores";
            String data = "data_span=0&pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("highScoresTop10" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "highScoresTop10:" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }

    }

    /**
     * The same request as getHighScores for one chosen leaderboard and leaderboard_type; both
     * parameters hide nothing static except leaderboardId.
     */
    public static Vector getHighScoresFor(String leaderboardId, String leaderboardType, int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/leaderboards/high_scores";
            String data = "data_span=0&pageNo=" + pageNo + "&pageSize=" + pageSize + "&leaderboard_id=" + leaderboardId +
                    "&leaderboard_type=" + leaderboardType;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("highScoresTop10" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "highScoresTop10:" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }

    }

    /**
     * Toasts the text between the first <message> and </message>; without those tags substring
     * throws StringIndexOutOfBoundsException, which each calling method's catch handles.
     */
    private static void showMessage(String xml) {
        String messageHead = "<message>";
        String messageRear = "</message>";
        String message = xml.substring(xml.indexOf(messageHead) + messageHead.length(), xml.indexOf(messageRear));
        System.out.println("+++message:" + message);
        showToast(message);
    }

    /**
     * The same cut as showMessage without the toast. Example:
     * "<r><status>0</status><message>ok</message></r>" gives "ok".
     */
    private static String extractMessage(String xml) {
        String messageHead = "<message>";
        String messageRear = "</message>";
        String message = xml.substring(xml.indexOf(messageHead) + messageHead.length(), xml.indexOf(messageRear));
        return message;
    }

    /**
     * Text between the first <status> and </status>, not trimmed, so callers comparing with "0"
     * need the server to send it without spaces.
     */
    private static String extractStatus(String xml) {
        String statusHead = "<status>";
        String statusRear = "</status>";
        String status = xml.substring(xml.indexOf(statusHead) + statusHead.length(), xml.indexOf(statusRear));
        return status;
    }

    /**
     * Both filters are optional: a null or empty nickname or phone is left out, and a given one is
     * trimmed. Example: nickname " ab ", no phone, page 1 of 10 gives
     * "pageNo=1&pageSize=10&name=ab".
     */
    public static Vector findPlayers(String nickname, String phone, int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/friend_requests/friend_query";
            String data = "pageNo=" + pageNo + "&pageSize=" + pageSize;
            if (nickname != null && !"".equals(nickname)) {
                data += "&name=" + nickname.trim();
            }
            if (phone != null && !"".equals(phone)) {
                data += "&tel=" + phone.trim();
            }

            System.out.println("...................." + data);


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("findPlayers" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "findPlayers" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * The player's friends, parsed by parseList; user elements become PlayerInfo objects.
     */
    public static Vector getFriendList(int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/friend_requests/friend_list";
            String data = "pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getFriendList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getFriendList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Friend requests waiting for this player; the applyList element carries the paging.
     */
    public static Vector getFriendApplyList(int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/friend_requests/friend_applyList";
            String data = "pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getFriendApplyList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getFriendApplyList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Fetches the leaderboard list and lets the reply's root element decide what it is. For
     * gameLeaderboardListResponse the parsed list goes to RankTypes.types; for leaderboardResponse
     * it goes to ApiCache with its paging, the spinner stops and state 12 is requested. Any other
     * root, and any failure, is rethrown unchecked through sneakyThrow rather than turned into an
     * empty list.
     */
    public static void loadLeaderboardTypes() {
        try {
            GameCanvas.hintText = ".....0";
            String relativeUrl = "/op/games/" + applicationId + "/leaderboards/" + "game_type_leaderboard_list";
            String data = null;

            byte[] bytes = requestBytes(relativeUrl, data);
            GameCanvas.hintText = ".....00";
            String xml = new String(bytes, "UTF-8");
            System.out.println("getLeadBoardTypeList" + xml);

            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

            InputStreamReader isr = new InputStreamReader(bis, "UTF-8");

            XmlReader reader = new XmlReader(isr);
            int eventType = 0;
            GameCanvas.hintText = ".....1";
            // The first next() consumes the opening event and the second should be the root start
            // tag; if it is any other event type the method returns without storing a list.
            reader.next();
            eventType = reader.next();
            GameCanvas.hintText = "++++++++" + reader.name;

            // Only the root element decides which kind of list was returned.
            switch (eventType) {
                case XmlPullParser.START_TAG:

                    if (reader.name.equals("gameLeaderboardListResponse")) {

                        GameCanvas.hintText = ".....ranktype";

                        rankByType = true;
                        {
                            // The same bytes are parsed again from the start by parseList, which
                            // turns each leaderboard element into a Leaderboard.
                            RankTypes.types = parseList(new ByteArrayInputStream(bytes));

                        }
                        return;
                    } else if (reader.name.equals("leaderboardResponse")) {
                        GameCanvas.hintText = ".....rankdouble";
                        rankByType = false;
                        {

                            loading = false;
                            ApiCache.leaderboards = parseList(new ByteArrayInputStream(bytes));

                            // pageCount and currentPage were just set by parseList, so they are
                            // copied only after the parse; lastPage starts equal to currentPage.
                            ApiCache.pageCount = pageCount;

                            ApiCache.currentPage = ApiCache.lastPage = currentPage;

                            // State 12 is one of the states onStateEntered hands to
                            // ScreenSwitcher.
                            GameCenter.instance.pendingState = 12;

                        }
                        return;
                    } else {
                        // Lands in the catch below and is rethrown to the caller.
                        throw new Exception();
                    }
                default:
                    return;
            }

        } catch (Throwable e) {
            // Unlike the other request methods, errors reach the caller here: a null reply throws
            // NullPointerException from new String, and parse errors pass through unchanged.
            throw sneakyThrow(e);
        }
    }

    /**
     * levels elements in the reply become Leaderboard objects through parseLevels, with title and
     * id.
     */
    public static Vector getGameLevels() {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/leaderboards/game_levels";
            String data = null;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getGameLevels" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getGameLevels" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * movement elements become ItemData objects through parseMovement.
     */
    public static Vector getMovementList(int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/game_movement";
            String data = "pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getMovementList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getMovementList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * The friends' counterpart of getMovementList, parsed the same way.
     */
    public static Vector getFriendMovementList(int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/friend_movement";
            String data = "pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getFriendMovementList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getMovementList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Movements of one player chosen by uid, parsed the same way.
     */
    public static Vector getUserMovementList(String uid, int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/user_movement";
            String data = "uid=" + uid + "&pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getUserMovementList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getUserMovementList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Games of one player chosen by uid; userGame elements become GameInfo objects.
     */
    public static Vector getUserGameList(String uid, int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/user_game_list";
            String data = "uid=" + uid + "&pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getUserGameList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getUserMovementList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * No query is sent; achievement elements become Achievement objects.
     */
    public static Vector getAchievementList() {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/achievements";
            String data = null;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getAchievementList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getAchievementList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * friendFlag is passed through unchanged as friend_flag.
     */
    public static Vector getAchievementRankList(String friendFlag, int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/achievement/achievement_leaderboard";
            String data = "friend_flag=" + friendFlag + "&pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getAchievementRankList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getAchievementRankList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * The id goes into both the path and the query. Returns {status, message} from the reply as
     * they stand, or {"999", a fixed failure text} on any exception.
     */
    public static String[] reportAchievement(String achievementId) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/achievements/" + achievementId + "/unlock";
            String data = "achievementId=" + achievementId;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("unlockAchievement " + xml);

            String status = extractStatus(xml);
            String statusRemark = extractMessage(xml);


            return new String[]{status, statusRemark};

        } catch (Exception e) {

            GameCanvas.hintText = "unlockAchievement" + e.getMessage();

            e.printStackTrace();
            return new String[]{"999", "打开成就失败，请稍后再试"};
        }
    }

    /**
     * Parsed with parseMessages rather than parseList, reading message elements and the paging of
     * the messages element.
     */
    public static Vector getMessageList(int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/message/receive_messages";
            String data = "pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getMessageList" + xml);


            return parseMessages(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getMessageList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * With all false no query is sent, so pageNo and pageSize are not used; with all true the
     * paging and all_flag=1 go out.
     */
    public static Vector getSysMessageList(int pageNo, int pageSize, boolean all) {
        try {
            String relativeUrl = "/op/message/user_sys_msgList";
            String data = null;
            if (all) {
                data = "pageNo=" + pageNo + "&pageSize=" + pageSize + "&all_flag=1";
            }


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getSysMessageList" + xml);


            return parseMessages(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getSysMessageList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Deletes one message by id; the reply message is toasted and true means status "0".
     */
    public static boolean deleteMessage(String msgid) {
        try {
            String relativeUrl = "/op/message/delete_message";
            String data = "msgid=" + msgid;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("deleteMessage " + xml);

            showMessage(xml);
            String status = extractStatus(xml);


            if (status.equals("0")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {

            GameCanvas.hintText = "deleteMessage" + e.getMessage();

            e.printStackTrace();

            return false;
        }

    }

    /**
     * game elements become GameInfo objects through parseGameInfo; the gameList element carries
     * the paging.
     */
    public static Vector getMoreGame(int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/gameStore/recommended_game_list";
            String data = "pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getMoreGame" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getMoreGame" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * challenger elements become ChallengeData objects through parseChallenger.
     */
    public static Vector getChallengerArenaList(int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/challenger/my_challenge_list";
            String data = "pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getChallengerArenaList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getChallengerArenaList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Parsed by parseList, so the element tags in the reply decide what objects the Vector holds.
     */
    public static Vector getChallengerResultList(int pageNo, int pageSize) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/challenger/my_challenge_exp";
            String data = "pageNo=" + pageNo + "&pageSize=" + pageSize;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getChallengerResultList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getChallengerResultList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * One challenge's participants: challengeUser elements become PlayerInfo objects with score
     * and rank. The parameter hides the static challengerId.
     */
    public static Vector getChallengerSituationList(int pageNo, int pageSize, String challengerId) {
        try {
            String relativeUrl = "/op/games/" + applicationId + "/challenger/challenge_situation";
            String data = "pageNo=" + pageNo + "&pageSize=" + pageSize + "&challenger_id=" + challengerId;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getChallengerSituationList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getChallengerResultList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * No query is sent; cfgDetails elements become CfgDetail objects.
     */
    public static Vector getSettingList() {
        try {
            String relativeUrl = "/op/user/user_cfgDetails_list";
            String data = null;

            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getSettingList" + xml);


            return parseList(new ByteArrayInputStream(bytes));


        } catch (Exception e) {

            GameCanvas.hintText = "getSettingList" + e.getMessage();

            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Starts from all eight modules on, so a failed request leaves every module enabled, then lets
     * the reply switch each named module on or off. FeedPage reads modulesEnabled when it is
     * built, so only pages built after this call reflect the result.
     */
    public static void loadModulesEnabled() {

        // A new array, so a reference taken from the old one keeps the old values.
        modulesEnabled = new boolean[8];
        for (int i = 0; i < GameCenter.modulesEnabled.length; i++) {
            modulesEnabled[i] = true;
        }

        System.out.println("getModulesEnabled");

        try {


            String relativeUrl = "/op/games/" + applicationId + "/product_module_list";
            String data = null;


            byte[] bytes = requestBytes(relativeUrl, data);

            String xml = new String(bytes, "UTF-8");
            System.out.println("getModulesEnabled" + xml);

            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

            parseModules(bis);


        } catch (Exception e) {

            GameCanvas.hintText = "getMoreGame" + e.getMessage();

            e.printStackTrace();
        }

        // The toast appears only when every slot is false after the reply has been applied.
        boolean none = true;
        for (int i = 0; i < GameCenter.modulesEnabled.length; i++) {
            if (modulesEnabled[i]) {
                none = false;
                break;
            }
        }
        if (none) {
            showToast("弱联网功能未开启");
        }

    }

    /**
     * Maps tags to slots: leaderboard 0, achievement 1, challenger 2, friend 3, message 5, stroll
     * 6, userAccount 7. A module is on only when the text after its start tag, trimmed, is exactly
     * "true"; tags absent from the reply keep their current value.
     */
    private static void parseModules(InputStream is)
            throws IOException {

        int eventType = 0;
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");

        XmlReader xml = new XmlReader(isr);

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xml.name.equals("leaderboard")) {
                        xml.next();
                        String enabled = xml.getText().trim();
                        modulesEnabled[0] = "true".equals(enabled);
                    } else if (xml.name.equals("achievement")) {
                        xml.next();
                        String enabled = xml.getText().trim();
                        modulesEnabled[1] = "true".equals(enabled);
                    } else if (xml.name.equals("challenger")) {
                        xml.next();
                        String enabled = xml.getText().trim();
                        modulesEnabled[2] = "true".equals(enabled);
                    } else if (xml.name.equals("friend")) {
                        xml.next();
                        String enabled = xml.getText().trim();
                        modulesEnabled[3] = "true".equals(enabled);
                    } else if (xml.name.equals("message")) {
                        xml.next();
                        String enabled = xml.getText().trim();
                        modulesEnabled[5] = "true".equals(enabled);
                    } else if (xml.name.equals("stroll")) {
                        xml.next();
                        String enabled = xml.getText().trim();
                        modulesEnabled[6] = "true".equals(enabled);
                    } else if (xml.name.equals("userAccount")) {
                        xml.next();
                        String enabled = xml.getText().trim();
                        modulesEnabled[7] = "true".equals(enabled);
                    }
                    break;
            }
        }


    }

    /**
     * Collects a Message for each message or sysMsgList element; one that fails to parse is logged
     * and skipped, so the result can hold fewer entries than the reply.
     */
    private static Vector parseMessages(InputStream is)
            throws IOException {
        int eventType = 0;
        // Reset first so a reply without paging attributes reads as a single page rather than
        // keeping the previous list's paging.
        pageCount = currentPage = 1;
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");

        XmlReader xml = new XmlReader(isr);

        Vector v = new Vector();

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("messages")) {

                    }
                    break;
                case XmlPullParser.START_TAG:
                    if (xml.name.equals("message")) {
                        try {
                            Message msg = parseMessage(xml);
                            v.addElement(msg);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    } else if (xml.name.equals("messages")) {
                        if (xml.depth >= 2) {
                            String strPageCount = xml.getAttribute("pagecount");
                            // If either attribute is not a number, parseInt throws out of this
                            // method and the calling fetcher returns an empty Vector.
                            pageCount = Integer.parseInt(strPageCount);
                            String cPageCount = xml.getAttribute("currentPage");
                            currentPage = Integer.parseInt(cPageCount);
                        }
                    } else if (xml.name.equals("sysMsgList")) {
                        try {
                            Message msg = parseMessage(xml);
                            v.addElement(msg);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    }
                    break;
            }
        }

        return v;
    }

    /**
     * Walks the reply and turns each known element into an object by tag: user, highScore and
     * challengeUser to PlayerInfo, movement to ItemData, userGame, game and gameInfo to GameInfo,
     * levels and leaderboard to Leaderboard, achievement, message, challenger and cfgDetails to
     * their own types. Each sub-parser takes over the reader and returns at an end tag it
     * recognises, after which the walk continues. An element that throws is logged and skipped.
     */
    private static Vector parseList(InputStream is)
            throws IOException {
        int eventType = 0;
        // Reset so a reply without paging shows as one page, as in parseMessages.
        pageCount = currentPage = 1;
        PlayerInfo player = null;

        InputStreamReader isr = new InputStreamReader(is, "UTF-8");

        XmlReader xml = new XmlReader(isr);

        Vector v = new Vector();

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // A status other than "0" ends the walk and returns whatever elements were
                    // collected before it; the text is compared untrimmed.
                    if (xml.name.equals("status")) {
                        try {
                            xml.next();
                            String s = xml.getText();
                            if (!"0".equals(s)) {
                                return v;
                            }
                        } catch (Exception e) {
                            GameCanvas.hintText = "parseComment: "
                                    + e.getMessage();
                            e.printStackTrace();
                        }
                    } else if (xml.name.equals("user")
                            || xml.name.equals("highScore")) {
                        try {
                            player = parseUser(xml);
                            v.addElement(player);
                        } catch (Exception e) {
                            GameCanvas.hintText = "parseHighScore: "
                                    + e.getMessage();
                            e.printStackTrace();
                        }
                    } else if (xml.name.equals("movement")) {
                        try {
                            ItemData m = parseMovement(xml);
                            v.addElement(m);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    } else if (xml.name.equals("userGame")) {
                        try {
                            GameInfo g = parseGameInfo(xml);

                            v.addElement(g);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    } else if (xml.name.equals("game")) {
                        try {
                            GameInfo g = parseGameInfo(xml);

                            v.addElement(g);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    } else if (xml.name.equals("levels")) {
                        try {
                            Leaderboard levels = parseLevels(xml);
                            v.addElement(levels);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    } else if (xml.name.equals("achievement")) {
                        try {
                            Achievement m = parseAchievement(xml);
                            v.addElement(m);

                        } catch (Exception e) {
                            GameCanvas.hintText = "parseAchievement: "
                                    + e.getMessage();
                            e.printStackTrace();
                        }
                    } else if (xml.name.equals("gameInfo")) {
                        try {
                            GameInfo g = parseGameInfo(xml);

                            v.addElement(g);

                        } catch (Exception e) {
                            GameCanvas.hintText = "parseGameNesting: "
                                    + e.getMessage();
                            e.printStackTrace();
                        }
                    } else if (xml.name.equals("users")
                            || xml.name.equals("highScores")
                            || xml.name.equals("applyList")
                            || xml.name.equals("comments")
                            || xml.name.equals("challengers")
                            || xml.name.equals("movements")
                            || xml.name.equals("gameList")) {
                        // Container elements carry the paging, read only when xml.depth is at
                        // least 2; a non-numeric attribute throws out of parseList and the caller
                        // returns an empty Vector.
                        if (xml.depth >= 2) {
                            String strPageCount = xml.getAttribute("pagecount");
                            pageCount = Integer.parseInt(strPageCount);
                            String cPageCount = xml.getAttribute("currentPage");
                            currentPage = Integer.parseInt(cPageCount);
                        }
                    } else if (xml.name.equals("leaderboard")) {
                        try {
                            System.out.println("this is praseXMl");
                            v.addElement(parseLeaderboard(xml));

                        } catch (Exception e) {
                            GameCanvas.hintText = "parseLeaderBoardType: "
                                    + e.getMessage();
                            e.printStackTrace();
                        }
                    } else if (xml.name.equals("message")) {
                        try {
                            System.out.println("this is praseXMl");
                            v.addElement(parseMessage(xml));

                        } catch (Exception e) {
                            GameCanvas.hintText = "parseMessageType: "
                                    + e.getMessage();
                            e.printStackTrace();
                        }
                    } else if (xml.name.equals("challenger")) {
                        try {
                            System.out.println("this is praseXMl");
                            v.addElement(parseChallenger(xml));

                        } catch (Exception e) {
                            GameCanvas.hintText = "parseChallengerInfo: "
                                    + e.getMessage();
                            e.printStackTrace();
                        }
                    } else if (xml.name.equals("challengeUser")) {
                        try {
                            System.out.println("this is praseXMl");
                            v.addElement(parseChallengeUser(xml));

                        } catch (Exception e) {
                            GameCanvas.hintText = "parseChallengerSituation: "
                                    + e.getMessage();
                            e.printStackTrace();
                        }
                    } else if (xml.name.equals("cfgDetails")) {
                        try {
                            System.out.println("cfgDetails");
                            v.addElement(parseConfig(xml));

                        } catch (Exception e) {
                            GameCanvas.hintText = "parseChallengerInfo: "
                                    + e.getMessage();
                            e.printStackTrace();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (!xml.name.equals("users")
                            && !xml.name.equals("highScores")) {
                    }
                    break;
            }
        }

        return v;
    }

    /**
     * Wraps the bytes as UTF-8 text for XmlReader.
     */
    private static XmlReader newXmlReader(InputStream is)
            throws IOException {
        return new XmlReader(new InputStreamReader(is, "UTF-8"));
    }

    /**
     * Returns at the userChallengerResponse end tag, or at the end of the document if that tag
     * never closes; slot texts are kept untrimmed.
     */
    private static String[] parseUserChallenger(InputStream is)
            throws IOException {

        int eventType = 0;
        String[] record = new String[4];

        XmlReader xml = newXmlReader(is);

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xml.name.equals("victoryNum")) {
                        xml.next();
                        record[0] = xml.getText();
                    } else if (xml.name.equals("failureNum")) {
                        xml.next();
                        record[1] = xml.getText();
                    } else if (xml.name.equals("ratio")) {
                        xml.next();
                        record[2] = xml.getText();
                    } else if (xml.name.equals("honorPoints")) {
                        xml.next();
                        record[3] = xml.getText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("userChallengerResponse")) {
                        return record;
                    }
                    break;
            }
        }


        return record;

    }

    /**
     * Returns at the cfgDetails end tag with id, name and value taken from configId, configName
     * and configValue.
     */
    private static CfgDetail parseConfig(XmlReader xml)
            throws IOException {
        CfgDetail result = new CfgDetail();

        int eventType = 0;

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xml.name.equals("configId")) {
                        xml.next();
                        String cid = xml.getText();
                        result.id = cid;
                    } else if (xml.name.equals("configName")) {
                        xml.next();
                        String name = xml.getText();
                        result.name = name;
                    } else if (xml.name.equals("description")) {
                        xml.next();
                        String desc = xml.getText();
                    } else if (xml.name.equals("configValue")) {
                        xml.next();
                        String value = xml.getText();
                        result.value = value;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("cfgDetails")) {
                        return result;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * The ItemData gets its text from the message element; the method returns at the movement end
     * tag.
     */
    private static ItemData parseMovement(XmlReader xml)
            throws IOException {
        ItemData result = new ItemData();

        int eventType = 0;

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xml.name.equals("uid")) {
                        xml.next();
                        String uid = xml.getText();
                    } else if (xml.name.equals("name")) {
                        xml.next();
                        String name = xml.getText();
                    } else if (xml.name.equals("profilePictureUrl")) {
                        xml.next();
                        String purl = xml.getText();
                    } else if (xml.name.equals("message")) {
                        xml.next();
                        String msg = xml.getText();
                        result.text = msg;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("movement")) {
                        return result;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * feint goes through Integer.parseInt, so a non-numeric value throws and parseList skips the
     * whole achievement; unlocked is true only for the exact text "true".
     */
    private static Achievement parseAchievement(XmlReader xml)
            throws IOException {
        Achievement result = new Achievement();

        int eventType = 0;

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xml.name.equals("iconUrl")) {
                        xml.next();
                        String iconUrl = xml.getText();
                    } else if (xml.name.equals("title")) {
                        xml.next();
                        String title = xml.getText();
                        result.title = title;
                    } else if (xml.name.equals("description")) {
                        xml.next();
                        String desc = xml.getText();
                        result.description = desc;
                    } else if (xml.name.equals("feint")) {
                        xml.next();
                        String feint = xml.getText();
                        result.feint = Integer.parseInt(feint);
                    } else if (xml.name.equals("isUnlocked")) {
                        xml.next();
                        String isUnlocked = xml.getText();
                        result.unlocked = "true".equals(isUnlocked);
                    } else if (xml.name.equals("unlockDate")) {
                        xml.next();
                        String unlockDate = xml.getText();
                        result.unlockDate = unlockDate;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("achievement")) {
                        return result;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Fills id, content, challengerUid, type and leaderboardId and returns at the challenger end
     * tag. A non-integer challengerType throws to the caller, which skips the entry in parseList
     * and returns null in sponsorChallenge.
     */
    private static ChallengeData parseChallenger(XmlReader xml)
            throws IOException {
        ChallengeData result = new ChallengeData();

        int eventType = 0;

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xml.name.equals("challengerId")) {
                        xml.next();
                        String id = xml.getText();
                        result.id = id;
                    } else if (xml.name.equals("content")) {
                        xml.next();
                        String content = xml.getText();
                        result.content = content;
                    } else if (xml.name.equals("challengerUid")) {
                        xml.next();
                        String uid = xml.getText();
                        result.challengerUid = uid;
                    } else if (xml.name.equals("ratio")) {
                        xml.next();
                        String ratio = xml.getText();
                    } else if (xml.name.equals("honorPoints")) {
                        xml.next();
                        String points = xml.getText();
                    } else if (xml.name.equals("challengerType")) {
                        xml.next();
                        String type = xml.getText();
                        result.type = Integer.parseInt(type);
                    } else if (xml.name.equals("participantNum")) {
                        xml.next();
                        String participantNum = xml.getText();
                    } else if (xml.name.equals("score")) {
                        xml.next();
                        String score = xml.getText();
                    } else if (xml.name.equals("availableTime")) {
                        xml.next();
                        String aTime = xml.getText();
                    } else if (xml.name.equals("startTime")) {
                        xml.next();
                        String sTime = xml.getText();
                    } else if (xml.name.equals("experimentNum")) {
                        xml.next();
                        String num = xml.getText();
                    } else if (xml.name.equals("leaderboardId")) {
                        xml.next();
                        String bid = xml.getText();
                        result.leaderboardId = bid;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("challenger")) {
                        return result;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * challengeScore and challengeRank fill score and rank and must parse as integers; returns at
     * the challengeUser end tag.
     */
    private static PlayerInfo parseChallengeUser(XmlReader xml)
            throws IOException {
        PlayerInfo result = new PlayerInfo();

        int eventType = 0;

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xml.name.equals("name")) {
                        xml.next();
                        String name = xml.getText();
                        result.name = name;
                    } else if (xml.name.equals("uid")) {
                        xml.next();
                        String uid = xml.getText();
                        result.uid = uid;
                    } else if (xml.name.equals("challengeScore")) {
                        xml.next();
                        String cScore = xml.getText();
                        result.score = Integer.parseInt(cScore);
                    } else if (xml.name.equals("challengeRank")) {
                        xml.next();
                        String rank = xml.getText();
                        result.rank = Integer.parseInt(rank);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("challengeUser")) {
                        return result;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Fills id, fromId, from, content, date and status from the msg tags and returns at the first
     * message or sysMsgList end tag it meets, which lets it serve both element kinds in
     * parseMessages.
     */
    private static Message parseMessage(XmlReader xml)
            throws IOException {
        Message result = new Message();

        int eventType = 0;

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xml.name.equals("msgid")) {
                        xml.next();
                        String msgid = xml.getText();
                        result.id = msgid;
                    } else if (xml.name.equals("msgfromid")) {
                        xml.next();
                        String msgfromid = xml.getText();
                        result.fromId = msgfromid;
                    } else if (xml.name.equals("msgfrom")) {
                        xml.next();
                        String msgfrom = xml.getText();
                        result.from = msgfrom;
                    } else if (xml.name.equals("content")) {
                        xml.next();
                        String msg = xml.getText();
                        result.content = msg;
                    } else if (xml.name.equals("dateline")) {
                        xml.next();
                        String updatetime = xml.getText();
                        result.date = updatetime;
                    } else if (xml.name.equals("status")) {
                        xml.next();
                        String status = xml.getText();
                        // status must be an integer; otherwise the exception reaches the caller,
                        // which skips this message.
                        result.status = Integer.parseInt(status);
                    } else if (xml.name.equals("msgTitle")) {
                        xml.next();
                        String msgTitle = xml.getText();
                    } else if (xml.name.equals("message")) {
                        xml.next();
                        String message = xml.getText();
                    } else if (xml.name.equals("type")) {
                        xml.next();
                        String type = xml.getText();
                    } else if (xml.name.equals("createDate")) {
                        xml.next();
                        String createDate = xml.getText();
                    } else if (xml.name.equals("subject")) {
                        xml.next();
                        String subject = xml.getText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("message") || xml.name.equals("sysMsgList")) {
                        return result;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Fills a PlayerInfo from whichever tags appear: name and nickName both set name, gamerScore
     * and score both set score, gameFeint and feint both set feint, the later tag winning. rank
     * and score must parse as integers. Returns at a user or highScore end tag, or at the end of
     * the document when given a whole reply as fetchAutoReg does.
     */
    private static PlayerInfo parseUser(XmlReader xml)
            throws IOException {
        PlayerInfo result = new PlayerInfo();

        int eventType = 0;

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xml.name.equals("uid")) {
                        xml.next();
                        String uid = xml.getText();
                        result.uid = uid;
                    } else if (xml.name.equals("ub")) {
                        xml.next();
                        String ub = xml.getText();
                        result.ub = ub;
                    } else if (xml.name.equals("gameFeint")) {
                        xml.next();
                        String feint = xml.getText();
                        result.feint = feint;
                    } else if (xml.name.equals("rank")) {
                        xml.next();
                        String rank = xml.getText();
                        result.rank = Integer.parseInt(rank);
                    } else if (xml.name.equals("name")
                            || xml.name.equals("nickName")) {
                        xml.next();
                        String name = xml.getText();
                        result.name = name;
                    } else if (xml.name.equals("gamerScore")
                            || xml.name.equals("score")) {
                        xml.next();
                        String score = xml.getText();
                        result.score = Integer.parseInt(score);
                    } else if (xml.name.equals("profilePictureUrl")) {
                        xml.next();
                        String purl = xml.getText();
                        result.picUrl = purl;
                    } else if (xml.name.equals("province")) {
                        xml.next();
                        String prov = xml.getText();
                        result.province = prov;
                    } else if (xml.name.equals("city")) {
                        xml.next();
                        String city = xml.getText();
                        result.city = city;
                    } else if (xml.name.equals("mood")) {
                        xml.next();
                        String mood = xml.getText();
                        result.mood = mood;
                    } else if (xml.name.equals("feint")) {
                        xml.next();
                        String feint = xml.getText();
                        result.feint = feint;
                    } else if (xml.name.equals("completeDate")) {
                        xml.next();
                        String completeDate = xml.getText();
                        result.completeDate = completeDate;
                    } else if (xml.name.equals("achievementNum")) {
                        xml.next();
                        String aNum = xml.getText();
                        result.achievementNum = aNum;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("user")
                            || xml.name.equals("highScore")) {
                        return result;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * title, iconUrl, playerCount and url come from productName, gameImgUrl, userNum and
     * gameDetailsUrl; returns at a gameInfo or userGame end tag.
     */
    private static GameInfo parseGameInfo(XmlReader xml)
            throws IOException {
        GameInfo result = new GameInfo();

        int eventType = 0;

        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (xml.name.equals("productName")) {
                        xml.next();
                        String name = xml.getText();
                        result.title = name;
                    } else if (xml.name.equals("productId")) {
                        xml.next();
                        String productId = xml.getText();
                    } else if (xml.name.equals("lastDate")) {
                        xml.next();
                        String lastDate = xml.getText();
                    } else if (xml.name.equals("typeName")) {
                        xml.next();
                        String typeName = xml.getText();
                    } else if (xml.name.equals("gameImgUrl")) {
                        xml.next();
                        String gameImgUrl = xml.getText();
                        result.iconUrl = gameImgUrl;
                    } else if (xml.name.equals("userNum")) {
                        xml.next();
                        String userNum = xml.getText();
                        result.playerCount = userNum;
                    } else if (xml.name.equals("sharingNum")) {
                        xml.next();
                        String sharingNum = xml.getText();
                    } else if (xml.name.equals("achievementNum")) {
                        xml.next();
                        String achievementNum = xml.getText();
                    } else if (xml.name.equals("gameFeint")) {
                        xml.next();
                        String gameFeint = xml.getText();
                    } else if (xml.name.equals("highestScore")) {
                        xml.next();
                        String highestScore = xml.getText();
                    } else if (xml.name.equals("rank")) {
                        xml.next();
                        String rank = xml.getText();
                    } else if (xml.name.equals("gameDetailsUrl")) {
                        xml.next();
                        String durl = xml.getText();
                        result.url = durl;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("gameInfo")
                            || xml.name.equals("userGame")) {
                        return result;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * id and parent are attributes of the leaderboard start tag, so they are read while the reader
     * still stands on it, before the first next() moves past.
     */
    private static Leaderboard parseLeaderboard(XmlReader xml)
            throws IOException {
        Leaderboard result = new Leaderboard();

        result.id = xml.getAttribute("leaderboardId");
        result.parent = xml.getAttribute("parent");
        System.out.println("this is parseLeaderBoardFromXml");
        System.out.println(result.parent);


        int eventType = 0;
        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_TAG:
                    if (xml.name.equals("title")) {
                        xml.next();
                        String txt = xml.getText();
                        result.title = txt;
                    } else if (xml.name.equals("type")) {
                        xml.next();
                        String txt = xml.getText();
                        result.type = txt;
                    } else if (xml.name.equals("description")) {
                        xml.next();
                        String txt = xml.getText();
                    } else if (xml.name.equals("startTime")) {
                        xml.next();
                        String txt = xml.getText();
                    } else if (xml.name.equals("endTime")) {
                        xml.next();
                        String txt = xml.getText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("leaderboard")) {
                        return result;
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * Unlike parseLeaderboard, the id comes from a child leaderboardId element rather than an
     * attribute; returns at the levels end tag.
     */
    private static Leaderboard parseLevels(XmlReader xml)
            throws IOException {
        Leaderboard result = new Leaderboard();


        int eventType = 0;
        while ((eventType = xml.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_TAG:
                    if (xml.name.equals("title")) {
                        xml.next();
                        String txt = xml.getText();
                        result.title = txt;
                    } else if (xml.name.equals("leaderboardId")) {
                        xml.next();
                        String txt = xml.getText();
                        result.id = txt;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xml.name.equals("levels")) {
                        return result;
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * One retry after a one-second pause whenever fetchBytes gives null. This also lets a refused
     * duplicate through: the refusal does not update lastRequestTime, so after the sleep more than
     * minRequestInterval has passed and the retry is sent.
     */
    private static byte[] requestBytes(String urlPath, String query) {
        byte[] bytes = fetchBytes(urlPath, query);

        if (bytes == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bytes = fetchBytes(urlPath, query);
        }


        return bytes;
    }

    /**
     * Sends one signed GET and returns the body only when Content-Type contains
     * application/octet-stream; other content types, refused duplicates and any exception give
     * null. A body whose status is "1003" makes it call autoRegister before returning that body.
     */
    private static byte[] fetchBytes(String urlPath, String query) {
        HttpConnection conn = null;
        InputStream is = null;

        try {

            String url = null;

            GameCanvas.hintText = "getHttpBytes_data:0";
            String data = query;

            //判断前后两次url是否一致,如果相等,直接返回空

            String data_last = lastData;

            // Duplicate check: within minRequestInterval of the last accepted request, a null
            // query matches only a previous null query, a non-null one must equal the previous
            // query, and the path must match too.
            long deltaTime = System.currentTimeMillis() - lastRequestTime;

            if (deltaTime < minRequestInterval) {
                if (data == null) {
                    if (data_last == null
                            && urlPath.equals(lastUrl)) {
                        System.out
                                .println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                        System.out.println("url:" + urlPath);
                        System.out.println("url_last:" + lastUrl);
                        System.out.println("data:" + data);
                        System.out.println("data_last:" + data_last);
                        System.out
                                .println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                        GameCanvas.hintText = "getHttpBytes_data:1";
                        return null;
                    }
                } else if (data.equals(data_last) &&
                        urlPath.equals(lastUrl)) {
                    System.out
                            .println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                    System.out.println("url:" + urlPath);
                    System.out.println("url_last:" + lastUrl);
                    System.out.println("data:" + data);
                    System.out.println("data_last:" + data_last);
                    System.out
                            .println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                    GameCanvas.hintText = "getHttpBytes_data:1";
                    return null;
                }
            }

            // Recorded before connecting, so a request that then fails still counts as the last
            // one for the duplicate check.
            lastUrl = urlPath;
            lastData = query;
            lastRequestTime = System.currentTimeMillis();


            url = "  " + urlPath;


            // Both branches build the same base URL under the fixed service path; a query is
            // appended after "?" in encoded form because the method is GET.
            if (data == null) {
                url = "http://" + server() + "/" + "cmgcenter" + urlPath;
                System.out.println(url);
                conn = (HttpConnection) Connector.open(url);
            } else {
                url = "http://" + server() + "/" + "cmgcenter" + urlPath;
                url = url + "?" + encodeQuery(data);

                conn = (HttpConnection) Connector.open(url);
            }
            conn.setRequestProperty("X-Online-Host",
                    "   ");

            conn.setRequestMethod(HttpConnection.GET);

            // Signed over the path and the query with its pairs sorted by ParamComparator,
            // unencoded, so the signature does not depend on the order the caller joined the pairs
            // in.
            String token = signature(urlPath, sortParams(query));
            conn.setRequestProperty("X-OF-Signature",
                    token);

            System.out.println(" sig  " + signature(urlPath, query));
            conn.setRequestProperty("X-OF-Key", appKey);
            conn.setRequestProperty("Response-Type", "xml");
            if (GameCenter.callingLineId != null && !GameCenter.callingLineId.equals("")) {
                conn.setRequestProperty("x-up-calling-line-id", GameCenter.callingLineId);
            }
            // UB and UID are added only once currentUser has them, so the auto_reg request of a
            // first start goes out with the key headers alone.
            if (GameCenter.currentUser != null && GameCenter.currentUser.ub != null) {
                conn.setRequestProperty("UB", GameCenter.currentUser.ub);
            }
            if (GameCenter.currentUser != null && GameCenter.currentUser.uid != null) {
                conn.setRequestProperty("UID", GameCenter.currentUser.uid);
            }
            conn.setRequestProperty("OS_TYPE", "2");


            GameCanvas.hintText = "getHttpBytes_data:1";
            is = conn.openInputStream();

            // getHeaderField returns null when the header is absent; indexOf then throws and the
            // catch turns it into a null result.
            String contentType = conn.getHeaderField("Content-Type");
            if (contentType.indexOf("application/octet-stream") != -1) {
                GameCanvas.hintText = "getHttpBytes_data:2";
                byte[] bs = readAll(is);

                // autoRegister sends its own request through requestBytes and this method,
                // replacing currentUser, and the original body is still returned to the caller.
                if ("1003".equals(extractStatus(new String(bs, "UTF-8")))) {
                    autoRegister();
                }

                return bs;
            } else {
                return null;
            }
        } catch (Exception e) {
        } finally {
            // Stream and connection are closed on every exit; on the early duplicate returns conn
            // is still null and nothing is closed.
            if (conn != null) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    conn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Splits on "&", URL-encodes each name=value pair as a whole and rejoins them with "&".
     * Example: "a=1&b=2" becomes encode("a=1") + "&" + encode("b=2"). Null or empty input gives an
     * empty string.
     */
    private static String encodeQuery(String query) {

        if (query == null || "".equals(query)) {
            return "";
        }

        String eQuery = "";

        String[] qs = UiUtil.split(query, "&");

        int slen = qs.length;

        for (int i = 0; i < slen; i++) {

            String q = qs[i];

            String eq = UrlEncoder.encode(q, "UTF-8");

            eQuery += eq + "&";

        }

        // Drops the "&" left after the last pair.
        return eQuery.substring(0, eQuery.length() - 1);

    }

    /**
     * Parses the name=value pairs, sorts them with ParamComparator through MergeSorter and joins
     * them back with "=" and "&". Null or empty input gives "", which signature then treats like
     * any other text.
     */
    private static String sortParams(String query) {

        if (query == null || "".equals(query)) {
            return "";
        }

        String[] qs = UiUtil.split(query, "&");

        int slen = qs.length;

        NameValue[] nvs = new NameValue[slen];

        for (int i = 0; i < slen; i++) {

            String q = qs[i];

            // A pair that UiUtil.split does not cut into at least two parts makes nv[1] throw, and
            // fetchBytes's catch turns that into a null result.
            String[] nv = UiUtil.split(q, "=");

            NameValue nva = new NameValue();

            nva.name = nv[0];

            nva.value = nv[1];

            nvs[i] = nva;

        }

        //排序
        ParamComparator comp = new ParamComparator();
        MergeSorter.sort(nvs, 0, nvs.length, comp, new Object[nvs.length]);

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < nvs.length; i++) {
            sb.append(nvs[i].name);
            sb.append("=");
            sb.append(nvs[i].value);
            sb.append("&");
        }

        String sqs = sb.toString();

        return sqs.substring(0, sqs.length() - 1);
    }


    /**
     * Splits the URL with UiUtil.parseImageUrl: vs[0] becomes the X-Online-Host header and vs[1]
     * the path appended to server(). Returns null when the URL is not recognised or anything
     * fails; there is no signature, content-type test or duplicate check here.
     */
    public static Image loadImage(String url) {


        Image img = null;

        HttpConnection conn = null;
        InputStream is = null;

        String[] vs = UiUtil.parseImageUrl(url);

        if (vs == null) {
            return img;
        }

        try {
            System.out.println("get img " + url);
            url = "http://" + server() + vs[1];
            System.out.println(url);
            System.out.println(vs[0]);
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestProperty("X-Online-Host", vs[0]);
            conn.setRequestProperty("Accept", "*/*");

            is = conn.openInputStream();

            byte[] bs = readAll(is);

            img = Image.createImage(bs, 0, bs.length);

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    if (is != null) {
                        is.close();
                    }
                    conn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return img;
    }

    /** Server host:port; the system property gamecenter.server points the module at another one. */
    private static String server() {
        String address = System.getProperty("gamecenter.server");
        return address != null ? address : "10.0.0.172:80";
    }

    /**
     * Reads to the end of the stream in 256-byte chunks, so the reply length need not be known in
     * advance.
     */
    private static byte[] readAll(InputStream is) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buf = new byte[256];

        int count;

        while ((count = is.read(buf)) != -1) {
            out.write(buf, 0, count);
        }

        return out.toByteArray();
    }

    /**
     * Signs path + "+" + encodeKey + "+GET+" + data with HMAC-SHA1 under encodeKey + "&", then
     * Base64 through Hasher. fetchBytes passes sortParams output, which is "" when there is no
     * query, so both branches give the same text. Example: path "/op/x" with query "a=1" signs
     * "/op/x+" + encodeKey + "+GET+a=1".
     */
    private static String signature(String url, String data) {
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append("+");
        sb.append(encodeKey);
        if (data != null) {
            sb.append("+GET+");
            sb.append(data);
        } else {
            sb.append("+GET+");

        }

        String mac = XmlReader.hmacSha1(sb.toString(), encodeKey + "&");
        String result = Hasher.base64(mac);

        return result;
    }

    /**
     * Replaces only the page in slot 0; a toast in slot 1 stays where it is.
     */
    public static void setScreen(final Screen s) {
        screens[0] = s;
    }

    /**
     * Builds or requests the screen for the given state and puts it into
     * {@code screens[0]}.
     */
    @Override
    public final void onStateEntered(int newState) {
        // States 1 to 8, 11, 12, 32, 53, 111 and 112 are handed to ScreenSwitcher with this screen
        // and the state number; the others build their page here, and any state not listed leaves
        // the screens as they are.
        switch (newState) {
            // Shows the main page already built for state 99 and stops the spinner.
            case 0:
                loading = false;
                screens[0] = feedPage;
                break;
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
            case 32:
            case 53:
            case 111:
            case 112:
                new ScreenSwitcher(this, (byte) newState);
                break;
            case 9:
                // The ListScreen statics are assigned before the constructor runs; state 9 uses
                // list type 5 and state 17 list type 6.
                ListScreen.listType = 5;
                ListScreen.sourceState = 9;
                screens[0] = new ListScreen();
                break;
            case 16:
                screens[0] = new ImageScreen();
                break;
            case 17:
                ListScreen.sourceState = 17;
                ListScreen.listType = 6;
                screens[0] = new ListScreen();
                break;
            case 52:
                screens[0] = new SettingsScreen();
                break;
            // Blocks whichever thread enters this state in 100 ms steps until GameCanvas reports a
            // non-zero width.
            case 99: {
                // Wait for the canvas thread before building the page.
                do {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (GameCanvas.screenWidth == 0);
                // The canvas may not have had its full-screen size when this screen was built.
                viewWidth = GameCanvas.screenWidth;
                viewHeight = GameCanvas.screenHeight;
                // A blank page with only the back key is shown while SplashThread, started from
                // tick, does its work.
                PageBase page = new PageBase();
                page.softKeys = new String[]{"",
                        "返回游戏"};
                screens[0] = page;
                break;
            }
            // The same wait as state 99, then the download page; its soft keys are named here
            // because its constructor sets only style and title.
            case 100: {
                do {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (GameCanvas.screenWidth == 0);
                viewWidth = GameCanvas.screenWidth;
                viewHeight = GameCanvas.screenHeight;
                DownloadMenuScreen dp = new DownloadMenuScreen();
                dp.softKeys[0] = "下载";
                dp.softKeys[1] = "返回游戏";
                screens[0] = dp;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void drawScreen(Graphics g) {
        // Slot 0 is painted before slot 1, and the clip is reset to the full view before each in
        // case a screen narrowed it; the spinner is drawn last, over both.
        g.setClip(0, 0, viewWidth, viewHeight);

        for (int i = 0; i < screens.length; i++) {
            Screen scr = screens[i];
            if (scr == null || !scr.visible) {
                continue;
            }
            g.setClip(0, 0, viewWidth, viewHeight);
            scr.paint(g);
        }

        // Loading indicator: a growing square stepping across the centre.
        if (loading) {
            g.setClip(0, 0, viewWidth, viewHeight);
            int oldColor = g.getColor();
            g.setColor(0xcaff70);
            int sx = viewWidth >> 1;
            int sy = viewHeight >> 1;

            int cx = 0;
            // Steps 0 to 4 place the square at centre x minus 20, minus 10, 0, plus 10 and plus 20
            // with sides 5 to 9. Example: in a 240-wide view step 3 draws an 8 by 8 square at x
            // 130.
            if (spinnerStep == 0) {
                cx = sx - 20;
            } else if (spinnerStep == 1) {
                cx = sx - 10;
            } else if (spinnerStep == 2) {
                cx = sx;
            } else if (spinnerStep == 3) {
                cx = sx + 10;
            } else if (spinnerStep == 4) {
                cx = sx + 20;
            }

            g.fillRect(cx, sy, 5 + spinnerStep, 5 + spinnerStep);
            g.setColor(oldColor);
            // The step advances on every second frame, so one sweep over the five positions takes
            // ten frames before wrapping to 0.
            if (spinnerTick % 2 == 0) {
                spinnerStep++;
            }
            spinnerTick++;
            if (spinnerStep >= 5) {
                spinnerStep = 0;
            }
        }
    }

    /**
     * Show a message in screen slot 1, above the current screen, while the
     * module is active.
     */
    public static void showToast(String msg) {
        // Each call puts a new TextRenderer in slot 1, replacing any toast still showing.
        if (active) {
            TextRenderer tp = new TextRenderer();
            tp.setText(msg);
            screens[1] = tp;
        }
    }


    /**
     * Runs the two loading states, then updates only the topmost visible screen and sends it any
     * pending touch.
     */
    @Override
    public final void tick() {
        // Loading states: start the loader thread once, then move on when
        // it has produced its page.
        if (super.currentState == 99) {
            if (idleTicks == 0) {
                loading = true;
                new SplashThread(this).start();
            }
            // This test repeats every tick until feedPage is set; pendingState 0 then makes
            // onStateEntered show it.
            if (feedPage != null) {
                System.out.println(".........base_Main_Page is not null.........1");
                loading = false;
                System.out.println(".........base_Main_Page is not null.........2");
                System.out.println(".........base_Main_Page is not null.........3");
                super.pendingState = 0;
                System.out.println(".........base_Main_Page is not null.........4");
            }
        } else if (super.currentState == 100) {
            if (idleTicks == 0) {
                loading = true;
                new LoadingThread(this).start();
            }
            // Once listScreen exists the module moves to state 7, one of the states built by
            // ScreenSwitcher.
            if (listScreen != null) {
                loading = false;
                super.pendingState = 7;
            }
        }
        // While loading, no screen is updated and no touch is delivered.
        if (!loading) {
            // Walks from slot 1 downwards and stops at the first visible screen, so while a toast
            // is showing the page beneath it is neither updated nor refreshed.
            for (int i = screens.length - 1; i >= 0; i--) {
                Screen s = screens[i];
                if (s == null || !s.visible) {
                    continue;
                }
                s.update();
                if (s instanceof PageBase) {
                    ((PageBase) s).refresh();
                }
                break;
            }
            // Touch events go to the topmost visible screen.
            if (GameCanvas.tapPending || GameCanvas.releasePending) {
                for (int i = screens.length - 1; i >= 0; i--) {
                    Screen s = screens[i];
                    if (s == null || !s.visible) {
                        continue;
                    }

                    if (GameCanvas.tapPending) {
                        System.out.println("+++++++++++++RuoLianWang pointerPressed");
                        s.pointerPressed();
                    } else if (GameCanvas.releasePending) {
                        System.out.println("+++++++++++++RuoLianWang pointerReleased");
                        s.pointerReleased();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Created on first use with the instance of that moment as owner; every later call returns the
     * same form.
     */
    public static InputForm getInputForm() {
        if (inputForm == null) {
            inputForm = new InputForm();
            inputForm.owner = instance;
        }
        return inputForm;
    }

    /**
     * Reacts only to the shared input form, using the event code to tell which field was edited: 1
     * is the nickname from FeedPage, 3 and 6 fill fields of the SettingsScreen, and 11, 13 and 14
     * copy the form's secondary field into the current ListScreen.
     */
    public final void handleEvent(Object source, int event) {
        if (source == inputForm) {
            String value;
            value = inputForm.primaryField().getString();
            switch (event) {
                case 1:
                    // Checks in order: special characters, then a length of 4 to 16 by
                    // UiUtil.charLength; the first failing check toasts and stops. Example: a name
                    // of length 3 gets the length toast.
                    if (UiUtil.hasSpecialChars(value)) {
                        showToast("含有特殊字符");
                        break;
                    }
                    if (UiUtil.charLength(value) > 16
                            || UiUtil.charLength(value) < 4) {
                        showToast("输入的昵称长度请大于4,小于16");
                        break;
                    }
                    if (UiUtil.charLength(value) == 0) {
                        showToast("不能为空!");
                        break;
                    }
                    // Only after the server accepts the name is it stored in currentUser; if the
                    // main page is showing, its old header panel is removed, buildHeader makes a
                    // new one and reloadPlayerPage puts it back at index 0.
                    if (updateNickName(value)) {
                        currentUser.name = value;
                        if (this.screens[0] instanceof FeedPage) {
                            FeedPage mp = (FeedPage) this.screens[0];
                            mp.items.removeElement(mp.playerPanel);
                            mp.buildHeader();
                            mp.reloadPlayerPage(mp.playerPanel);
                        }
                    }
                    break;
                // Precondition for codes 3 and 6: slot 0 holds the SettingsScreen that opened the
                // form; the cast throws ClassCastException otherwise.
                case 3:
                    ((SettingsScreen) this.screens[0]).nickField.value = value;
                    break;
                case 6:
                    ((SettingsScreen) this.screens[0]).telField.value = value;
                    break;
                // Precondition: slot 0 holds a ListScreen; its input receives the form's secondary
                // field, not the primary value read above.
                case 11:
                case 13:
                case 14:
                    ((ListScreen) this.screens[0]).input.setText(inputForm.secondaryField().getString());
                    break;
            }
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is unchecked and
        // erased, so the original throwable, checked or not, leaves the method as it was. The
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
