// Stand-in for the app's backend: loads the stub server's seed data (seed.json) into a Store.
// Seed times are minutes relative to the start; the actions replayed here make the same
// messages and feed items that live requests make.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class Seed {
    private final Store mStore;
    private final long mStart;

    private Seed(Store store) {
        mStore = store;
        mStart = System.currentTimeMillis();
    }

    /** A seed file: from the class path (/name) or else from stubs/server/name. */
    static InputStream open(String name) throws IOException {
        InputStream in = Seed.class.getResourceAsStream("/" + name);
        if (in == null) {
            File f = new File("stubs/server/" + name);
            if (!f.isFile()) {
                return null;
            }
            in = new FileInputStream(f);
        }
        return in;
    }

    static Store load() {
        Store store = new Store();
        try {
            InputStream in = open("seed.json");
            if (in == null) {
                throw new IllegalStateException("seed.json not found");
            }
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
            in.close();
            new Seed(store).fill(seed);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return store;
    }

    private long time(JsonObject o, String key) {
        return mStart + o.get(key).getAsLong() * 60000L;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null ? 0 : e.getAsInt();
    }

    private static List<String> ids(JsonObject o, String key) {
        List<String> list = new ArrayList<String>();
        JsonArray a = o.getAsJsonArray(key);
        if (a != null) {
            for (JsonElement e : a) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    private static Iterable<JsonElement> all(JsonObject seed, String key) {
        return seed.getAsJsonArray(key);
    }

    private void fill(JsonObject seed) {
        Store s = mStore;
        s.threshold = seed.get("gameStartThreshold").getAsInt();
        for (JsonElement el : all(seed, "users")) {
            JsonObject o = el.getAsJsonObject();
            Store.User u = new Store.User();
            u.id = str(o, "_id");
            u.nickname = str(o, "nickname");
            u.gender = num(o, "gender");
            u.avatarKey = str(o, "avatarKey");
            u.description = str(o, "description");
            u.createTime = s.stamp(time(o, "createTime"));
            if (o.has("birthday")) {
                u.birthday = new java.util.Date(s.parseTime(str(o, "birthday")));
            }
            s.users.put(u.id, u);
            s.accounts.put("1:" + str(o, "qq"), u.id);
        }
        for (JsonElement el : all(seed, "users")) {
            JsonObject o = el.getAsJsonObject();
            Store.User me = s.users.get(str(o, "_id"));
            List<String> follows = ids(o, "follows");
            for (int i = 0; i < follows.size(); i++) {
                Store.User target = s.users.get(follows.get(i));
                long t = Math.max(me.createTime, target.createTime) + 3600000L * (i + 1);
                s.followUser(me, target.id, true, s.stamp(t));
            }
        }
        List<Store.Game> finished = new ArrayList<Store.Game>();
        for (JsonElement el : all(seed, "games")) {
            JsonObject o = el.getAsJsonObject();
            Store.Game g = new Store.Game();
            g.id = str(o, "_id");
            g.title = str(o, "title");
            g.description = str(o, "description");
            g.coverKey = str(o, "coverKey");
            g.holder = str(o, "holder");
            g.duration = num(o, "duration");
            for (JsonElement f : o.getAsJsonArray("allowFormats")) {
                g.formats.add(f.getAsInt());
            }
            g.createTime = s.stamp(time(o, "createTime"));
            s.games.put(g.id, g);
            s.event(2303, g.holder, null, g.id, null, g.createTime);
            List<String> followers = ids(o, "followers");
            for (int i = 0; i < followers.size(); i++) {
                // added directly: the seed says when a game started, not the follow count
                long t = s.stamp(g.createTime + 600000L * (i + 1));
                g.followers.put(followers.get(i), t);
                s.event(2301, followers.get(i), g.holder, g.id, null, t);
            }
            if (num(o, "status") >= 1) {
                s.startGame(g, s.stamp(time(o, "startTime")));
            }
            if (num(o, "status") == 2) {
                finished.add(g);
            }
        }
        for (JsonElement el : all(seed, "entries")) {
            JsonObject o = el.getAsJsonObject();
            Store.Entry e = new Store.Entry();
            e.id = str(o, "_id");
            e.game = str(o, "game");
            e.user = str(o, "user");
            e.mediaType = num(o, "mediaType");
            e.text = str(o, "text");
            e.mediaKey = str(o, "mediaKey");
            e.thumbKey = str(o, "thumbKey");
            e.duration = num(o, "duration");
            e.width = num(o, "width");
            e.height = num(o, "height");
            s.addEntry(e, s.stamp(time(o, "createTime")));
            List<String> likes = ids(o, "likedBy");
            for (int i = 0; i < likes.size(); i++) {
                s.like(s.users.get(likes.get(i)), e, true, s.stamp(e.createTime + 300000L * (i + 1)));
            }
        }
        comments(seed, "gameComments", "game");
        comments(seed, "entryComments", "entry");
        for (JsonElement el : all(seed, "topics")) {
            JsonObject o = el.getAsJsonObject();
            Store.Topic t = s.addTopic(s.users.get(str(o, "user")), str(o, "content"),
                    str(o, "imageKey"), s.stamp(time(o, "createTime")));
            s.topics.remove(t.id);
            t.id = str(o, "_id");
            s.topics.put(t.id, t);
        }
        comments(seed, "forumComments", "forum");
        for (JsonElement el : all(seed, "notifications")) {
            JsonObject o = el.getAsJsonObject();
            Store.Notice n = s.notice(str(o, "title"), str(o, "content"), null,
                    s.stamp(time(o, "createTime")));
            n.id = str(o, "_id");
        }
        // seed games of status 2 finish at their finishTime (ranks by likes, as live games do)
        for (Store.Game g : finished) {
            s.finishGame(g, g.finishTime);
        }
        long read = mStart + seed.get("readTime").getAsLong() * 60000L;
        for (Store.User u : s.users.values()) {
            u.newMedals = 0;
            for (String list : new String[]{"message", "status", "notification", "forum"}) {
                u.readTimes.put(list, read);
            }
            for (Store.Game g : s.games.values()) {
                if (g.followers.containsKey(u.id)) {
                    u.gameViews.put(g.id, read);
                }
            }
        }
    }

    private void comments(JsonObject seed, String key, String kind) {
        Store s = mStore;
        for (JsonElement el : all(seed, key)) {
            JsonObject o = el.getAsJsonObject();
            Store.Comment c = s.addComment(kind, s.users.get(str(o, "user")), str(o, "target"),
                    str(o, "content"), str(o, "reply"), s.stamp(time(o, "createTime")));
            // keep the seed id (events name the comment by id)
            s.comments.remove(c.id);
            for (Store.Event e : s.events) {
                if (c.id.equals(e.complement)) {
                    e.complement = str(o, "_id");
                }
            }
            c.id = str(o, "_id");
            s.comments.put(c.id, c);
            List<String> likes = ids(o, "likedBy");
            for (int i = 0; i < likes.size(); i++) {
                s.likeComment(s.users.get(likes.get(i)), c, true, c.createTime + 300000L * (i + 1));
            }
        }
    }
}
