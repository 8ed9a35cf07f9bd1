// A stand-in for the app's backend (the api, ad and coin hosts): a small HTTP server that keeps
// everything in memory, for local runs of the app and for tests. Not used by the app itself.
package backend;

import com.brivono.cms.common.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves the paths of IUserApi, INovelWebView, IPay and IAdApi.isShowAd. Every answer is HTTP 200
 * with the envelope {"code", "msg", "data"}; code "200" is success. Every request body must carry
 * the signature PhoneUtils.addParam computes, and the user is known by the "token" header.
 * Start with {@code mvn -q compile exec:java -Dexec.mainClass=backend.StubBackend -Dexec.args=8080}.
 */
public class StubBackend {

    /** Path of IAdApi.isShowAd. */
    static final String AD_SWITCH_PATH = "/blue/fixedops/auth/v2/total/isShowAdvert";

    /** One account. The fields are live: read them between requests, not during one. */
    public static final class UserRecord {
        public final String id;
        public final long gaodeTrackId;
        public final long gaodeTerminalId;
        public String token;
        public String telnumber;
        public String androidId;
        public String nickname;
        public String isVip = "N";
        /** Friend user ids, kept symmetric. */
        public final Set<String> friends = new LinkedHashSet<>();
        /** This user's names for friends, by friend user id. */
        public final Map<String, String> remarks = new HashMap<>();
        public final List<Point> points = new ArrayList<>();
        public final List<String[]> contacts = new ArrayList<>(); // {id, phone}

        UserRecord(String id, long n) {
            this.id = id;
            this.gaodeTrackId = 1000 + n;
            this.gaodeTerminalId = 5000 + n;
        }
    }

    /** One uploaded location; time is the server's receive time in millis. */
    public static final class Point {
        public final String lat;
        public final String lon;
        public final String address;
        public final long time;

        Point(String lat, String lon, String address, long time) {
            this.lat = lat;
            this.lon = lon;
            this.address = address;
            this.time = time;
        }
    }

    /** One emergency alarm: who raised it, when, and the contact phones it went to. */
    public static final class Alarm {
        public final String userId;
        public final long time;
        public final List<String> phones;

        Alarm(String userId, long time, List<String> phones) {
            this.userId = userId;
            this.time = time;
            this.phones = Collections.unmodifiableList(new ArrayList<>(phones));
        }
    }

    /** A friend request from fromId to toId; handled once agreed. */
    private static final class Message {
        String id, fromId, toId, content;
        boolean handled, read;
    }

    private static final class Order {
        String orderno, userId, money;
        int paytype;
        boolean paid;
    }

    /** The parts of a request the handlers read; user is null when not logged in. */
    private static final class Req {
        Map<String, String> body;
        Map<String, String> query;
        UserRecord user;

        String body(String key) {
            String v = body.get(key);
            return v == null ? "" : v;
        }

        String query(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }
    }

    private interface Handler {
        Map<String, Object> handle(Req req);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The signing salts the app and this server share, as they were when it started. */
    private final String saltInner = Constants.signSaltInner;
    private final String saltOuter = Constants.signSaltOuter;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();
    /** Paths that answer without a logged-in user. */
    private final Set<String> open = new LinkedHashSet<>();

    private final Map<String, UserRecord> users = new LinkedHashMap<>();
    private final Map<String, String> userIdByToken = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> coupons = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Alarm> alarms = new ArrayList<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final List<String> activities = new ArrayList<>();
    private final List<Map<String, Object>> ads = new ArrayList<>();
    private long sequence;
    private String lastOrderNo;

    private String isshow = "N";
    private String adSwitch = "N";
    private int versionCode = 2;
    private String versionName = "1.0.1";
    private String versionUrl;
    private String payAppid = "wx-stub-appid";
    private String payApikey = "stub-key";
    private String payAccounttype = "1";

