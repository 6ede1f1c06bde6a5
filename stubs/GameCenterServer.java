/*
 * A plain stand-in for the online module's server, written from the client's calls in
 * app.core.GameCenter: GET /cmgcenter/<path>?<k=v segments, each URL-encoded whole>, answered with
 * Content-Type application/octet-stream and a UTF-8 XML body holding <status>0</status>. It is not
 * the real server and does not check the X-OF-Signature header. For now it answers the start path
 * (auto_reg, product_module_list); more paths go into ROUTES.
 *
 *   java stubs/GameCenterServer.java <port>      (then point the module at it with
 *                                                 -Dgamecenter.server=127.0.0.1:<port>)
 * In-process (tests): int port = GameCenterServer.start(0); ... GameCenterServer.stop();
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GameCenterServer {

    /** Replies by path (after /cmgcenter; the game id in /op/games/<id>/ reads as {id}). */
    private static final Map<String, BiFunction<Map<String, String>, HttpExchange, String>> ROUTES = new HashMap<>();

    static {
        ROUTES.put("/op/games/{id}/auto_reg", GameCenterServer::autoReg);
        ROUTES.put("/op/games/{id}/product_module_list", GameCenterServer::moduleList);
    }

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
                .replaceFirst("^/op/games/[^/]+/", "/op/games/{id}/");
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        System.out.println(exchange.getRequestMethod() + " " + path + " " + params);
        BiFunction<Map<String, String>, HttpExchange, String> route = ROUTES.get(path);
        byte[] body;
        if (route == null) {
            body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(404, body.length);
        } else {
            body = route.apply(params, exchange).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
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
                + (message == null ? "" : "<message>" + message + "</message>") + records + "</" + root + ">";
    }

    /** Registers the phone's player: one fixed player for now. */
    private static String autoReg(Map<String, String> params, HttpExchange exchange) {
        return reply("autoRegResponse", 0, "登录成功", "<user><uid>10001</uid><ub>ub10001</ub>"
                + "<nickName>玩家10001</nickName><gamerScore>0</gamerScore><gameFeint>0</gameFeint>"
                + "<rank>1</rank><achievementNum>0</achievementNum></user>");
    }

    /** Every module on. The status <message> is left out: <message> here is the message module. */
    private static String moduleList(Map<String, String> params, HttpExchange exchange) {
        StringBuilder modules = new StringBuilder("<modules>");
        for (String module : new String[]{"leaderboard", "achievement", "challenger", "friend", "message", "stroll", "userAccount"}) {
            modules.append('<').append(module).append(">true</").append(module).append('>');
        }
        return reply("productModuleListResponse", 0, null, modules.append("</modules>").toString());
    }
}
