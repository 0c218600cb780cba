// Stand-in for the app's backend: the in-memory data of the stub server, its rules and the JSON
// it answers (keys = the @Expose field names of the app's model classes).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Store {
    static final int PAGE = 5;
    static final int BAD = 40000, DENIED = 40300, MISSING = 40400;

    /** A refused request: answered as {"code": code, "message": message}. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        String id, nickname = "", avatarKey, description, pushToken;
        Date birthday;
        int gender, newMedals;
        long createTime;
        LinkedHashMap<String, Long> follows = new LinkedHashMap<String, Long>();
        HashMap<String, Long> readTimes = new HashMap<String, Long>(); // list name -> last read
        HashMap<String, Long> gameViews = new HashMap<String, Long>(); // game id -> last viewed
    }

    static class Game {
        String id, title, description, coverKey, holder;
        int status, duration;
        List<Integer> formats = new ArrayList<Integer>();
        long createTime;
        Long startTime, finishTime;
        boolean deleted;
        LinkedHashMap<String, Long> followers = new LinkedHashMap<String, Long>();
    }

    static class Entry {
        String id, game, user, text, mediaKey, thumbKey;
        int mediaType, duration, width, height, rank, views;
        long createTime;
        boolean deleted;
        LinkedHashMap<String, Long> likedBy = new LinkedHashMap<String, Long>();
    }

    /** kind: "game", "entry" or "forum"; target: the game, entry or topic id. */
    static class Comment {
        String id, kind, target, user, content, reply;
        long createTime;
        boolean deleted;
        LinkedHashMap<String, Long> likedBy = new LinkedHashMap<String, Long>();
    }

    static class Topic {
        String id, user, content, imageKey;
        long createTime;
        boolean deleted;
    }

    /** user == null: for everyone. */
    static class Notice {
        String id, title, content, user;
        long createTime;
    }

    /**
     * Something that happened; messages and feed items are made from these. actor is a user id,
     * or a game id for the game-subject types (3003, 3004, 3401, 2405). to is the recipient of
     * the message (null where it is worked out on reading).
     */
    static class Event {
        String id, actor, to, object, complement;
        int type;
        long time;
    }

    /** A list row: its id, its sort time and its JSON. */
    static class Item {
        String id;
        long time;
        JsonObject json;

        Item(String id, long time, JsonObject json) {
            this.id = id;
            this.time = time;
            this.json = json;
        }
    }

    int threshold = 3;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> accounts = new HashMap<String, String>(); // "platform:uid" -> user
    final Map<String, Game> games = new LinkedHashMap<String, Game>();
    final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
    final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
    final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
    final List<Notice> notices = new ArrayList<Notice>();
    final List<Event> events = new ArrayList<Event>();
    final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Set<Long> mUsedTimes = new HashSet<Long>();
    private long mLastNow;
    private int mSeq = 100;
    private final SimpleDateFormat mFormat;

    Store() {
        mFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // ---- time and ids

    /** Current time, strictly increasing, so that list cursors never tie. */
    long now() {
        long t = Math.max(System.currentTimeMillis(), mLastNow + 1);
        while (mUsedTimes.contains(t)) {
            t++;
        }
        mLastNow = t;
        mUsedTimes.add(t);
        return t;
    }

    /** A past time made unique (moved back by a millisecond while taken). */
    long stamp(long t) {
        while (mUsedTimes.contains(t)) {
            t--;
        }
        mUsedTimes.add(t);
        return t;
    }

    String newId(String prefix) {
        return prefix + (++mSeq);
    }

    String format(long t) {
        return mFormat.format(new Date(t));
    }

    Long parseTime(String s) {
        try {
            return mFormat.parse(s).getTime();
        } catch (ParseException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    // ---- lookups

    User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) {
            throw new Fail(MISSING, "用户不存在");
        }
        return u;
    }

    Game game(String id) {
        Game g = id == null ? null : games.get(id);
        if (g == null) {
            throw new Fail(MISSING, "比赛不存在");
        }
        return g;
    }

    Entry entry(String id) {
        Entry e = id == null ? null : entries.get(id);
        if (e == null) {
            throw new Fail(MISSING, "作品不存在");
        }
        return e;
    }

    Comment comment(String id, String kind) {
        Comment c = id == null ? null : comments.get(id);
        if (c == null || !c.kind.equals(kind)) {
            throw new Fail(MISSING, "评论不存在");
        }
        return c;
    }

    Topic topic(String id) {
        Topic t = id == null ? null : topics.get(id);
        if (t == null) {
            throw new Fail(MISSING, "主题不存在");
        }
        return t;
    }

    // ---- actions (the HTTP layer and the seed loader both use them)

    Event event(int type, String actor, String to, String object, String complement, long time) {
        Event e = new Event();
        e.id = newId("ev");
        e.type = type;
        e.actor = actor;
        e.to = to;
        e.object = object;
        e.complement = complement;
        e.time = time;
        events.add(e);
        return e;
    }

    private void dropEvents(int type, String actor, String object) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            if (e.type == type && e.actor.equals(actor) && object.equals(e.object)) {
                events.remove(i);
            }
        }
    }

    void followUser(User me, String targetId, boolean create, long time) {
        User target = user(targetId);
        if (target == me) {
            throw new Fail(BAD, "不能关注自己");
        }
        if (create && !me.follows.containsKey(target.id)) {
            me.follows.put(target.id, time);
            event(2201, me.id, target.id, target.id, null, time);
        } else if (!create && me.follows.remove(target.id) != null) {
            dropEvents(2201, me.id, target.id);
        }
    }

    void followGame(User me, String gameId, boolean create, long time) {
        Game g = game(gameId);
        if (g.deleted) {
            throw new Fail(DENIED, "该比赛已删除");
        }
        if (create && !g.followers.containsKey(me.id)) {
            g.followers.put(me.id, time);
            me.gameViews.put(g.id, time);
            event(2301, me.id, g.holder, g.id, null, time);
            if (g.status == 0 && g.followers.size() >= threshold) {
                startGame(g, time);
            }
        } else if (!create && g.followers.remove(me.id) != null) {
            dropEvents(2301, me.id, g.id);
        }
    }

    void startGame(Game g, long time) {
        g.status = 1;
        g.startTime = time;
        g.finishTime = time + g.duration * 3600000L;
        event(3003, g.id, null, g.id, null, stamp(time));
    }

    /** Finishes the running games whose finishTime has passed (done before every request). */
    void tick() {
        long now = System.currentTimeMillis();
        for (Game g : games.values()) {
            if (g.status == 1 && !g.deleted && g.finishTime != null && g.finishTime <= now) {
                finishGame(g, g.finishTime);
            }
        }
    }

    /** The top three entries by likes (earlier first on a tie) get rank 1-3 and a medal. */
    void finishGame(Game g, long time) {
        g.status = 2;
        List<Entry> list = gameEntries(g);
        Collections.sort(list, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                if (a.likedBy.size() != b.likedBy.size()) {
                    return b.likedBy.size() - a.likedBy.size();
                }
                return Long.compare(a.createTime, b.createTime);
            }
        });
        event(3004, g.id, null, g.id, null, stamp(time));
        Set<String> entrants = new HashSet<String>();
        for (int i = 0; i < list.size(); i++) {
            Entry e = list.get(i);
            entrants.add(e.user);
            if (i < 3) {
                e.rank = i + 1;
                users.get(e.user).newMedals++;
                event(2405, g.id, e.user, e.id, null, stamp(time));
            }
        }
        for (String u : entrants) {
            notice("比赛结束", "你参加的比赛「" + g.title + "」已结束，快去看看排名吧", u, stamp(time));
        }
    }

    Notice notice(String title, String content, String userId, long time) {
        Notice n = new Notice();
        n.id = newId("n");
        n.title = title;
        n.content = content;
        n.user = userId;
        n.createTime = time;
        notices.add(n);
        return n;
    }

    Entry addEntry(Entry e, long time) {
        e.createTime = time;
        entries.put(e.id, e);
        Game g = games.get(e.game);
        event(2403, e.user, null, e.id, null, time);
        event(3401, g.id, g.holder, e.id, null, stamp(time));
        return e;
    }

    /** POST /v1/entry/create: only while the game runs and in a format it allows. */
    Entry createEntry(User me, String gameId, int mediaType, String text, String mediaKey,
                      int duration, int width, int height, String thumbKey) {
        Game g = game(gameId);
        if (g.deleted || g.status != 1) {
            throw new Fail(DENIED, g.status == 2 ? "比赛已结束" : "比赛还没有开始");
        }
        if (!g.formats.contains(mediaType)) {
            throw new Fail(DENIED, "该比赛不接受这种作品");
        }
        if (mediaType == 0 && (text == null || text.trim().isEmpty())) {
            throw new Fail(DENIED, "作品内容不能为空");
        }
        if (mediaType != 0 && (mediaKey == null || mediaKey.isEmpty())) {
            throw new Fail(BAD, "请先上传作品文件");
        }
        Entry e = new Entry();
        e.id = newId("e");
        e.game = g.id;
        e.user = me.id;
        e.mediaType = mediaType;
        e.text = text;
        e.mediaKey = mediaKey;
        e.duration = duration;
        e.width = width;
        e.height = height;
        e.thumbKey = thumbKey;
        return addEntry(e, now());
    }

    void like(User me, Entry e, boolean create, long time) {
        if (create && !e.likedBy.containsKey(me.id)) {
            e.likedBy.put(me.id, time);
            event(2401, me.id, e.user, e.id, null, time);
        } else if (!create && e.likedBy.remove(me.id) != null) {
            dropEvents(2401, me.id, e.id);
        }
    }

    void likeComment(User me, Comment c, boolean create, long time) {
        if (create) {
            if (!c.likedBy.containsKey(me.id)) {
                c.likedBy.put(me.id, time);
            }
        } else {
            c.likedBy.remove(me.id);
        }
    }

    /** A comment (or a reply when replyId is given) on a game, an entry or a topic. */
    Comment addComment(String kind, User me, String targetId, String content, String replyId,
                       long time) {
        if (content == null || content.trim().isEmpty()) {
            throw new Fail(BAD, "评论内容不能为空");
        }
        String owner;
        if ("game".equals(kind)) {
            Game g = game(targetId);
            if (g.deleted) {
                throw new Fail(DENIED, "该比赛已删除");
            }
            owner = g.holder;
        } else if ("entry".equals(kind)) {
            Entry e = entry(targetId);
            if (e.deleted) {
                throw new Fail(DENIED, "该作品已删除");
            }
            owner = e.user;
        } else {
            Topic t = topic(targetId);
            if (t.deleted) {
                throw new Fail(DENIED, "该主题已删除");
            }
            owner = t.user;
        }
        Comment reply = replyId == null || replyId.isEmpty() ? null : comment(replyId, kind);
        Comment c = new Comment();
        c.id = newId(kind.equals("game") ? "gc" : kind.equals("entry") ? "ec" : "fc");
        c.kind = kind;
        c.target = targetId;
        c.user = me.id;
        c.content = content;
        c.reply = reply == null ? null : reply.id;
        c.createTime = time;
        comments.put(c.id, c);
        if ("game".equals(kind)) {
            event(2304, me.id, owner, targetId, c.id, time);
            if (reply != null) {
                event(2701, me.id, reply.user, reply.id, c.id, stamp(time));
            }
        } else if ("entry".equals(kind)) {
            event(2404, me.id, owner, targetId, c.id, time);
            if (reply != null) {
                event(2801, me.id, reply.user, reply.id, c.id, stamp(time));
            }
        }
        return c;
    }

    Topic addTopic(User me, String content, String imageKey, long time) {
        if ((content == null || content.trim().isEmpty()) && (imageKey == null || imageKey.isEmpty())) {
            throw new Fail(BAD, "内容不能为空");
        }
        Topic t = new Topic();
        t.id = newId("t");
        t.user = me.id;
        t.content = content == null ? "" : content;
        t.imageKey = imageKey == null || imageKey.isEmpty() ? null : imageKey;
        t.createTime = time;
        topics.put(t.id, t);
        return t;
    }

    /** Deletes are for the owner only; a game only by its holder and only before it starts. */
    void delete(User me, String kind, String id) {
        if ("game".equals(kind)) {
            Game g = game(id);
            checkOwner(me, g.holder);
            if (g.status != 0) {
                throw new Fail(DENIED, "比赛已开始，如需删除请联系客服");
            }
            g.deleted = true;
        } else if ("entry".equals(kind)) {
            Entry e = entry(id);
            checkOwner(me, e.user);
            e.deleted = true;
        } else if ("topic".equals(kind)) {
            Topic t = topic(id);
            checkOwner(me, t.user);
            t.deleted = true;
        } else {
            throw new Fail(BAD, "参数错误");
        }
    }

    /** kind: "game", "entry" or "forum" comments. */
    void deleteComment(User me, String kind, String id) {
        Comment c = comment(id, kind);
        checkOwner(me, c.user);
        c.deleted = true;
    }

    private void checkOwner(User me, String owner) {
        if (!me.id.equals(owner)) {
            throw new Fail(DENIED, "只能删除自己发布的内容");
        }
    }

    // ---- derived data

    List<Entry> gameEntries(Game g) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : entries.values()) {
            if (!e.deleted && e.game.equals(g.id)) {
                list.add(e);
            }
        }
        return list;
    }

    int commentCount(String kind, String target) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (!c.deleted && c.kind.equals(kind) && c.target.equals(target)) {
                n++;
            }
        }
        return n;
    }

    // ---- JSON of the models

    private void base(JsonObject o, String id, long time, boolean invalid) {
        o.addProperty("_id", id);
        o.addProperty("createTime", format(time));
        o.addProperty("updateTime", format(time));
        o.addProperty("invalid", invalid);
    }

    JsonObject userJson(User u, String viewer) {
        JsonObject o = new JsonObject();
        base(o, u.id, u.createTime, false);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatarKey", u.avatarKey);
        o.addProperty("description", u.description);
        o.addProperty("gender", u.gender);
        if (u.birthday != null) {
            o.addProperty("birthday", format(u.birthday.getTime()));
        }
        User v = viewer == null ? null : users.get(viewer);
        o.addProperty("followed", v != null && v.follows.containsKey(u.id));
        int[] count = new int[4], top3 = new int[4];
        int likes = 0, followed = 0, gameFollow = 0, gameCreate = 0;
        for (Entry e : entries.values()) {
            if (!e.deleted && e.user.equals(u.id)) {
                count[e.mediaType]++;
                likes += e.likedBy.size();
                if (e.rank > 0) {
                    top3[e.mediaType]++;
                }
            }
        }
        for (User other : users.values()) {
            if (other.follows.containsKey(u.id)) {
                followed++;
            }
        }
        for (Game g : games.values()) {
            if (!g.deleted && g.followers.containsKey(u.id)) {
                gameFollow++;
            }
            if (!g.deleted && u.id.equals(g.holder)) {
                gameCreate++;
            }
        }
        int top3Count = top3[0] + top3[1] + top3[2] + top3[3];
        JsonObject s = new JsonObject();
        s.addProperty("entryCount", count[0] + count[1] + count[2] + count[3]);
        s.addProperty("entryLikeCount", likes);
        s.addProperty("top3Count", top3Count);
        s.addProperty("medalCount", top3Count);
        s.addProperty("followCount", u.follows.size());
        s.addProperty("followedCount", followed);
        s.addProperty("gameFollowCount", gameFollow);
        s.addProperty("gameCreateCount", gameCreate);
        String[] names = {"text", "image", "audio", "video"};
        for (int i = 0; i < 4; i++) {
            s.addProperty(names[i] + "EntryCount", count[i]);
            s.addProperty(names[i] + "Top3Count", top3[i]);
        }
        o.add("statistics", s);
        return o;
    }

    /** full: with topEntryList (not inside an entry, to avoid nesting without end). */
    JsonObject gameJson(Game g, String viewer, boolean full) {
        JsonObject o = new JsonObject();
        base(o, g.id, g.createTime, g.deleted);
        o.addProperty("status", g.status);
        o.addProperty("coverKey", g.coverKey);
        o.addProperty("title", g.title);
        o.addProperty("description", g.description);
        JsonArray formats = new JsonArray();
        for (Integer f : g.formats) {
            formats.add(f);
        }
        o.add("allowFormats", formats);
        if (g.startTime != null) {
            o.addProperty("startTime", format(g.startTime));
            o.addProperty("finishTime", format(g.finishTime));
        }
        o.addProperty("duration", g.duration);
        o.addProperty("followed", viewer != null && g.followers.containsKey(viewer));
        List<Entry> list = gameEntries(g);
        o.addProperty("entryCount", list.size());
        JsonObject s = new JsonObject();
        s.addProperty("followCount", g.followers.size());
        s.addProperty("entryCount", list.size());
        s.addProperty("commentCount", commentCount("game", g.id));
        o.add("statistics", s);
        if (full) {
            o.add("holder", userJson(user(g.holder), viewer));
            Collections.sort(list, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    int ra = a.rank > 0 ? a.rank : 99, rb = b.rank > 0 ? b.rank : 99;
                    if (ra != rb) {
                        return ra - rb;
                    }
                    return b.likedBy.size() - a.likedBy.size();
                }
            });
            JsonArray top = new JsonArray();
            for (int i = 0; i < list.size() && i < 3; i++) {
                top.add(entryJson(list.get(i), viewer, false));
            }
            o.add("topEntryList", top);
        }
        return o;
    }

    JsonObject entryJson(Entry e, String viewer, boolean withGame) {
        JsonObject o = new JsonObject();
        base(o, e.id, e.createTime, e.deleted);
        o.addProperty("text", e.text);
        o.addProperty("mediaType", e.mediaType);
        o.addProperty("mediaKey", e.mediaKey);
        o.addProperty("thumbKey", e.thumbKey);
        o.addProperty("duration", e.duration);
        o.addProperty("width", e.width);
        o.addProperty("height", e.height);
        o.addProperty("rank", e.rank);
        o.addProperty("liked", viewer != null && e.likedBy.containsKey(viewer));
        o.add("user", userJson(user(e.user), viewer));
        if (withGame) {
            o.add("game", gameJson(game(e.game), viewer, false));
        }
        JsonObject s = new JsonObject();
        s.addProperty("likeCount", e.likedBy.size());
        s.addProperty("voteCount", e.likedBy.size());
        s.addProperty("viewCount", e.views);
        s.addProperty("commentCount", commentCount("entry", e.id));
        o.add("statistics", s);
        return o;
    }

    JsonObject commentJson(Comment c, String viewer) {
        JsonObject o = new JsonObject();
        base(o, c.id, c.createTime, c.deleted);
        o.addProperty("content", c.content);
        o.addProperty("targetId", c.target);
        o.addProperty("liked", viewer != null && c.likedBy.containsKey(viewer));
        o.add("user", userJson(user(c.user), viewer));
        if (c.reply != null) {
            Comment r = comments.get(c.reply);
            JsonObject rj = new JsonObject();
            rj.addProperty("_id", r.id);
            rj.addProperty("content", r.deleted ? "该评论已删除" : r.content);
            rj.addProperty("nickname", user(r.user).nickname);
            o.add("replyComment", rj);
        }
        JsonObject s = new JsonObject();
        s.addProperty("likeCount", c.likedBy.size());
        o.add("statistics", s);
        return o;
    }

    JsonObject topicJson(Topic t, String viewer) {
        JsonObject o = new JsonObject();
        base(o, t.id, t.createTime, t.deleted);
        o.addProperty("content", t.content);
        o.addProperty("imageKey", t.imageKey);
        o.add("user", userJson(user(t.user), viewer));
        JsonObject s = new JsonObject();
        s.addProperty("commentCount", commentCount("forum", t.id));
        o.add("statistics", s);
        return o;
    }

    // ObjectData of messages: type 2 user, 3 game, 4 entry, 7/8/11 comments (as in Report)
    private JsonObject object(int type, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        o.addProperty("type", type);
        if (type == 2) {
            User u = user(id);
            o.addProperty("name", u.nickname);
            o.addProperty("mediaKey", u.avatarKey);
        } else if (type == 3) {
            Game g = game(id);
            o.addProperty("name", g.deleted ? "" : g.title);
            o.addProperty("mediaKey", g.deleted ? null : g.coverKey);
            o.addProperty("invalid", g.deleted);
        } else if (type == 4) {
            Entry e = entry(id);
            o.addProperty("name", e.deleted || e.text == null ? "" : e.text);
            o.addProperty("mediaType", e.mediaType);
            o.addProperty("mediaKey", e.deleted ? null : e.mediaType == 3 ? e.thumbKey : e.mediaKey);
            o.addProperty("rank", e.rank);
            o.addProperty("invalid", e.deleted);
        } else {
            Comment c = comments.get(id);
            o.addProperty("name", c.deleted ? "该评论已删除" : c.content);
            o.addProperty("invalid", c.deleted);
        }
        return o;
    }

    private static int objectType(int newsType) {
        switch (newsType) {
            case 2201:
                return 2;
            case 2301: case 2303: case 2304: case 3003: case 3004:
                return 3;
            case 2701:
                return 7;
            case 2801:
                return 8;
            default:
                return 4;
        }
    }

    private static boolean gameActor(int type) {
        return type == 3003 || type == 3004 || type == 3401 || type == 2405;
    }

    // ---- messages and feed

    /** Is this event a message for the viewer (about the viewer's things, by someone else)? */
    private boolean isMessage(Event e, User me) {
        if (e.type == 2403 || e.type == 2303) {
            return false;
        }
        if (e.type == 3003 || e.type == 3004) {
            return games.get(e.object).followers.containsKey(me.id);
        }
        if (e.type == 3401 && me.id.equals(entries.get(e.object).user)) {
            return false;
        }
        return me.id.equals(e.to) && !me.id.equals(e.actor);
    }

    /** Is this event a feed item for the viewer (done by a user I follow, or a game I follow)? */
    private boolean isStatus(Event e, User me) {
        switch (e.type) {
            case 2201: case 2301: case 2303: case 2401: case 2403:
                return me.follows.containsKey(e.actor);
            case 2405:
                return me.follows.containsKey(entries.get(e.object).user);
            case 3003:
                return games.get(e.object).followers.containsKey(me.id);
            case 3401: // an entry by someone I follow shows once, as 2403
                String author = entries.get(e.object).user;
                return games.get(e.actor).followers.containsKey(me.id)
                        && !me.id.equals(author) && !me.follows.containsKey(author);
            default:
                return false;
        }
    }

    /** The subject of an event as the list shows it: in the feed 2405 names the entry's owner. */
    private JsonObject subject(Event e, boolean status) {
        if (status && e.type == 2405) {
            return object(2, entries.get(e.object).user);
        }
        return object(gameActor(e.type) ? 3 : 2, e.actor);
    }

    private static String groupId(Event e) {
        return e.type + "_" + e.object + (e.complement == null ? "" : "_" + e.complement);
    }

    /**
     * Messages (status=false) or feed items (status=true) of a user, newest first: events of the
     * same type about the same object make one item with all their actors as subjects.
     */
    List<Item> news(User me, boolean status) {
        List<Event> list = new ArrayList<Event>();
        for (Event e : events) {
            if (status ? isStatus(e, me) : isMessage(e, me)) {
                list.add(e);
            }
        }
        sortEvents(list);
        LinkedHashMap<String, List<Event>> groups = new LinkedHashMap<String, List<Event>>();
        for (Event e : list) {
            String key = groupId(e);
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<Event>());
            }
            groups.get(key).add(e);
        }
        List<Item> items = new ArrayList<Item>();
        for (Map.Entry<String, List<Event>> g : groups.entrySet()) {
            Event first = g.getValue().get(0);
            JsonObject o = new JsonObject();
            base(o, g.getKey(), first.time, false);
            o.addProperty("newsType", first.type);
            JsonArray subjects = new JsonArray();
            Set<String> seen = new HashSet<String>();
            for (Event e : g.getValue()) {
                JsonObject s = subject(e, status);
                if (seen.add(s.get("_id").getAsString())) {
                    subjects.add(s);
                }
            }
            o.add("subjects", subjects);
            o.addProperty("subjectCount", subjects.size());
            o.add("object", object(objectType(first.type), first.object));
            if (first.complement != null) {
                int type = first.type == 2304 || first.type == 2701 ? 7 : 8;
                o.add("complement", object(type, first.complement));
            }
            if (status) {
                if (first.type == 2201) {
                    o.add("user", userJson(user(first.object), me.id));
                } else if (objectType(first.type) == 3) {
                    o.add("game", gameJson(game(first.object), me.id, true));
                } else {
                    o.add("entry", entryJson(entry(first.object), me.id, true));
                }
            }
            items.add(new Item(g.getKey(), first.time, o));
        }
        return items;
    }

    /** The users behind one message (GET /v1/message/user/list). */
    List<User> messageUsers(User me, String messageId) {
        List<User> list = new ArrayList<User>();
        List<Event> evs = new ArrayList<Event>();
        for (Event e : events) {
            if (groupId(e).equals(messageId) && isMessage(e, me) && !gameActor(e.type)) {
                evs.add(e);
            }
        }
        sortEvents(evs);
        for (Event e : evs) {
            User u = users.get(e.actor);
            if (!list.contains(u)) {
                list.add(u);
            }
        }
        return list;
    }

    /** Feed of one user (GET /v1/user/status/list): what that user did, one item per event. */
    List<Item> userStatus(User who, String viewer) {
        List<Item> items = new ArrayList<Item>();
        List<Event> list = new ArrayList<Event>();
        for (Event e : events) {
            boolean mine = e.type == 2405 ? who.id.equals(entries.get(e.object).user)
                    : !gameActor(e.type) && who.id.equals(e.actor);
            if (mine && e.type != 2304 && e.type != 2404 && e.type != 2701 && e.type != 2801) {
                list.add(e);
            }
        }
        sortEvents(list);
        for (Event e : list) {
            JsonObject o = new JsonObject();
            base(o, e.id, e.time, false);
            o.addProperty("newsType", e.type);
            JsonArray subjects = new JsonArray();
            subjects.add(object(2, who.id));
            o.add("subjects", subjects);
            o.addProperty("subjectCount", 1);
            int type = objectType(e.type);
            o.add("object", object(type, e.object));
            if (type == 2) {
                o.add("user", userJson(user(e.object), viewer));
            } else if (type == 3) {
                o.add("game", gameJson(game(e.object), viewer, true));
            } else {
                o.add("entry", entryJson(entry(e.object), viewer, true));
            }
            items.add(new Item(e.id, e.time, o));
        }
        return items;
    }

    private static void sortEvents(List<Event> list) {
        Collections.sort(list, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return Long.compare(b.time, a.time);
            }
        });
    }

    List<Item> notifications(User me) {
        List<Item> items = new ArrayList<Item>();
        for (Notice n : notices) {
            if (n.user == null || n.user.equals(me.id)) {
                JsonObject o = new JsonObject();
                base(o, n.id, n.createTime, false);
                o.addProperty("title", n.title);
                o.addProperty("content", n.content);
                items.add(new Item(n.id, n.createTime, o));
            }
        }
        return sortItems(items);
    }

    /** Forum messages: comments on my topics and replies to my comments, by others. */
    List<Item> forumMessages(User me) {
        long read = readTime(me, "forum");
        List<Item> items = new ArrayList<Item>();
        for (Comment c : comments.values()) {
            if (!c.kind.equals("forum") || c.user.equals(me.id)) {
                continue;
            }
            Topic t = topics.get(c.target);
            Comment r = c.reply == null ? null : comments.get(c.reply);
            if (t.user.equals(me.id) || (r != null && r.user.equals(me.id))) {
                JsonObject o = new JsonObject();
                base(o, c.id, c.createTime, c.deleted);
                o.add("topic", topicJson(t, me.id));
                o.add("topicComment", commentJson(c, me.id));
                o.addProperty("unread", c.createTime > read);
                items.add(new Item(c.id, c.createTime, o));
            }
        }
        return sortItems(items);
    }

    long readTime(User me, String list) {
        Long t = me.readTimes.get(list);
        return t == null ? 0 : t;
    }

    /** Followed games with their unread state (GET /v1/game/list/unread). */
    List<Item> unreadGames(User me) {
        List<Item> items = new ArrayList<Item>();
        for (Game g : games.values()) {
            if (g.deleted || !g.followers.containsKey(me.id)) {
                continue;
            }
            Long view = me.gameViews.get(g.id);
            long viewTime = view == null ? g.followers.get(me.id) : view;
            long activity = g.followers.get(me.id);
            int unread = 0;
            for (Entry e : gameEntries(g)) {
                if (e.createTime > viewTime && !e.user.equals(me.id)) {
                    unread++;
                }
                activity = Math.max(activity, e.createTime);
            }
            int event;
            if (g.status == 0) {
                event = 3;
            } else if (g.status == 1) {
                event = g.startTime > viewTime ? 1 : 0;
                activity = Math.max(activity, g.startTime);
            } else {
                event = g.finishTime > viewTime ? 2 : 3;
                activity = Math.max(activity, g.finishTime);
            }
            JsonObject o = new JsonObject();
            base(o, g.id, activity, false);
            o.addProperty("unreadCount", g.status == 2 ? 0 : unread);
            o.addProperty("event", event);
            o.addProperty("viewTime", format(viewTime));
            o.add("game", gameJson(g, me.id, true));
            items.add(new Item(g.id, activity, o));
        }
        return sortItems(items);
    }

    /** GET /v1/app/unread; the new medals are announced once. */
    JsonObject unread(User me) {
        JsonObject o = new JsonObject();
        o.addProperty("messageCount", countNewer(news(me, false), readTime(me, "message")));
        o.addProperty("statusCount", countNewer(news(me, true), readTime(me, "status")));
        o.addProperty("notificationCount", countNewer(notifications(me), readTime(me, "notification")));
        o.addProperty("forumCount", countNewer(forumMessages(me), readTime(me, "forum")));
        int games = 0;
        for (Item i : unreadGames(me)) {
            int event = i.json.get("event").getAsInt();
            if (event == 1 || event == 2 || i.json.get("unreadCount").getAsInt() > 0) {
                games++;
            }
        }
        o.addProperty("gameCount", games);
        o.addProperty("medalCount", me.newMedals);
        me.newMedals = 0;
        return o;
    }

    private static int countNewer(List<Item> items, long time) {
        int n = 0;
        for (Item i : items) {
            if (i.time > time) {
                n++;
            }
        }
        return n;
    }

    static List<Item> sortItems(List<Item> items) {
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Long.compare(b.time, a.time);
            }
        });
        return items;
    }

    // ---- paging (api.md section 2)

    /**
     * One page of a list shown newest first. cursorKey "createTime": the cursor is a time and
     * the items are ordered by it; "_id": the cursor is the id of an item. Without isUp the page
     * after the cursor; with isUp the items before it (newer), or the first page with
     * needReset=true when more than a page is newer.
     */
    JsonObject page(List<Item> items, String cursorKey, Map<String, String> p, String listKey) {
        String cursor = p.get("cursor");
        boolean up = "true".equals(p.get("isUp"));
        int newer = -1, after = -1;
        if (cursor != null && !cursor.isEmpty() && !"null".equals(cursor)) {
            if ("_id".equals(cursorKey)) {
                newer = 0;
                after = items.size();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).id.equals(cursor)) {
                        newer = i;
                        after = i + 1;
                    }
                }
            } else {
                Long t = parseTime(cursor);
                if (t != null) {
                    newer = 0;
                    after = 0;
                    for (Item i : items) {
                        if (i.time > t) {
                            newer++;
                        }
                        if (i.time >= t) {
                            after++;
                        }
                    }
                }
            }
        }
        List<Item> out;
        boolean reset = false;
        if (up) {
            reset = newer < 0 || newer > PAGE;
            out = reset ? items.subList(0, Math.min(PAGE, items.size())) : items.subList(0, newer);
        } else {
            int from = Math.max(after, 0);
            out = items.subList(Math.min(from, items.size()), Math.min(from + PAGE, items.size()));
        }
        JsonObject o = new JsonObject();
        o.addProperty("cursorKey", cursorKey);
        if (up) {
            o.addProperty("needReset", reset);
        }
        o.add(listKey, array(out));
        return o;
    }

    static JsonArray array(List<Item> items) {
        JsonArray a = new JsonArray();
        for (Item i : items) {
            a.add(i.json);
        }
        return a;
    }

    /** True when this request reads the first page of a list (no cursor, or a refresh). */
    static boolean firstPage(Map<String, String> p) {
        String cursor = p.get("cursor");
        return "true".equals(p.get("isUp")) || cursor == null || cursor.isEmpty();
    }
}