    /** Binds 127.0.0.1 at the port (0 picks a free one); call start() to serve. */
    public StubBackend(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::exchange);
        registerRoutes();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubBackend backend = new StubBackend(port);
        backend.start();
        // The server's dispatcher thread is not a daemon, so the JVM keeps running.
        System.out.println("[stub backend] listening on " + backend.url());
    }

    // ---- Java accessors for tests and runs ----

    /** The latest code generated for the phone (used or not), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /**
     * Marks the order paid, as the payment provider's notice would, and its user VIP; the only way
     * an order gets paid. False if there is no such order.
     */
    public synchronized boolean markPaid(String orderno) {
        Order order = orders.get(orderno);
        if (order == null) {
            return false;
        }
        order.paid = true;
        users.get(order.userId).isVip = "Y";
        return true;
    }

    public synchronized String lastOrderNo() {
        return lastOrderNo;
    }

    public synchronized void setIsshow(String value) {
        isshow = value;
    }

    public synchronized void setAdSwitch(String value) {
        adSwitch = value;
    }

    /** A null url means this server's url() + "/download/moji.apk". */
    public synchronized void setVersion(int code, String name, String url) {
        versionCode = code;
        versionName = name;
        versionUrl = url;
    }

    public synchronized void setPayInfo(String appid, String apikey, String accounttype) {
        payAppid = appid;
        payApikey = apikey;
        payAccounttype = accounttype;
    }

