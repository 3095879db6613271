// Stand-in for the game's passport/payment/tracking server: a small HTTP server on 127.0.0.1 keeping users, sessions, binds, orders and events in memory.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Paths: CPS passport /passport/api/v1/{guest_login,guest_login_not_bind,session_login,auth_login,
 * auth_login_not_bind,auth_bind,auth_unbind}; CPS payment /payment/api/v1/{order,callback,get_order_status,consume};
 * tracking /tracking/v1/app/activate and /walle/track; Walle /walle/{login,session_login,send_captcha}.
 * Error codes: 10001 bad request, 10002 unknown order, 10003 order not verified,
 * 20014 session key unknown or expired, 20015 social id bound to another account, 20016 account not bound,
 * 20017 account bound to another id of that type, 20018 wrong verification code, 20019 id does not match
 * the bound one, 30006 order already verified.
 */
public final class GameServer {

    private static final String PASSPORT = "/passport/api/v1/", PAYMENT = "/payment/api/v1/", ENV = "loopback";
    private static final long SESSION_TTL_SECONDS = 86400;
    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static int port; // kept across stop/start, so the base URL the code has read stays valid

    private static final class User {
        String id, clientUuid, sessionKey;
        long createTimeMs, sessionStartMs;
        int loginType;
        final Map<Integer, JSONObject> binds = new TreeMap<>();
    }

