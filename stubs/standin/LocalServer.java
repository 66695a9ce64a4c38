// Stand-in for the game's server and the HttpDNS server: one JDK HTTP server on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's server and the HttpDNS server: one small JDK HTTP server on this
 * machine's loopback address, at the port the app's settings name (usdk_server_url). It answers
 * the SDK's calls from what each request carries: the channel from the request's ids (the config
 * sign checked), a guest account derived from the device code, reports, the activity pages, and
 * (through HttpDnsRoutes) the HttpDNS paths. Every request is kept, as "METHOD path {params}", for
 * the start and the tests to read.
 */
public final class LocalServer {

    /** the key the SDK build signs its config request with (GameUReqOfSdkConfig) */
    private static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

    /** Print each request as it comes in (the start sets it). */
    public static volatile boolean echo;

    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final String SECRET = Long.toHexString(new SecureRandom().nextLong());
    private static HttpServer server;

    private LocalServer() {
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", LocalServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The requests received since the last call, oldest first. */
    public static List<String> takeRequests() {
        List<String> taken = new ArrayList<>(requests);
        requests.removeAll(taken);
        return taken;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new TreeMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        } else if (!body.isEmpty()) {
            params.put("body", body);
        }
        String request = exchange.getRequestMethod() + " " + path + " " + params;
        requests.add(request);
        if (echo) {
            System.out.println("server <- " + request);
        }

        String answer;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/api/v1/record")) {
                answer = HttpDnsRoutes.handle(path, params);
            } else if (path.equals("/api/sdk/config")) {
                answer = sdkConfig(params);
            } else if (path.equals("/api/sdk/init")) {
                answer = init(exchange.getRequestHeaders().getFirst("Host"));
            } else if (path.equals("/api/user/guest_login")) {
                answer = guestLogin(params);
            } else if (path.equals("/api/sdk/report")) {
                answer = params.containsKey("event") ? ok(null) : fail(0, "event missing");
            } else if (path.startsWith("/h5/")) {
                type = "text/html; charset=utf-8";
                answer = "<html><body><h1>" + path.substring(4) + "</h1><p>uid " + params.get("uid") + "</p></body></html>";
            } else {
                answer = null;
            }
        } catch (JSONException e) {
            answer = null;
        }
        if (answer == null) {
            status = 404;
            answer = "{\"code\":404,\"msg\":\"not found\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The channel and game config: signed by the SDK, answered from the request's ids. */
    private static String sdkConfig(Map<String, String> p) throws JSONException {
        String signed = value(p, "appid") + value(p, "game_id") + value(p, "guid") + value(p, "fx_c_game_id")
                + value(p, "sub_game_id") + value(p, "pkg_name") + value(p, "pkg_hash") + value(p, "timestamp") + SIGN_KEY;
        if (!md5(signed).equals(p.get("sign"))) {
            return fail(0, "sign error");
        }
        JSONObject channel = new JSONObject()
                .put("c_game_id", value(p, "sub_game_id"))
                .put("fx_c_game_id", value(p, "fx_c_game_id"))
                .put("referer", value(p, "pkg_name"))
                .put("referer_type", "")
                .put("referer_param", "")
                .put("ad_type", "")
                .put("ad_param", "")
                .put("pt_code", value(p, "appid"))
                .put("pt_type", value(p, "pt_type"))
                .put("bid", value(p, "sq_game_id"))
                .put("lid", value(p, "guid"));
        return ok(channel);
    }

    /** Init: the hosts the SDK may reach through HttpDNS are this server's own. */
    private static String init(String hostHeader) throws JSONException {
        String host = hostHeader == null ? "localhost" : hostHeader.replaceAll(":\\d+$", "");
        return ok(new JSONObject().put("domainConfig", new JSONObject().put("domain", new JSONArray().put(host))));
    }

    /** A guest account for the device: the same device code always gives the same uid. */
    private static String guestLogin(Map<String, String> p) throws JSONException {
        String device = p.get("dev");
        if (device == null || device.isEmpty()) {
            return fail(0, "device code missing");
        }
        String uid = String.valueOf(100000000L + Long.parseLong(md5(device).substring(0, 7), 16));
        JSONObject user = new JSONObject()
                .put("uid", uid)
                .put("puid", md5(value(p, "gid") + uid).substring(0, 16))
                .put("token", md5(uid + System.nanoTime() + SECRET))
                .put("uname", "guest" + uid);
        return ok(user);
    }

    private static String value(Map<String, String> p, String key) {
        // the SDK leaves out null fields; its sign joins them as "null"
        String value = p.get(key);
        return value == null ? "null" : value;
    }

    static String ok(JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", 1).put("msg", "ok");
        if (data != null) {
            answer.put("data", data);
        }
        return answer.toString();
    }

    static String fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