    /** Adds a coupon for the user id (the user need not exist yet); returns the coupon id. */
    public synchronized String addCoupon(String userId, String name, String money) {
        String id = nextId();
        List<Map<String, Object>> list = coupons.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            coupons.put(userId, list);
        }
        list.add(obj("id", id, "name", name, "money", money));
        return id;
    }

    /** Adds an ad to what ad/list answers. */
    public synchronized void addAd(int advertiserid, String adcodeid) {
        ads.add(obj("advertiserid", advertiserid, "adcodeid", adcodeid));
    }

    public synchronized List<Alarm> alarms() {
        return new ArrayList<>(alarms);
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized UserRecord findUserByPhone(String phone) {
        return userByPhone(phone);
    }

    public synchronized UserRecord findUserById(String id) {
        return users.get(id);
    }

    /** The request signature, computed the way PhoneUtils.addParam does. */
    String sign(Map<String, String> params) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                values.add(e.getValue());
            }
        }
        Collections.sort(values);
        StringBuilder joined = new StringBuilder();
        for (String v : values) {
            joined.append(v);
        }
        return md5(md5(joined + saltInner) + saltOuter);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        try {
            Map<String, String> body = parseBody(readAll(ex.getRequestBody()));
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            String token = ex.getRequestHeaders().getFirst("token");
            synchronized (this) {
                reply = dispatch(ex.getRequestMethod(), path, body, query, token);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail("500", "server error: " + e);
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> dispatch(String method, String path, Map<String, String> body,
                                        Map<String, String> query, String token) {
        if (!"POST".equals(method)) {
            return fail("405", "POST only");
        }
        String sign = body.get("sign");
        if (sign == null || !sign.equals(sign(body))) {
            return fail("401", "bad sign");
        }
        Handler handler = routes.get(path);
        if (handler == null) {
            return fail("404", "not found: " + path);
        }
        String userId = token == null || token.isEmpty() ? null : userIdByToken.get(token);
        UserRecord user = userId == null ? null : users.get(userId);
        if (user == null && !open.contains(path)) {
            return fail("401", "not logged in");
        }
        Req req = new Req();
        req.body = body;
        req.query = query;
        req.user = user;
        return handler.handle(req);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The body's top-level entries as strings; JSON nulls are left out, non-JSON gives {}. */
    private static Map<String, String> parseBody(byte[] bytes) {
        Map<String, String> map = new HashMap<>();
        try {
            JsonElement root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            if (!root.isJsonObject()) {
                return map;
            }
            for (Map.Entry<String, JsonElement> e : ((JsonObject) root).entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive()) {
                    map.put(e.getKey(), v.getAsString());
                } else if (!v.isJsonNull()) {
                    map.put(e.getKey(), v.toString());
                }
            }
        } catch (RuntimeException e) {
            map.clear();
        }
        return map;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    /** The envelope of a success; Gson leaves out a null data. */
    private static Map<String, Object> ok(Object data) {
        return obj("code", "200", "msg", "success", "data", data);
    }

    private static Map<String, Object> fail(String code, String msg) {
        return obj("code", code, "msg", msg);
    }

    /** A JSON object from alternating keys and values, in order. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String nextId() {
        return String.valueOf(++sequence);
    }

    // ---- routes ----

    private void route(String path, boolean needsLogin, Handler handler) {
        routes.put(path, handler);
        if (!needsLogin) {
            open.add(path);
        }
    }

    private void registerRoutes() {
        route("/user/deviceLogin", false, this::deviceLogin);
        route("/user/requestCode", false, this::requestCode);
        route("/user/codeLogin", false, this::codeLogin);
        route("/user/phoneLogin", false, this::phoneLogin);
        route("/user/info", true, r -> ok(userJson(r.user, null, false)));
        route("/user/isShow", false, r -> ok(obj("isshow", isshow)));
        route("/user/nickname", true, this::nickname);
        route("/user/coupons", true, this::coupons);
        route("/user/logout", true, this::logout);
        route("/user/appActivity", false, r -> {
            activities.add(r.user == null ? "" : r.user.id);
            return ok("ok");
        });
        route("/friend/add", true, this::friendAdd);
        route("/friend/find", true, this::friendFind);
        route("/friend/bind", true, this::friendBind);
        route("/friend/agree", true, this::friendAgree);
        route("/friend/relieve", true, this::friendRelieve);
        route("/friend/list", true, this::friendList);
        route("/message/list", true, this::messageList);
        route("/message/read", true, this::messageRead);
        route("/emergency/list", true, this::emergencyList);
        route("/emergency/add", true, this::emergencyAdd);
        route("/emergency/delete", true, this::emergencyDelete);
        route("/emergency/alarm", true, this::emergencyAlarm);
        route("/feedback", false, this::feedback);
        route("/location/upload", true, this::locationUpload);
        route("/location/track", true, this::locationTrack);
        route("/app/payInfo", false,
                r -> ok(obj("appid", payAppid, "apikey", payApikey, "accounttype", payAccounttype)));
        route("/app/version", false, r -> ok(obj("versionCode", versionCode, "versionName", versionName,
                "url", versionUrl != null ? versionUrl : url() + "/download/moji.apk",
                "desc", "版本 " + versionName)));
        route("/ad/list", false, r -> ok(new ArrayList<>(ads)));
        route("/task/complete", false, r -> ok("ok"));
        route("/v2/coin/record/call", false, r -> ok(obj()));
        route(AD_SWITCH_PATH, false, r -> ok(obj("isshow", adSwitch)));
        route("/pay/order", true, this::payOrder);
        route("/pay/query", true, this::payQuery);
    }

    // ---- users ----

    private UserRecord userByPhone(String phone) {
        if (empty(phone)) {
            return null;
        }
        for (UserRecord u : users.values()) {
            if (phone.equals(u.telnumber)) {
                return u;
            }
        }
        return null;
    }

    private UserRecord newUser() {
        long n = users.size() + 1;
        UserRecord u = new UserRecord(String.valueOf(10000 + n), n);
        users.put(u.id, u);
        return u;
    }

    private void issueToken(UserRecord u) {
        if (u.token != null) {
            userIdByToken.remove(u.token);
        }
        u.token = UUID.randomUUID().toString();
        userIdByToken.put(u.token, u.id);
    }

    /** The UserInfoEntity JSON; newAwardFlag is 1 when the login just created the user. */
    private Map<String, Object> userJson(UserRecord u, String successMsg, boolean created) {
        return obj("userid", u.id, "token", u.token, "telnumber", u.telnumber, "nickname", u.nickname,
                "isVip", u.isVip, "isshow", isshow, "gaodeTrackId", u.gaodeTrackId,
                "gaodeTerminalId", u.gaodeTerminalId, "successMsg", successMsg,
                "newAwardFlag", created ? 1 : 0);
    }

    private Map<String, Object> deviceLogin(Req r) {
        String androidId = r.body("androidId");
        if (androidId.isEmpty()) {
            return fail("105", "缺少设备号");
        }
        UserRecord user = null;
        for (UserRecord u : users.values()) {
            if (androidId.equals(u.androidId)) {
                user = u;
            }
        }
        boolean created = user == null;
        if (created) {
            user = newUser();
            user.androidId = androidId;
        }
        if (user.token == null) {
            issueToken(user);
        }
        return ok(userJson(user, "登录成功", created));
    }

    private Map<String, Object> requestCode(Req r) {
        String phone = r.body("phone");
        if (phone.isEmpty()) {
            return fail("105", "请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[stub backend] SMS code for " + phone + ": " + code);
        return ok("ok");
    }

    private Map<String, Object> codeLogin(Req r) {
        String phone = r.body("phone");
        String code = r.body("code");
        if (phone.isEmpty() || code.isEmpty() || !code.equals(pendingCodes.get(phone))) {
            return fail("105", "验证码错误");
        }
        pendingCodes.remove(phone);
        return phoneUserLogin(phone);
    }

    private Map<String, Object> phoneLogin(Req r) {
        String phone = r.query("phone");
        if (!"PHONE_LOGIN_KEY".equals(r.query("key")) || phone.isEmpty()) {
            return fail("105", "一键登录失败");
        }
        return phoneUserLogin(phone);
    }

    private Map<String, Object> phoneUserLogin(String phone) {
        UserRecord user = userByPhone(phone);
        boolean created = user == null;
        if (created) {
            user = newUser();
            user.telnumber = phone;
        }
        issueToken(user);
        return ok(userJson(user, "登录成功", created));
    }

    private Map<String, Object> nickname(Req r) {
        String friendId = r.body("frendsId");
        if (!friendId.isEmpty()) {
            if (!r.user.friends.contains(friendId)) {
                return fail("105", "不是好友");
            }
            String name = r.body("frendsName");
            if (name.isEmpty()) {
                r.user.remarks.remove(friendId);
            } else {
                r.user.remarks.put(friendId, name);
            }
            return ok("ok");
        }
        String vname = r.body("vname");
        if (vname.isEmpty()) {
            return fail("105", "昵称不能为空");
        }
        r.user.nickname = vname;
        return ok("ok");
    }

    private Map<String, Object> coupons(Req r) {
        List<Map<String, Object>> list = coupons.get(r.user.id);
        return ok(list == null ? new ArrayList<>() : new ArrayList<>(list));
    }

    private Map<String, Object> logout(Req r) {
        userIdByToken.remove(r.user.token);
        r.user.token = null;
        return ok("ok");
    }

    // ---- friends and messages ----

    private String displayName(UserRecord u) {
        if (!empty(u.nickname)) {
            return u.nickname;
        }
        return !empty(u.telnumber) ? u.telnumber : u.id;
    }

    /** Makes two users friends and closes any pending request between them. */
    private void befriend(UserRecord a, UserRecord b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
        for (Message m : messages) {
            if ((m.fromId.equals(a.id) && m.toId.equals(b.id)) || (m.fromId.equals(b.id) && m.toId.equals(a.id))) {
                m.handled = true;
            }
        }
    }

    private Map<String, Object> friendAdd(Req r) {
        UserRecord target = userByPhone(r.body("frendsId"));
        if (target == null) {
            return fail("105", "用户不存在");
        }
        if (target == r.user) {
            return fail("105", "不能添加自己");
        }
        if (r.user.friends.contains(target.id)) {
            return fail("105", "已经是好友");
        }
        for (Message m : messages) {
            if (!m.handled && m.fromId.equals(r.user.id) && m.toId.equals(target.id)) {
                return ok("ok"); // already asked
            }
        }
        Message m = new Message();
        m.id = nextId();
        m.fromId = r.user.id;
        m.toId = target.id;
        m.content = displayName(r.user) + "请求添加你为好友";
        messages.add(m);
        return ok("ok");
    }

    private Map<String, Object> friendFind(Req r) {
        UserRecord u = userByPhone(r.body("telnumber"));
        if (u == null) {
            return fail("105", "用户不存在");
        }
        return ok(obj("userid", u.id, "telnumber", u.telnumber, "nickname", u.nickname));
    }

    private Map<String, Object> friendBind(Req r) {
        UserRecord inviter = users.get(r.body("frendsId"));
        if (inviter == null || inviter == r.user) {
            return fail("105", "邀请码无效");
        }
        befriend(r.user, inviter);
        return ok("ok");
    }

    private Map<String, Object> friendAgree(Req r) {
        String from = r.body("frendsId");
        for (Message m : messages) {
            if (m.id.equals(r.body("messageId")) && m.toId.equals(r.user.id) && !m.handled
                    && (from.isEmpty() || from.equals(m.fromId))) {
                UserRecord requester = users.get(m.fromId);
                m.handled = true;
                befriend(r.user, requester);
                return ok("ok");
            }
        }
        return fail("105", "好友请求不存在");
    }

    private Map<String, Object> friendRelieve(Req r) {
        UserRecord other = users.get(r.body("frendsId"));
        if (other == null || !r.user.friends.contains(other.id)) {
            return fail("105", "不是好友");
        }
        r.user.friends.remove(other.id);
        other.friends.remove(r.user.id);
        r.user.remarks.remove(other.id);
        other.remarks.remove(r.user.id);
        return ok("ok");
    }

    private Map<String, Object> friendList(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (String id : r.user.friends) {
            UserRecord f = users.get(id);
            String name = r.user.remarks.get(id);
            if (empty(name)) {
                name = displayName(f);
            }
            Point last = f.points.isEmpty() ? null : f.points.get(f.points.size() - 1);
            int contact = 0;
            for (String[] c : r.user.contacts) {
                if (c[1].equals(f.telnumber)) {
                    contact = 1;
                }
            }
            list.add(obj("frendsId", f.id, "frendsName", name, "phoneNo", f.telnumber,
                    "address", last == null || last.address == null ? "" : last.address,
                    "creationtime", last == null ? "" : minutes.format(new Date(last.time)),
                    "gaodeTrackId", f.gaodeTrackId, "contact", contact, "status", 1));
        }
        return ok(list);
    }

    private Map<String, Object> messageList(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.toId.equals(r.user.id) && !m.handled) {
                list.add(obj("id", m.id, "lfId", m.fromId, "content", m.content));
            }
        }
        return ok(list);
    }

    private Map<String, Object> messageRead(Req r) {
        for (Message m : messages) {
            if (m.toId.equals(r.user.id)) {
                m.read = true;
            }
        }
        return ok("ok");
    }

    // ---- emergency contacts and feedback ----

    private Map<String, Object> emergencyList(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] c : r.user.contacts) {
            list.add(obj("id", c[0], "phoneNo", c[1]));
        }
        return ok(list);
    }

    private Map<String, Object> emergencyAdd(Req r) {
        String phone = r.query("phone");
        if (phone.isEmpty()) {
            return fail("105", "请输入手机号");
        }
        for (String[] c : r.user.contacts) {
            if (c[1].equals(phone)) {
                return fail("105", "联系人已存在");
            }
        }
        r.user.contacts.add(new String[]{nextId(), phone});
        return ok("ok");
    }

    private Map<String, Object> emergencyDelete(Req r) {
        for (int i = 0; i < r.user.contacts.size(); i++) {
            if (r.user.contacts.get(i)[0].equals(r.query("id"))) {
                r.user.contacts.remove(i);
                return ok("ok");
            }
        }
        return fail("105", "联系人不存在");
    }

    private Map<String, Object> emergencyAlarm(Req r) {
        if (r.user.contacts.isEmpty()) {
            return fail("110", "请先添加紧急联系人");
        }
        List<String> phones = new ArrayList<>();
        for (String[] c : r.user.contacts) {
            phones.add(c[1]);
        }
        alarms.add(new Alarm(r.user.id, System.currentTimeMillis(), phones));
        System.out.println("[stub backend] alarm from " + r.user.id + " to " + phones);
        return ok(phones.size());
    }

    private Map<String, Object> feedback(Req r) {
        String content = r.query("content");
        if (content.isEmpty()) {
            return fail("105", "请输入反馈内容");
        }
        feedbacks.add(content);
        return ok(obj("id", nextId()));
    }

    // ---- locations ----

    private Map<String, Object> locationUpload(Req r) {
        if (r.body("lat").isEmpty() || r.body("lon").isEmpty()) {
            return fail("105", "缺少经纬度");
        }
        r.user.points.add(new Point(r.body("lat"), r.body("lon"), r.body("address"), System.currentTimeMillis()));
        return ok("ok");
    }

    /**
     * Points of the user whose gaodeTrackId is tid, the caller's own or a friend's. The window is
     * inclusive to the second: an end of 12:00:05 takes points up to 12:00:05.999.
     */
    private Map<String, Object> locationTrack(Req r) {
        UserRecord owner = null;
        for (UserRecord u : users.values()) {
            if (String.valueOf(u.gaodeTrackId).equals(r.body("tid"))) {
                owner = u;
            }
        }
        if (owner == null || (owner != r.user && !r.user.friends.contains(owner.id))) {
            return fail("105", "无权查看该轨迹");
        }
        long start;
        long end;
        try {
            SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            seconds.setLenient(false);
            start = seconds.parse(r.body("createTimeStart")).getTime();
            end = seconds.parse(r.body("createTimeEnd")).getTime() + 999;
        } catch (ParseException e) {
            return fail("105", "时间格式错误");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Point p : owner.points) {
            if (p.time >= start && p.time <= end) {
                list.add(obj("lat", p.lat, "lon", p.lon));
            }
        }
        return ok(list);
    }

    // ---- orders ----

    private Map<String, Object> payOrder(Req r) {
        int paytype;
        try {
            paytype = Integer.parseInt(r.query("paytype"));
        } catch (NumberFormatException e) {
            return fail("105", "不支持的支付方式");
        }
        String money = r.body("money");
        if (money.isEmpty()) {
            return fail("105", "金额不能为空");
        }
        if (paytype != 1 && paytype != 2) {
            return fail("105", "不支持的支付方式");
        }
        String orderno = "SO" + System.currentTimeMillis() + nextId();
        Order order = new Order();
        order.orderno = orderno;
        order.userId = r.user.id;
        order.money = money;
        order.paytype = paytype;
        orders.put(orderno, order);
        lastOrderNo = orderno;
        if (paytype == 1) {
            return ok(obj("orderno", orderno,
                    "orderInfo", "out_trade_no=" + orderno + "&total_amount=" + money + "&subject=member"));
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String prepayid = "wx-prepay-" + orderno;
        Map<String, Object> wechat = obj("appid", payAppid, "partnerid", "stub-partner", "prepayid", prepayid,
                "noncestr", nonce, "timestamp", timestamp,
                "sign", md5(payAppid + prepayid + nonce + timestamp + payApikey));
        return ok(obj("orderno", orderno, "wechat", wechat));
    }

    private Map<String, Object> payQuery(Req r) {
        Order order = orders.get(r.body("orderno"));
        if (order == null || !order.userId.equals(r.user.id)) {
            return fail("105", "订单不存在");
        }
        if (!order.paid) {
            return fail("201", "订单未支付");
        }
        return ok(obj("orderno", order.orderno, "money", order.money, "paytype", order.paytype));
    }
}
