// Stand-in for the app's backend: a small working replacement served with the JDK's HttpServer
// on 127.0.0.1, data in memory (Store), loaded at start from seed.json (Seed). Answers are
// HTTP 200 JSON {"code": 0, ...} or {"code": N, "message": "..."}; the session token comes in
// the header "token".
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {
    private static final String[] LISTS = {"message", "status", "notification", "forum"};

    private final HttpServer mServer;
    private final Store mStore;
    private final Gson mGson = new Gson();
    // session token -> user id; signed out ones are kept apart to answer 20102
    private final Map<String, String> mSessions = new HashMap<String, String>();
    private final Set<String> mSignedOut = new HashSet<String>();
    // sign-up token -> {platform, uid, ...} of a new account
    private final Map<String, Map<String, String>> mSignups = new HashMap<String, Map<String, String>>();
    private final Set<String> mUploadTokens = new HashSet<String>();

    private StubServer(int port) throws IOException {
        mStore = Seed.load();
        for (String id : mStore.users.keySet()) {
            mSessions.put("token-" + id, id);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "application/json", "{\"code\":500,\"message\":\"服务器错误\"}".getBytes("UTF-8"));
                } finally {
                    ex.close();
                }
            }
        });
        mServer.start();
    }

    /** A fresh server with the seed state; port 0 picks a free one. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getHost() {
        return "http://127.0.0.1:" + getPort();
    }

    /** A valid session token of a seed user ("token-u1" for u1). */
    public String tokenOf(String userId) {
        synchronized (mStore) {
            String token = "token-" + userId;
            mSignedOut.remove(token);
            mSessions.put(token, userId);
            return token;
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on " + server.getHost() + ", tokens: token-u1 .. token-u4");
    }

    // ---- HTTP

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            media(ex, path.substring("/media/".length()));
            return;
        }
        byte[] body = read(ex.getRequestBody());
        if (path.equals("/v1/upload")) {
            upload(ex, body);
            return;
        }
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parse(new String(body, "UTF-8"), p);
        }
        JsonObject answer;
        synchronized (mStore) {
            try {
                mStore.tick();
                answer = route(path, p, ex.getRequestHeaders().getFirst("token"));
                answer.addProperty("code", 0);
            } catch (Store.Fail f) {
                answer = new JsonObject();
                answer.addProperty("code", f.code);
                answer.addProperty("message", f.getMessage());
            }
        }
        send(ex, 200, "application/json; charset=utf-8", mGson.toJson(answer).getBytes("UTF-8"));
    }

    /** GET /media/<key>: seed or uploaded bytes; audio and video carry X-Content-Duration. */
    private void media(HttpExchange ex, String key) throws IOException {
        byte[] bytes;
        int duration = 0;
        synchronized (mStore) {
            bytes = mStore.uploads.get(key);
            for (Store.Entry e : mStore.entries.values()) {
                if (key.equals(e.mediaKey) && e.mediaType >= 2) {
                    duration = e.duration;
                }
            }
        }
        if (bytes == null && !key.contains("/") && !key.contains("..")) {
            InputStream in = Seed.open("media/" + key);
            bytes = in == null ? null : read(in);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        if (duration > 0) {
            ex.getResponseHeaders().set("X-Content-Duration", String.valueOf(duration));
        }
        send(ex, 200, contentType(key, bytes), bytes);
    }

    private static String contentType(String key, byte[] b) {
        if (key.endsWith(".png") || (b.length > 4 && b[0] == (byte) 0x89 && b[1] == 'P')) {
            return "image/png";
        }
        if (key.endsWith(".jpg") || (b.length > 2 && b[0] == (byte) 0xff && b[1] == (byte) 0xd8)) {
            return "image/jpeg";
        }
        if (key.endsWith(".wav")) {
            return "audio/wav";
        }
        if (key.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    /** POST /v1/upload (the Qiniu stand-in): raw bytes, header "Authorization: UpToken <t>". */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null;
        JsonObject answer = new JsonObject();
        int status = 200;
        synchronized (mStore) {
            if (token == null || !mUploadTokens.contains(token)) {
                status = 401;
                answer.addProperty("error", "invalid upload token");
            } else {
                String key = "upload_" + UUID.randomUUID().toString().replace("-", "")
                        + (contentType("", body).equals("image/png") ? ".png"
                        : contentType("", body).equals("image/jpeg") ? ".jpg" : "");
                mStore.uploads.put(key, body);
                answer.addProperty("key", key);
            }
        }
        // A successful upload answers only {"key": ...}, with a random key ending in .png or .jpg
        // by content sniffing. Qiniu's default upload response also carries a "hash" of the
        // content, and its key defaults to that hash unless the token names one.
        send(ex, status, "application/json; charset=utf-8", mGson.toJson(answer).getBytes("UTF-8"));
    }

    // ---- sessions

    /** The signed-in user of the request, or Fail with 20100-20103. */
    private Store.User me(String token) {
        if (token == null || token.isEmpty()) {
            throw new Store.Fail(20100, "请先登录");
        }
        if (mSignedOut.contains(token)) {
            throw new Store.Fail(20102, "你已退出登录，请重新登录");
        }
        if (mSignups.containsKey(token)) {
            throw new Store.Fail(20103, "请先完成注册");
        }
        String id = mSessions.get(token);
        if (id == null) {
            throw new Store.Fail(20101, "登录已失效，请重新登录");
        }
        return mStore.user(id);
    }

    private String newSession(String userId) {
        String token = UUID.randomUUID().toString();
        mSessions.put(token, userId);
        return token;
    }

    // ---- params

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Store.Fail(Store.BAD, "缺少参数 " + key);
        }
        return v;
    }

    private static int num(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Store.Fail(Store.BAD, "参数错误 " + key);
        }
    }

    private static boolean isCreate(Map<String, String> p) {
        return Boolean.parseBoolean(need(p, "isCreate"));
    }

    private static JsonObject one(String key, JsonObject value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject whole(String key, List<Store.Item> items) {
        JsonObject o = new JsonObject();
        o.add(key, Store.array(items));
        return o;
    }

    /** Reading the first page of a list clears its unread count. */
    private Map<String, String> read(Store.User me, String list, Map<String, String> p) {
        if (Store.firstPage(p)) {
            me.readTimes.put(list, mStore.now());
        }
        return p;
    }

    // ---- endpoints (inventory api.md section 0 and CONTRACT)

    private JsonObject route(String path, Map<String, String> p, String token) {
        Store s = mStore;
        switch (path) {
            case "/v1/sign/signin": {
                String account = need(p, "platform") + ":" + need(p, "uid");
                JsonObject o = new JsonObject();
                String userId = s.accounts.get(account);
                if (userId != null) {
                    o.addProperty("token", newSession(userId));
                    o.addProperty("isNew", false);
                } else {
                    String signup = "signup-" + UUID.randomUUID();
                    Map<String, String> info = new HashMap<String, String>(p);
                    mSignups.put(signup, info);
                    o.addProperty("token", signup);
                    o.addProperty("isNew", true);
                }
                return o;
            }
            case "/v1/sign/signup": {
                Map<String, String> info = mSignups.get(need(p, "token"));
                if (info == null) {
                    throw new Store.Fail(20101, "注册信息已失效，请重新登录");
                }
                String nickname = p.get("nickname") == null ? "" : p.get("nickname").trim();
                if (nickname.length() < 2 || nickname.length() > 12) {
                    throw new Store.Fail(Store.BAD, "昵称长度应为2-12个字");
                }
                int gender = num(p, "gender", 0);
                if (gender < 0 || gender > 3) {
                    throw new Store.Fail(Store.BAD, "参数错误 gender");
                }
                Store.User u = new Store.User();
                u.id = s.newId("u");
                u.nickname = nickname;
                u.gender = gender;
                String avatar = p.get("avatarKey");
                u.avatarKey = avatar == null || avatar.isEmpty() ? null : avatar;
                u.createTime = s.now();
                for (String list : LISTS) {
                    u.readTimes.put(list, u.createTime);
                }
                s.users.put(u.id, u);
                s.accounts.put(info.get("platform") + ":" + info.get("uid"), u.id);
                mSignups.remove(p.get("token"));
                JsonObject o = new JsonObject();
                o.addProperty("token", newSession(u.id));
                return o;
            }
            case "/v1/upload/token": {
                String signup = p.get("token");
                if (signup == null || !mSignups.containsKey(signup)) {
                    me(token);
                }
                String url = "http://127.0.0.1:" + getPort() + "/v1/upload";
                // The upload token only copies the three colon-separated parts of a Qiniu token.
                // Here those parts are "stub", a random id, and the upload URL in Base64. A real
                // Qiniu token holds an access key, a signature and an encoded put policy. `upload`
                // checks nothing but whether the token is in mUploadTokens, so no signature,
                // expiry or policy is ever verified.
                String upload = "stub:" + UUID.randomUUID().toString().replace("-", "") + ":"
                        + java.util.Base64.getUrlEncoder().encodeToString(bytes(url));
                mUploadTokens.add(upload);
                JsonObject o = new JsonObject();
                o.addProperty("uploadToken", upload);
                return o;
            }
            default:
                break;
        }
        Store.User me = me(token);
        String id = me.id;
        switch (path) {
            case "/v1/sign/logout":
                mSessions.remove(token);
                mSignedOut.add(token);
                return new JsonObject();
            case "/v1/app/init": {
                JsonObject o = one("user", s.userJson(me, id));
                o.addProperty("mediaHost", getHost() + "/media/");
                // The RongCloud token is just "rong-" plus the user id, made up locally.
                // RongCloud's server API issues real tokens, so this value will not sign a client
                // in to the real RongCloud service.
                o.addProperty("rongCloudToken", "rong-" + id);
                o.addProperty("gameStartThreshold", s.threshold);
                return o;
            }
            case "/v1/app/rongcloud/token": {
                JsonObject o = new JsonObject();
                o.addProperty("rongCloudToken", "rong-" + id);
                return o;
            }
            case "/v1/app/push/token":
                me.pushToken = p.get("pushToken");
                return new JsonObject();
            case "/v1/app/unread":
                return s.unread(me);
            // users
            case "/v1/user/info":
                if (p.containsKey("userId")) {
                    return one("user", s.userJson(s.user(p.get("userId")), id));
                }
                updateUser(me, p);
                return new JsonObject();
            case "/v1/user/follow":
                s.followUser(me, need(p, "targetId"), isCreate(p), s.now());
                return new JsonObject();
            case "/v1/user/entry/list": {
                Store.User who = s.user(need(p, "userId"));
                int mediaType = num(p, "mediaType", -1);
                List<Store.Item> items = new ArrayList<Store.Item>();
                for (Store.Entry e : s.entries.values()) {
                    if (!e.deleted && e.user.equals(who.id) && (mediaType < 0 || e.mediaType == mediaType)) {
                        items.add(new Store.Item(e.id, e.createTime, s.entryJson(e, id, true)));
                    }
                }
                return s.page(Store.sortItems(items), "createTime", p, "entryList");
            }
            case "/v1/user/entry/top": {
                Store.User who = s.user(need(p, "userId"));
                List<Store.Item> items = new ArrayList<Store.Item>();
                for (Store.Entry e : s.entries.values()) {
                    if (!e.deleted && e.user.equals(who.id)) {
                        // sorted by likes: the count goes in as the sort time
                        items.add(new Store.Item(e.id, e.likedBy.size(), s.entryJson(e, id, true)));
                    }
                }
                Store.sortItems(items);
                return whole("entryList", items.subList(0, Math.min(num(p, "limit", 5), items.size())));
            }
            case "/v1/user/entry/medal": {
                Store.User who = s.user(need(p, "userId"));
                List<Store.Item> items = new ArrayList<Store.Item>();
                for (Store.Entry e : s.entries.values()) {
                    if (!e.deleted && e.user.equals(who.id) && e.rank > 0) {
                        items.add(new Store.Item(e.id, e.createTime, s.entryJson(e, id, true)));
                    }
                }
                p.remove("isUp");
                return s.page(Store.sortItems(items), "createTime", p, "entryList");
            }
            case "/v1/user/status/list":
                return s.page(s.userStatus(s.user(need(p, "userId")), id), "createTime", p, "statusList");
            case "/v1/user/user_follow/list":
            case "/v1/user/user_followed/list": {
                Store.User who = s.user(need(p, "userId"));
                List<Store.Item> items = new ArrayList<Store.Item>();
                for (Store.User u : s.users.values()) {
                    Long t = path.contains("followed") ? u.follows.get(who.id) : who.follows.get(u.id);
                    if (t != null) {
                        items.add(new Store.Item(u.id, t, s.userJson(u, id)));
                    }
                }
                return s.page(Store.sortItems(items), "_id", p, "targetList");
            }
            case "/v1/user/game/list":
            case "/v1/user/game_follow/list": {
                Store.User who = s.user(need(p, "userId"));
                boolean held = path.equals("/v1/user/game/list");
                List<Store.Item> items = new ArrayList<Store.Item>();
                for (Store.Game g : s.games.values()) {
                    Long t = held ? (who.id.equals(g.holder) ? g.createTime : null) : g.followers.get(who.id);
                    if (!g.deleted && t != null) {
                        items.add(new Store.Item(g.id, t, s.gameJson(g, id, true)));
                    }
                }
                return s.page(Store.sortItems(items), held ? "createTime" : "_id", p, held ? "gameList" : "targetList");
            }
            // feed, messages, notifications
            case "/v1/status/list": {
                List<Store.Item> items = s.news(me, true);
                return s.page(items, "createTime", read(me, "status", p), "statusList");
            }
            case "/v1/message/list": {
                List<Store.Item> items = s.news(me, false);
                return s.page(items, "createTime", read(me, "message", p), "messageList");
            }
            case "/v1/message/user/list": {
                JsonArray users = new JsonArray();
                for (Store.User u : s.messageUsers(me, need(p, "messageId"))) {
                    users.add(s.userJson(u, id));
                }
                JsonObject o = new JsonObject();
                o.add("userList", users);
                return o;
            }
            case "/v1/notification/list": {
                List<Store.Item> items = s.notifications(me);
                return s.page(items, "createTime", read(me, "notification", p), "notificationList");
            }
            case "/v1/game/comment/target":
                return one("game", s.gameJson(s.game(s.comment(need(p, "commentId"), "game").target), id, true));
            case "/v1/entry/comment/target":
                return one("entry", s.entryJson(s.entry(s.comment(need(p, "commentId"), "entry").target), id, true));
            // games
            case "/v1/game/list": {
                int status = num(p, "status", 1);
                List<Store.Item> items = new ArrayList<Store.Item>();
                for (Store.Game g : s.games.values()) {
                    if (!g.deleted && g.status == status) {
                        items.add(new Store.Item(g.id, g.createTime, s.gameJson(g, id, true)));
                    }
                }
                return s.page(Store.sortItems(items), "createTime", p, "gameList");
            }
            case "/v1/game/list/hot": {
                List<Store.Item> items = new ArrayList<Store.Item>();
                for (Store.Game g : s.games.values()) {
                    if (!g.deleted && g.status == 1) {
                        // most followed first: the follow count goes in as the sort time
                        items.add(new Store.Item(g.id, g.followers.size(), s.gameJson(g, id, true)));
                    }
                }
                Store.sortItems(items);
                return whole("gameList", items.subList(0, Math.min(Store.PAGE, items.size())));
            }
            case "/v1/game/list/unread":
                return whole("unreadList", s.unreadGames(me));
            case "/v1/game/info": {
                Store.Game g = s.game(need(p, "gameId"));
                me.gameViews.put(g.id, s.now());
                return one("game", s.gameJson(g, id, true));
            }
            case "/v1/game/follow":
                s.followGame(me, need(p, "targetId"), isCreate(p), s.now());
                return new JsonObject();
            case "/v1/game/entry/list": {
                Store.Game g = s.game(need(p, "gameId"));
                if (Store.firstPage(p)) {
                    me.gameViews.put(g.id, s.now());
                }
                List<Store.Item> items = new ArrayList<Store.Item>();
                for (Store.Entry e : s.gameEntries(g)) {
                    items.add(new Store.Item(e.id, e.createTime, s.entryJson(e, id, true)));
                }
                return s.page(Store.sortItems(items), "createTime", p, "entryList");
            }
            case "/v1/game/delete":
                s.delete(me, "game", need(p, "targetId"));
                return new JsonObject();
            case "/v1/game/comment/list":
                return comments(me, "game", p, "commentList");
            case "/v1/game/comment/create":
                return one("comment", s.commentJson(s.addComment("game", me, need(p, "targetId"),
                        p.get("content"), p.get("replyId"), s.now()), id));
            case "/v1/game/comment/like":
                s.likeComment(me, s.comment(need(p, "targetId"), "game"), isCreate(p), s.now());
                return new JsonObject();
            case "/v1/game/comment/delete":
                s.deleteComment(me, "game", need(p, "targetId"));
                return new JsonObject();
            // entries
            case "/v1/entry/create": {
                Store.Entry e = s.createEntry(me, need(p, "gameId"), num(p, "mediaType", 0),
                        p.get("text"), p.get("mediaKey"), num(p, "duration", 0), num(p, "width", 0),
                        num(p, "height", 0), p.get("thumbKey"));
                return one("entry", s.entryJson(e, id, true));
            }
            case "/v1/entry/info": {
                Store.Entry e = s.entry(need(p, "entryId"));
                e.views++;
                JsonObject entry = s.entryJson(e, id, true);
                List<Map.Entry<String, Long>> likes = new ArrayList<Map.Entry<String, Long>>(e.likedBy.entrySet());
                JsonArray likedUsers = new JsonArray();
                for (int i = likes.size() - 1; i >= 0; i--) {
                    likedUsers.add(s.userJson(s.user(likes.get(i).getKey()), id));
                }
                entry.add("likedUsers", likedUsers);
                return one("entry", entry);
            }
            case "/v1/entry/like":
                s.like(me, s.entry(need(p, "targetId")), isCreate(p), s.now());
                return new JsonObject();
            case "/v1/entry/delete":
                s.delete(me, "entry", need(p, "targetId"));
                return new JsonObject();
            case "/v1/entry/comment/list":
                return comments(me, "entry", p, "commentList");
            case "/v1/entry/comment/create":
                return one("comment", s.commentJson(s.addComment("entry", me, need(p, "targetId"),
                        p.get("content"), p.get("replyId"), s.now()), id));
            case "/v1/entry/comment/like":
                s.likeComment(me, s.comment(need(p, "targetId"), "entry"), isCreate(p), s.now());
                return new JsonObject();
            case "/v1/entry/comment/delete":
                s.deleteComment(me, "entry", need(p, "targetId"));
                return new JsonObject();
            // forum
            case "/v1/forum/topic/list": {
                List<Store.Item> items = new ArrayList<Store.Item>();
                for (Store.Topic t : s.topics.values()) {
                    if (!t.deleted) {
                        items.add(new Store.Item(t.id, t.createTime, s.topicJson(t, id)));
                    }
                }
                return s.page(Store.sortItems(items), "createTime", p, "topicList");
            }
            case "/v1/forum/topic/info":
                return one("topic", s.topicJson(s.topic(need(p, "targetId")), id));
            case "/v1/forum/topic/create":
                return one("topic", s.topicJson(s.addTopic(me, p.get("content"), p.get("imageKey"), s.now()), id));
            case "/v1/forum/topic/delete":
                s.delete(me, "topic", need(p, "targetId"));
                return new JsonObject();
            case "/v1/forum/comment/list":
                return comments(me, "forum", p, "topicCommentList");
            case "/v1/forum/comment/create":
                return one("comment", s.commentJson(s.addComment("forum", me, need(p, "targetId"),
                        p.get("content"), p.get("replyId"), s.now()), id));
            case "/v1/forum/comment/delete":
                s.deleteComment(me, "forum", need(p, "targetId"));
                return new JsonObject();
            case "/v1/forum/message/list": {
                List<Store.Item> items = s.forumMessages(me);
                return s.page(items, "createTime", read(me, "forum", p), "messageList");
            }
            case "/v1/report/create": {
                Map<String, String> report = new HashMap<String, String>(p);
                num(p, "category", 0);
                report.put("userId", id);
                s.reports.add(report);
                return new JsonObject();
            }
            default:
                throw new Store.Fail(Store.MISSING, "接口不存在");
        }
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject comments(Store.User me, String kind, Map<String, String> p, String key) {
        String target = need(p, "targetId");
        List<Store.Item> items = new ArrayList<Store.Item>();
        for (Store.Comment c : mStore.comments.values()) {
            if (!c.deleted && c.kind.equals(kind) && c.target.equals(target)) {
                items.add(new Store.Item(c.id, c.createTime, mStore.commentJson(c, me.id)));
            }
        }
        return mStore.page(Store.sortItems(items), "createTime", p, key);
    }

    /** POST /v1/user/info: the fields sent (description, gender, birthday, avatarKey, nickname). */
    private void updateUser(Store.User me, Map<String, String> p) {
        if (p.containsKey("description")) {
            if (p.get("description").length() > 80) {
                throw new Store.Fail(Store.BAD, "简介不能超过80个字");
            }
            me.description = p.get("description");
        }
        if (p.containsKey("gender")) {
            int gender = num(p, "gender", 0);
            if (gender < 1 || gender > 3) {
                throw new Store.Fail(Store.BAD, "参数错误 gender");
            }
            me.gender = gender;
        }
        if (p.containsKey("birthday")) {
            try {
                me.birthday = new java.util.Date(Long.parseLong(p.get("birthday")));
            } catch (NumberFormatException e) {
                throw new Store.Fail(Store.BAD, "参数错误 birthday");
            }
        }
        if (p.containsKey("avatarKey")) {
            me.avatarKey = need(p, "avatarKey");
        }
        if (p.containsKey("nickname")) {
            String nickname = p.get("nickname").trim();
            if (nickname.length() < 2 || nickname.length() > 12) {
                throw new Store.Fail(Store.BAD, "昵称长度应为2-12个字");
            }
            me.nickname = nickname;
        }
    }
}
