/*
 * A plain stand-in for the online module's server, written from the client's calls in
 * app.core.GameCenter: GET /cmgcenter/<path>?<k=v segments, each URL-encoded whole>, answered with
 * Content-Type application/octet-stream and a UTF-8 XML body holding <status>0</status> (and a
 * <message> where the client reads one), shaped to what GameCenter's parsers read. It is not the
 * real server: it does not check the X-OF-Signature header and keeps everything in memory only.
 *
 * auto_reg answers the user of its UID header; without a known one it makes a new user (uid 10001,
 * 10002, ...; nickname 玩家<uid>). Other calls about "me" act for the user of the UID header; an
 * unknown or missing UID gets status 1003, which makes the client register again. What requests
 * write is kept so that later reads return it: nicknames, the best score per leaderboard and user,
 * friend requests and friends, messages (a system message greets each new user and tells of friend
 * requests and challenges), settings, challenges and their scores, unlocked achievements, and the
 * news ("movements") of all these. Lists are paged by pageNo and pageSize (1 and 10 when not sent);
 * anything under /img/ is a flat-colour PNG. A lookup that fails (no such user, request, message,
 * challenge, setting or achievement) answers status 1 with a message. The game's leaderboards (0
 * overall, 1-5 the levels), achievements 1357-1361, settings and recommended games are fixed below.
 *
 *   java stubs/GameCenterServer.java <port>      (then point the module at it with
 *                                                 -Dgamecenter.server=127.0.0.1:<port>)
 * In-process (tests): int port = GameCenterServer.start(0); ... GameCenterServer.stop();
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GameCenterServer {

    /** Replies by path (after /cmgcenter; the game id in /op/games/<id>/ reads as {id}). */
    private static final Map<String, BiFunction<Map<String, String>, HttpExchange, String>> ROUTES = new HashMap<>();

    static {
        ROUTES.put("/op/games/{id}/auto_reg", GameCenterServer::autoReg);
        ROUTES.put("/op/games/{id}/product_module_list", GameCenterServer::moduleList);
        ROUTES.put("/op/games/{id}/up_nick_name", GameCenterServer::nickName);
        ROUTES.put("/op/message/send_message", GameCenterServer::sendMessage);
        ROUTES.put("/op/message/receive_messages", (p, ex) -> messages("receiveMessagesResponse", "message", me(ex).inbox, p));
        ROUTES.put("/op/message/user_sys_msgList", (p, ex) -> messages("sysMsgListResponse", "sysMsgList", me(ex).sysMessages, p));
        ROUTES.put("/op/message/delete_message", GameCenterServer::deleteMessage);
        ROUTES.put("/op/friend_requests/friend_add", GameCenterServer::addFriend);
        ROUTES.put("/op/friend_requests/friend_accept", GameCenterServer::acceptFriend);
        ROUTES.put("/op/friend_requests/friend_ignore", GameCenterServer::ignoreFriend);
        ROUTES.put("/op/friend_requests/friend_delete", GameCenterServer::deleteFriend);
        ROUTES.put("/op/friend_requests/friend_list", (p, ex) -> users("friendListResponse", "users", me(ex).friends, p));
        ROUTES.put("/op/friend_requests/friend_applyList", (p, ex) -> users("friendApplyListResponse", "applyList", me(ex).applicants, p));
        ROUTES.put("/op/friend_requests/friend_query", GameCenterServer::findUsers);
        ROUTES.put("/op/games/{id}/leaderboards/", GameCenterServer::uploadScore);
        ROUTES.put("/op/games/{id}/leaderboards/high_scores", (p, ex) -> highScores(p.getOrDefault("leaderboard_id", "0"), u -> true, p));
        ROUTES.put("/op/games/{id}/leaderboards/friends_scores", GameCenterServer::friendScores);
        ROUTES.put("/op/games/{id}/leaderboards/game_type_leaderboard_list", GameCenterServer::leaderboards);
        ROUTES.put("/op/games/{id}/leaderboards/game_levels", GameCenterServer::levels);
        ROUTES.put("/op/games/{id}/achievements", GameCenterServer::achievements);
        ROUTES.put("/op/games/{id}/achievements/{aid}/unlock", GameCenterServer::unlock);
        ROUTES.put("/op/games/{id}/achievement/achievement_leaderboard", GameCenterServer::achievementRanks);
        ROUTES.put("/op/games/{id}/game_movement", (p, ex) -> movements(m -> true, p));
        ROUTES.put("/op/games/{id}/friend_movement", (p, ex) -> friendMovements(me(ex), p));
        ROUTES.put("/op/games/{id}/user_movement", (p, ex) -> movements(m -> m.uid.equals(p.get("uid")), p));
        ROUTES.put("/op/games/{id}/user_game_list", GameCenterServer::userGames);
        ROUTES.put("/op/games/{id}/gameStore/recommended_game_list", GameCenterServer::recommendedGames);
        ROUTES.put("/op/user/user_cfgDetails_list", GameCenterServer::settings);
        ROUTES.put("/op/user/update_userCfg", GameCenterServer::updateSetting);
        ROUTES.put("/op/games/{id}/challenger/user_sponsor_challenge", GameCenterServer::sponsorChallenge);
        ROUTES.put("/op/games/{id}/challenger/upload_challenge_score", GameCenterServer::challengeScore);
        ROUTES.put("/op/games/{id}/challenger/delete_challenger", GameCenterServer::deleteChallenge);
        ROUTES.put("/op/games/{id}/challenger/user_challenger", GameCenterServer::challengeRecord);
        ROUTES.put("/op/games/{id}/challenger/my_challenge_list", (p, ex) -> challenges(me(ex), false, p));
        ROUTES.put("/op/games/{id}/challenger/my_challenge_exp", (p, ex) -> challenges(me(ex), true, p));
        ROUTES.put("/op/games/{id}/challenger/challenge_situation", GameCenterServer::challengeSituation);
    }

    /** The replies whose records are <message> elements: a status <message> would read as one. */
    private static final Set<String> MESSAGE_LISTS = new HashSet<>(Arrays.asList("/op/message/receive_messages", "/op/message/user_sys_msgList"));

    /** The game's fixed data: leaderboards by id, achievements (id, title, score, points), settings. */
    private static final String[] BOARDS = {"总排行", "第1关", "第2关", "第3关", "第4关", "第5关"};
    private static final String[][] ACHIEVEMENTS = {{"1357", "新手", "8000", "10"}, {"1358", "老手", "25000", "20"},
            {"1359", "高手", "45000", "30"}, {"1360", "大师", "65000", "40"}, {"1361", "传奇", "80000", "50"}};
    private static final String[][] SETTINGS = {{"1", "允许加为好友", "1"}, {"2", "接收消息", "1"}};
    private static final int RECOMMENDED_GAMES = 12;

    static final class User {
        final String uid;
        String name;
        final Set<String> friends = new LinkedHashSet<>(), applicants = new LinkedHashSet<>();
        final List<String[]> inbox = new ArrayList<>(), sysMessages = new ArrayList<>();
        final Map<String, String> settings = new LinkedHashMap<>(), unlocked = new LinkedHashMap<>();

        User(String uid) {
            this.uid = uid;
            this.name = "玩家" + uid;
            for (String[] s : SETTINGS) {
                settings.put(s[0], s[2]);
            }
        }
    }

    static final class Challenge {
        final String id, sponsor, challenged, leaderboardId, type;
        final Map<String, Integer> scores = new LinkedHashMap<>();

        Challenge(String id, String sponsor, String challenged, String leaderboardId, String type) {
            this.id = id;
            this.sponsor = sponsor;
            this.challenged = challenged;
            this.leaderboardId = leaderboardId;
            this.type = type;
        }

        boolean decided() {
            return scores.containsKey(sponsor) && scores.containsKey(challenged);
        }

        String rival(String uid) {
            return uid.equals(sponsor) ? challenged : sponsor;
        }
    }

    static final class Movement {
        final String uid, text;

        Movement(String uid, String text) {
            this.uid = uid;
            this.text = text;
        }
    }

    /** Thrown for a call about "me" without a known UID: answered with status 1003. */
    static final class Relogin extends RuntimeException {
    }

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Map<String, Integer>> boards = new HashMap<>();
    private static final Map<String, Challenge> challengeMap = new LinkedHashMap<>();
    private static final List<Movement> news = new ArrayList<>();
    private static int nextUid = 10001, nextId = 1;
    private static byte[] png;
    private static HttpServer server;

    private GameCenterServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("GameCenter stand-in on http://127.0.0.1:" + port + "/cmgcenter");
    }

    /** Starts the server on 127.0.0.1 at port (0: a free one) and returns the port it is bound to. */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cmgcenter/", GameCenterServer::handle);
        server.createContext("/img/", GameCenterServer::image);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring("/cmgcenter".length())
                .replaceFirst("^/op/games/[^/]+/", "/op/games/{id}/").replaceFirst("/achievements/[^/]+/unlock$", "/achievements/{aid}/unlock");
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        System.out.println(exchange.getRequestMethod() + " " + path + " " + params + " UID " + exchange.getRequestHeaders().getFirst("UID"));
        BiFunction<Map<String, String>, HttpExchange, String> route = ROUTES.get(path);
        byte[] body;
        if (route == null) {
            body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(404, body.length);
        } else {
            String xml;
            try {
                xml = route.apply(params, exchange);
            } catch (Relogin e) {
                xml = reply("response", 1003, MESSAGE_LISTS.contains(path) ? null : "请重新登录", "");
            }
            body = xml.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Any image URL: a 40x40 flat-colour PNG. */
    private static void image(HttpExchange exchange) throws IOException {
        if (png == null) {
            BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0x4a7ab0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    /** The query's k=v segments: each segment is URL-decoded whole, then split at its first '='. */
    static Map<String, String> params(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String segment : rawQuery.split("&")) {
                String kv = URLDecoder.decode(segment, "UTF-8");
                int eq = kv.indexOf('=');
                params.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : kv.substring(eq + 1));
            }
        }
        return params;
    }

    /** A reply: root element, status, an optional status message, then the records. */
    static String reply(String root, int status, String message, String records) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + "><status>" + status + "</status>"
                + (message == null ? "" : "<message>" + esc(message) + "</message>") + records + "</" + root + ">";
    }

    private static String ok(String message) {
        return reply("response", 0, message, "");
    }

    private static String fail(String message) {
        return reply("response", 1, message, "");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    /** One page of records in a container carrying the pagecount and currentPage attributes. */
    private static String page(String container, List<String> records, Map<String, String> p) {
        int no = Math.max(1, Integer.parseInt(p.getOrDefault("pageNo", "1")));
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "10")));
        int count = Math.max(1, (records.size() + size - 1) / size);
        StringBuilder sb = new StringBuilder("<" + container + " pagecount=\"" + count + "\" currentPage=\"" + no + "\">");
        records.stream().skip((long) (no - 1) * size).limit(size).forEach(sb::append);
        return sb.append("</").append(container).append('>').toString();
    }

    /** The user the request is about ("me"), from its UID header. */
    private static User me(HttpExchange exchange) {
        User user = users.get(exchange.getRequestHeaders().getFirst("UID"));
        if (user == null) {
            throw new Relogin();
        }
        return user;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private static String pictureUrl(User u) {
        return "http://gamecenter/img/user" + u.uid + ".png";
    }

    /** Achievement points of the user's unlocked achievements. */
    private static int points(User u) {
        return Arrays.stream(ACHIEVEMENTS).filter(a -> u.unlocked.containsKey(a[0])).mapToInt(a -> Integer.parseInt(a[3])).sum();
    }

    private static String userXml(User u, String tag, int rank, Integer score) {
        return "<" + tag + ">" + tag("uid", u.uid) + tag("nickName", u.name) + tag("rank", rank)
                + tag(score == null ? "gamerScore" : "score", score == null ? points(u) : score) + tag("gameFeint", points(u))
                + tag("achievementNum", u.unlocked.size()) + tag("profilePictureUrl", pictureUrl(u)) + "</" + tag + ">";
    }

    private static void sysMessage(User to, String text) {
        to.sysMessages.add(new String[]{String.valueOf(nextId++), "0", "系统", text, now()});
    }

    /** The user of the UID header, or else a new user: a new uid, the nickname made from it and a greeting. */
    private static String autoReg(Map<String, String> params, HttpExchange exchange) {
        User u = users.get(exchange.getRequestHeaders().getFirst("UID"));
        if (u == null) {
            u = new User(String.valueOf(nextUid++));
            users.put(u.uid, u);
            sysMessage(u, "欢迎你，" + u.name);
        }
        return reply("autoRegResponse", 0, "登录成功", "<user>" + tag("uid", u.uid) + tag("ub", "ub" + u.uid)
                + tag("nickName", u.name) + tag("gamerScore", points(u)) + tag("gameFeint", points(u))
                + tag("rank", new ArrayList<>(users.keySet()).indexOf(u.uid) + 1) + tag("achievementNum", u.unlocked.size()) + "</user>");
    }

    /** Every module on. The status <message> is left out: <message> here is the message module. */
    private static String moduleList(Map<String, String> params, HttpExchange exchange) {
        StringBuilder modules = new StringBuilder("<modules>");
        for (String module : new String[]{"leaderboard", "achievement", "challenger", "friend", "message", "stroll", "userAccount"}) {
            modules.append('<').append(module).append(">true</").append(module).append('>');
        }
        return reply("productModuleListResponse", 0, null, modules.append("</modules>").toString());
    }

    private static String nickName(Map<String, String> p, HttpExchange ex) {
        User me = me(ex);
        me.name = p.get("name");
        return ok("昵称已改为" + me.name);
    }

    /** A user other than "me" named by a parameter, or null. */
    private static User other(Map<String, String> p, String key, User me) {
        User u = users.get(p.get(key));
        return u == me ? null : u;
    }

    private static String sendMessage(Map<String, String> p, HttpExchange ex) {
        User me = me(ex), to = other(p, "friendId", me);
        if (to == null) {
            return fail("用户不存在");
        }
        String text;
        try {
            text = URLDecoder.decode(p.get("message"), "UTF-8"); // the client URL-encodes the text before its segment
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        to.inbox.add(new String[]{String.valueOf(nextId++), me.uid, me.name, text, now()});
        return ok("消息已发送给" + to.name);
    }

    /** msgid, msgfromid, msgfrom, content, dateline of each message, as records of the given element. */
    private static String messages(String root, String record, List<String[]> box, Map<String, String> p) {
        List<String> records = new ArrayList<>();
        for (int i = box.size() - 1; i >= 0; i--) {
            String[] m = box.get(i);
            records.add("<" + record + ">" + tag("msgid", m[0]) + tag("msgfromid", m[1]) + tag("msgfrom", m[2])
                    + tag("content", m[3]) + tag("dateline", m[4]) + tag("status", 0) + "</" + record + ">");
        }
        return reply(root, 0, null, page("messages", records, p));
    }

    private static String deleteMessage(Map<String, String> p, HttpExchange ex) {
        User me = me(ex);
        Predicate<String[]> match = m -> m[0].equals(p.get("msgid"));
        return me.inbox.removeIf(match) | me.sysMessages.removeIf(match) ? ok("消息已删除") : fail("消息不存在");
    }

    private static String addFriend(Map<String, String> p, HttpExchange ex) {
        User me = me(ex), to = other(p, "friendId", me);
        if (to == null) {
            return fail("用户不存在");
        }
        to.applicants.add(me.uid);
        sysMessage(to, me.name + "请求加你为好友");
        return ok("已向" + to.name + "发送好友请求");
    }

    private static String acceptFriend(Map<String, String> p, HttpExchange ex) {
        User me = me(ex), from = other(p, "friendId", me);
        if (from == null || !me.applicants.remove(from.uid)) {
            return fail("没有该好友请求");
        }
        me.friends.add(from.uid);
        from.friends.add(me.uid);
        news.add(new Movement(me.uid, me.name + "和" + from.name + "成为好友"));
        return ok("已和" + from.name + "成为好友");
    }

    private static String ignoreFriend(Map<String, String> p, HttpExchange ex) {
        return me(ex).applicants.remove(p.get("friendId")) ? ok("已忽略好友请求") : fail("没有该好友请求");
    }

    private static String deleteFriend(Map<String, String> p, HttpExchange ex) {
        User me = me(ex), friend = other(p, "friendId", me);
        if (friend == null || !me.friends.remove(friend.uid)) {
            return fail("不是好友");
        }
        friend.friends.remove(me.uid);
        return ok("已删除好友" + friend.name);
    }

    private static String users(String root, String container, Iterable<String> uids, Map<String, String> p) {
        List<String> records = new ArrayList<>();
        for (String uid : uids) {
            records.add(userXml(users.get(uid), "user", records.size() + 1, null));
        }
        return reply(root, 0, null, page(container, records, p));
    }

    /** Users other than the caller whose nickname holds name; no phone numbers are kept, so tel does not narrow it. */
    private static String findUsers(Map<String, String> p, HttpExchange ex) {
        String name = p.getOrDefault("name", "");
        String myUid = ex.getRequestHeaders().getFirst("UID");
        return users("friendQueryResponse", "users", users.values().stream()
                .filter(u -> u.name.contains(name) && !u.uid.equals(myUid)).map(u -> u.uid).collect(Collectors.toList()), p);
    }

    /** Keeps the user's best score on the leaderboard and tells its rank there. */
    private static String uploadScore(Map<String, String> p, HttpExchange ex) {
        User me = me(ex);
        String board = p.getOrDefault("leaderboard_id", "0");
        int score = Integer.parseInt(p.get("score"));
        boards.computeIfAbsent(board, b -> new HashMap<>()).merge(me.uid, score, Math::max);
        news.add(new Movement(me.uid, me.name + "在" + boardTitle(board) + "得了" + score + "分"));
        return ok("成绩已上传，" + boardTitle(board) + "排名第" + (ranked(board, u -> true).indexOf(me.uid) + 1) + "名");
    }

    private static String boardTitle(String board) {
        int i = board.matches("\\d") ? Integer.parseInt(board) : -1;
        return i >= 0 && i < BOARDS.length ? BOARDS[i] : "排行榜" + board;
    }

    /** The uids with a score on the board that pass the filter, best first. */
    private static List<String> ranked(String board, Predicate<User> filter) {
        Map<String, Integer> scores = boards.getOrDefault(board, Collections.emptyMap());
        return scores.keySet().stream().filter(uid -> filter.test(users.get(uid)))
                .sorted(Comparator.comparing((String uid) -> -scores.get(uid)).thenComparing(uid -> uid)).collect(Collectors.toList());
    }

    private static String highScores(String board, Predicate<User> filter, Map<String, String> p) {
        List<String> records = new ArrayList<>();
        for (String uid : ranked(board, filter)) {
            records.add(userXml(users.get(uid), "highScore", records.size() + 1, boards.get(board).get(uid)));
        }
        return reply("highScoresResponse", 0, null, page("highScores", records, p));
    }

    private static String friendScores(Map<String, String> p, HttpExchange ex) {
        User me = me(ex);
        return highScores("0", u -> u == me || me.friends.contains(u.uid), p);
    }

    /**
     * How the game's leaderboards are listed: as types (gameLeaderboardListResponse), or, when set
     * false, as a plain list (leaderboardResponse), the two answers GameCenter.loadLeaderboardTypes reads.
     */
    public static boolean typedLeaderboards = true;

    /** The leaderboards, as types under the overall one. */
    private static String leaderboards(Map<String, String> p, HttpExchange ex) {
        StringBuilder records = new StringBuilder();
        for (int i = 0; i < BOARDS.length; i++) {
            records.append("<leaderboard leaderboardId=\"").append(i).append("\" parent=\"").append(i == 0 ? "-1" : "0")
                    .append("\">").append(tag("title", BOARDS[i])).append(tag("type", i == 0 ? 0 : 1)).append("</leaderboard>");
        }
        return reply(typedLeaderboards ? "gameLeaderboardListResponse" : "leaderboardResponse", 0, null, records.toString());
    }

    private static String levels(Map<String, String> p, HttpExchange ex) {
        StringBuilder records = new StringBuilder();
        for (int i = 1; i < BOARDS.length; i++) {
            records.append("<levels>").append(tag("title", BOARDS[i])).append(tag("leaderboardId", i)).append("</levels>");
        }
        return reply("gameLevelsResponse", 0, null, records.toString());
    }

    private static String achievements(Map<String, String> p, HttpExchange ex) {
        User me = me(ex);
        StringBuilder records = new StringBuilder("<achievements>");
        for (String[] a : ACHIEVEMENTS) {
            records.append("<achievement>").append(tag("title", a[1])).append(tag("description", "单局得分达到" + a[2]))
                    .append(tag("feint", a[3])).append(tag("isUnlocked", me.unlocked.containsKey(a[0])))
                    .append(tag("unlockDate", me.unlocked.getOrDefault(a[0], ""))).append("</achievement>");
        }
        return reply("achievementsResponse", 0, null, records.append("</achievements>").toString());
    }

    private static String unlock(Map<String, String> p, HttpExchange ex) {
        User me = me(ex);
        String[] a = Arrays.stream(ACHIEVEMENTS).filter(x -> x[0].equals(p.get("achievementId"))).findFirst().orElse(null);
        if (a == null) {
            return fail("没有该成就");
        }
        if (me.unlocked.putIfAbsent(a[0], now()) != null) {
            return ok("成就“" + a[1] + "”早已解锁");
        }
        news.add(new Movement(me.uid, me.name + "解锁了成就“" + a[1] + "”"));
        return ok("解锁成就“" + a[1] + "”，获得" + a[3] + "点");
    }

    /** Users ranked by unlocked achievements; friend_flag 1: the caller and friends only. */
    private static String achievementRanks(Map<String, String> p, HttpExchange ex) {
        List<User> list = new ArrayList<>(users.values());
        if ("1".equals(p.get("friend_flag"))) {
            User me = me(ex);
            list.removeIf(u -> u != me && !me.friends.contains(u.uid));
        }
        list.sort(Comparator.comparing((User u) -> -u.unlocked.size()).thenComparing(u -> u.uid));
        return users("achievementLeaderboardResponse", "users", list.stream().map(u -> u.uid).collect(Collectors.toList()), p);
    }

    private static String friendMovements(User me, Map<String, String> p) {
        return movements(m -> me.friends.contains(m.uid), p);
    }

    private static String movements(Predicate<Movement> filter, Map<String, String> p) {
        List<String> records = new ArrayList<>();
        for (int i = news.size() - 1; i >= 0; i--) {
            Movement m = news.get(i);
            if (filter.test(m)) {
                User u = users.get(m.uid);
                records.add("<movement>" + tag("uid", u.uid) + tag("name", u.name) + tag("profilePictureUrl", pictureUrl(u))
                        + tag("message", m.text) + "</movement>");
            }
        }
        return reply("movementsResponse", 0, null, page("movements", records, p));
    }

    private static String game(String tag, String title, String image, int players, String extra) {
        return "<" + tag + ">" + tag("productName", title) + tag("gameImgUrl", "http://gamecenter/img/" + image)
                + tag("userNum", players) + tag("gameDetailsUrl", "http://gamecenter/game/" + image) + extra + "</" + tag + ">";
    }

    /** The games the user plays: this one, once the user exists. */
    private static String userGames(Map<String, String> p, HttpExchange ex) {
        User u = users.get(p.get("uid"));
        List<String> records = new ArrayList<>();
        if (u != null) {
            Integer best = boards.getOrDefault("0", Collections.<String, Integer>emptyMap()).get(u.uid);
            records.add(game("userGame", "本游戏", "game0.png", users.size(), tag("highestScore", best == null ? 0 : best)));
        }
        return reply("userGameListResponse", 0, null, page("gameList", records, p));
    }

    private static String recommendedGames(Map<String, String> p, HttpExchange ex) {
        List<String> records = new ArrayList<>();
        for (int i = 1; i <= RECOMMENDED_GAMES; i++) {
            records.add(game("gameInfo", "推荐游戏" + i, "game" + i + ".png", 100 * i, ""));
        }
        return reply("recommendedGameListResponse", 0, null, page("gameList", records, p));
    }

    private static String settings(Map<String, String> p, HttpExchange ex) {
        User me = me(ex);
        StringBuilder records = new StringBuilder();
        for (String[] s : SETTINGS) {
            records.append("<cfgDetails>").append(tag("configId", s[0])).append(tag("configName", s[1]))
                    .append(tag("configValue", me.settings.get(s[0]))).append("</cfgDetails>");
        }
        return reply("userCfgDetailsResponse", 0, null, records.toString());
    }

    private static String updateSetting(Map<String, String> p, HttpExchange ex) {
        User me = me(ex);
        if (!me.settings.containsKey(p.get("config_id"))) {
            return fail("没有该设置");
        }
        me.settings.put(p.get("config_id"), p.get("config_value"));
        return ok("设置已保存");
    }

    private static String challengeXml(Challenge c) {
        return "<challenger>" + tag("challengerId", c.id) + tag("content", challengeText(c)) + tag("challengerUid", c.sponsor)
                + tag("challengerType", c.type) + tag("leaderboardId", c.leaderboardId) + "</challenger>";
    }

    /** "A 向 B 发起挑战", followed by the scores so far and, once both are in, the winner. */
    private static String challengeText(Challenge c) {
        String text = users.get(c.sponsor).name + "向" + users.get(c.challenged).name + "发起挑战";
        for (Map.Entry<String, Integer> s : c.scores.entrySet()) {
            text += "，" + users.get(s.getKey()).name + " " + s.getValue() + "分";
        }
        return c.decided() ? text + "，" + users.get(winner(c)).name + "胜" : text;
    }

    private static String winner(Challenge c) {
        return c.scores.get(c.sponsor) >= c.scores.get(c.challenged) ? c.sponsor : c.challenged;
    }

    private static String sponsorChallenge(Map<String, String> p, HttpExchange ex) {
        User me = me(ex), rival = other(p, "by_challenger_uid", me);
        if (rival == null) {
            return fail("用户不存在");
        }
        Challenge c = new Challenge(String.valueOf(nextId++), me.uid, rival.uid, p.getOrDefault("g_leaderboard_id", "0"),
                p.getOrDefault("challenger_type", "0"));
        challengeMap.put(c.id, c);
        sysMessage(rival, me.name + "向你发起了挑战");
        news.add(new Movement(me.uid, challengeText(c)));
        return reply("sponsorChallengeResponse", 0, "创建挑战成功", challengeXml(c));
    }

    /** The caller's best score in the challenge, and its rank among the two. */
    private static String challengeScore(Map<String, String> p, HttpExchange ex) {
        User me = me(ex);
        Challenge c = challengeMap.get(p.get("challenger_id"));
        if (c == null || !me.uid.equals(c.sponsor) && !me.uid.equals(c.challenged)) {
            return fail("挑战不存在");
        }
        int score = c.scores.merge(me.uid, Integer.parseInt(p.get("challenge_score")), Math::max);
        Integer rival = c.scores.get(c.rival(me.uid));
        int rank = rival != null && rival > score ? 2 : 1;
        return reply("challengeScoreResponse", 0, "挑战成绩已上传", "<user>" + tag("challengeScore", score) + tag("challengeRank", rank) + "</user>");
    }

    private static String deleteChallenge(Map<String, String> p, HttpExchange ex) {
        User me = me(ex);
        Challenge c = challengeMap.get(p.get("challengerId"));
        if (c == null || !me.uid.equals(c.sponsor) && !me.uid.equals(c.challenged)) {
            return fail("挑战不存在");
        }
        challengeMap.remove(c.id);
        return ok("挑战已删除");
    }

    /** The caller's decided challenges: won, lost, the share won and 10 honour points a win. */
    private static String challengeRecord(Map<String, String> p, HttpExchange ex) {
        User me = me(ex);
        long won = 0, lost = 0;
        for (Challenge c : mine(me, true)) {
            if (winner(c).equals(me.uid)) {
                won++;
            } else {
                lost++;
            }
        }
        return reply("userChallengerResponse", 0, null, tag("victoryNum", won) + tag("failureNum", lost)
                + tag("ratio", won + lost == 0 ? "0%" : won * 100 / (won + lost) + "%") + tag("honorPoints", won * 10));
    }

    private static List<Challenge> mine(User me, boolean decided) {
        return challengeMap.values().stream().filter(c -> (c.sponsor.equals(me.uid) || c.challenged.equals(me.uid))
                && c.decided() == decided).collect(Collectors.toList());
    }

    /** The caller's open challenges (my_challenge_list) or decided ones (my_challenge_exp). */
    private static String challenges(User me, boolean decided, Map<String, String> p) {
        return reply("challengeListResponse", 0, null, page("challengers",
                mine(me, decided).stream().map(GameCenterServer::challengeXml).collect(Collectors.toList()), p));
    }

    /** The two sides of a challenge with their scores and ranks. */
    private static String challengeSituation(Map<String, String> p, HttpExchange ex) {
        me(ex);
        Challenge c = challengeMap.get(p.get("challenger_id"));
        List<String> records = new ArrayList<>();
        if (c != null) {
            List<String> sides = Arrays.asList(c.sponsor, c.challenged);
            sides.sort(Comparator.comparing((String uid) -> -c.scores.getOrDefault(uid, -1)));
            for (String uid : sides) {
                records.add("<challengeUser>" + tag("uid", uid) + tag("name", users.get(uid).name)
                        + tag("challengeScore", c.scores.getOrDefault(uid, 0)) + tag("challengeRank", records.size() + 1) + "</challengeUser>");
            }
        }
        return reply("challengeSituationResponse", 0, null, page("users", records, p));
    }
}