    private static final Map<String, User> users = new HashMap<>();      // userId -> user
    private static final Map<String, String> owners = new HashMap<>();   // "client:uuid" / "type:id" -> userId
    private static final Map<String, String> sessions = new HashMap<>(); // sessionKey -> userId
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final Map<String, String> captchas = new HashMap<>(); // phone -> code
    private static final List<String> events = new ArrayList<>();
    private static long nextId = 100001;

    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            port = server.getAddress().getPort();
            server.createContext("/", GameServer::handle);
            server.start();
        }
        return "http://127.0.0.1:" + port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The tracking posts received so far, each as its JSON text. */
    public static List<String> trackedEvents() {
        synchronized (LOCK) {
            return new ArrayList<>(events);
        }
    }

    /** The verification code last sent to this phone number and not used yet, or null. */
    public static String lastCaptcha(String phone) {
        synchronized (LOCK) {
            return captchas.get(phone);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            JSONObject request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (LOCK) {
                answer = route(path, request);
            }
        } catch (Exception e) {
            answer = reply(10001, "bad request: " + e.getMessage(), null);
        }
        int status = answer == null ? 404 : 200;
        if (answer == null) answer = reply(404, "no such path", null);
        System.out.println("GameServer " + path + " -> " + answer.optInt("code"));
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads a JSON body or a form-encoded one (a form value holding a JSON object is read as one). */
    private static JSONObject parse(String body) throws Exception {
        body = body.trim();
        if (body.startsWith("{")) return new JSONObject(body);
        JSONObject request = new JSONObject();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            request.put(key, value.startsWith("{") ? new JSONObject(value) : value);
        }
        return request;
    }

    private static JSONObject route(String path, JSONObject request) throws Exception {
        if (path.startsWith(PASSPORT)) {
            JSONObject answer = passport(path.substring(PASSPORT.length()), request);
            return answer == null ? null : answer.put("payload", request.optString("payload")).put("env", ENV);
        }
        if (path.startsWith(PAYMENT)) return payment(path.substring(PAYMENT.length()), request);
        if (path.equals("/tracking/v1/app/activate") || path.equals("/walle/track")) {
            events.add(request.toString());
            return reply(0, "success", null);
        }
        if (path.startsWith("/walle/")) return walle(path.substring("/walle/".length()), request);
        return null;
    }

    private static JSONObject reply(int code, String message, Object data) {
        try {
            JSONObject answer = new JSONObject().put("code", code).put("msg", message).put("message", message);
            return data == null ? answer : answer.put("data", data.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject passport(String op, JSONObject request) throws Exception {
        int type = request.optInt("bindType");
        JSONObject social = request.optJSONObject("bindData");
        String socialId = social == null ? "" : social.optString("id");
        boolean isNew = false;
        User user;
        switch (op) {
            case "guest_login":
            case "guest_login_not_bind":
                String client = request.optString("clientUuid", request.optString("deviceId"));
                if (client.isEmpty()) return reply(10001, "clientUuid missing", null);
                user = owner("client:" + client);
                isNew = user == null;
                if (isNew) user = create(client);
                logIn(user, 1);
                break;
            case "session_login":
                user = bySession(request);
                if (user == null) return reply(20014, "session key expired", null);
                break;
            case "auth_login":
            case "auth_login_not_bind":
                if (socialId.isEmpty()) return reply(10001, "bindData.id missing", null);
                user = owner(type + ":" + socialId);
                isNew = user == null;
                if (isNew) user = create(request.optString("clientUuid"));
                bind(user, type, social);
                logIn(user, type);
                break;
            case "auth_bind":
                user = bySession(request);
                if (user == null) return reply(20014, "session key expired", null);
                if (socialId.isEmpty()) return reply(10001, "bindData.id missing", null);
                int code = bind(user, type, social);
                if (code == 20015) return reply(code, "this account is bound to another user", null);
                if (code == 20017) return reply(code, "this user is bound to another account of this type", null);
                break;
            case "auth_unbind":
                user = bySession(request);
                if (user == null) return reply(20014, "session key expired", null);
                JSONObject bound = user.binds.get(type);
                if (bound == null) return reply(20016, "account not bound", null);
                if (!bound.optString("id").equals(socialId)) return reply(20019, "account does not match the bound one", null);
                user.binds.remove(type);
                owners.remove(type + ":" + socialId);
                break;
            default:
                return null;
        }
        JSONObject data = new JSONObject().put("userId", user.id).put("sessionKey", user.sessionKey)
                .put("createTimeMs", user.createTimeMs).put("clientUuid", user.clientUuid).put("new", isNew);
        JSONArray bindInfos = new JSONArray();
        for (Map.Entry<Integer, JSONObject> e : user.binds.entrySet()) {
            bindInfos.put(new JSONObject().put("bindType", e.getKey()).put("bindData", e.getValue()));
        }
        return reply(0, "success", data.put("bindInfos", bindInfos));
    }

    private static JSONObject payment(String op, JSONObject request) throws Exception {
        if (op.equals("order")) {
            if (!users.containsKey(request.optString("userId"))) return reply(10001, "unknown user", null);
            return reply(0, "success", newOrder(request));
        }
        if (!op.equals("callback") && !op.equals("get_order_status") && !op.equals("consume")) return null;
        JSONObject order = orders.get(request.optString("orderId"));
        if (order == null) return reply(10002, "order not found", null);
        String status = order.optString("status");
        switch (op) {
            case "callback":
                // Verifying an order it issued, the server credits the game and consumes the purchase at once.
                if (!status.equals("created")) return reply(30006, "order already verified", null);
                order.put("status", "consumed").put("receiptData", request.opt("receiptData"));
                return reply(0, "success", null);
            case "get_order_status":
                return reply(0, "success", status);
            default:
                if (status.equals("created")) return reply(10003, "order not verified", null);
                order.put("status", "consumed");
                return reply(0, "success", null);
        }
    }

    private static JSONObject newOrder(JSONObject request) throws Exception {
        String orderId = "ORD" + nextId++;
        orders.put(orderId, new JSONObject().put("orderId", orderId).put("userId", request.optString("userId"))
                .put("productId", request.optString("productId")).put("status", "created"));
        return new JSONObject().put("orderId", orderId);
    }

    private static JSONObject walle(String op, JSONObject request) throws Exception {
        boolean isNew = false;
        User user;
        switch (op) {
            case "send_captcha":
                String phone = request.optString("phoneNum");
                if (phone.isEmpty()) return reply(10001, "phoneNum missing", null);
                captchas.put(phone, String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
                return reply(0, "verification code sent", new JSONObject().put("phoneNum", phone));
            case "session_login":
                user = bySession(request);
                if (user == null) return reply(20014, "session key expired", null);
                break;
            case "login":
                String loginType = request.optString("loginType"), token = request.optString("accessToken"), id = null;
                int type;
                if (loginType.equals("guest")) {
                    type = 100;
                } else if (loginType.equals("facebook") && !token.isEmpty()) {
                    type = 102;
                    id = facebookId(token); // the request carries only the token: Facebook's side names its user
                    if (id == null) return reply(10001, "invalid facebook access token", null);
                } else if (loginType.equals("phonenumber")) {
                    type = 109;
                    for (Map.Entry<String, String> e : captchas.entrySet()) {
                        if (token.equals(e.getValue() + e.getKey())) id = e.getKey(); // code typed + phone number
                    }
                    if (id == null) return reply(20018, "wrong verification code", null);
                    captchas.remove(id);
                } else {
                    return reply(10001, "unsupported loginType " + loginType, null);
                }
                if (id == null) {
                    String device = request.optString("deviceUuid");
                    if (device.isEmpty()) return reply(10001, "deviceUuid missing", null);
                    user = owner("client:" + device);
                    isNew = user == null;
                    if (isNew) user = create(device);
                } else if (request.optInt("bindFlag") == 1) {
                    user = bySession(request);
                    if (user == null) return reply(20014, "session key expired", null);
                    int code = bind(user, type, new JSONObject().put("id", id));
                    if (code != 0) return reply(code, "this account is bound elsewhere", null);
                } else {
                    user = owner(type + ":" + id);
                    isNew = user == null;
                    if (isNew) {
                        user = create(null);
                        bind(user, type, new JSONObject().put("id", id));
                    }
                }
                logIn(user, type);
                break;
            default:
                return null;
        }
        JSONArray binds = new JSONArray();
        for (Map.Entry<Integer, JSONObject> e : user.binds.entrySet()) {
            binds.put(new JSONObject().put("loginTypeNumber", e.getKey()).put("openId", e.getValue().optString("id"))
                    .put("email", e.getValue().optString("email")));
        }
        return reply(0, "success", new JSONObject().put("appId", request.optString("appId")).put("userId", user.id)
                .put("sessionKey", user.sessionKey).put("sessionKeyTimeout", SESSION_TTL_SECONDS)
                .put("firstLoginTime", user.createTimeMs / 1000).put("firstLoginFlag", isNew)
                .put("loginTypeNumber", user.loginType).put("usersBindData", binds));
    }

    /** The user id of a token the Facebook stand-in's login issued (base64url JSON before the '.'), as Graph answers it; null if none. */
    private static String facebookId(String token) {
        try {
            String id = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split("\\.")[0]), StandardCharsets.UTF_8)).optString("id");
            return id.isEmpty() ? null : id;
        } catch (Exception e) {
            return null;
        }
    }

    private static User owner(String key) {
        String userId = owners.get(key);
        return userId == null ? null : users.get(userId);
    }

    private static User create(String clientUuid) {
        User user = new User();
        user.id = String.valueOf(nextId++);
        user.clientUuid = clientUuid == null || clientUuid.isEmpty() ? UUID.randomUUID().toString() : clientUuid;
        user.createTimeMs = System.currentTimeMillis();
        users.put(user.id, user);
        owners.put("client:" + user.clientUuid, user.id);
        return user;
    }

    private static void logIn(User user, int loginType) {
        sessions.remove(user.sessionKey);
        user.sessionKey = UUID.randomUUID().toString().replace("-", "");
        user.sessionStartMs = System.currentTimeMillis();
        user.loginType = loginType;
        sessions.put(user.sessionKey, user.id);
    }

    /** The user of the request's live session key (and of its userId, when it sends one), or null. */
    private static User bySession(JSONObject request) {
        User user = users.get(sessions.get(request.optString("sessionKey")));
        if (user == null || System.currentTimeMillis() - user.sessionStartMs > SESSION_TTL_SECONDS * 1000) return null;
        String userId = request.optString("userId");
        return userId.isEmpty() || userId.equals(user.id) ? user : null;
    }

    /** Binds the social id to the user: 0, or 20015 (id bound to another user) / 20017 (user bound to another id). */
    private static int bind(User user, int type, JSONObject social) {
        String id = social.optString("id");
        User other = owner(type + ":" + id);
        if (other != null && other != user) return 20015;
        JSONObject had = user.binds.get(type);
        if (had != null && !had.optString("id").equals(id)) return 20017;
        user.binds.put(type, social);
        owners.put(type + ":" + id, user.id);
        return 0;
    }
}
