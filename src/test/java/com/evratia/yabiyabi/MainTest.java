/*
 * Tests the main screen's game lists and holds helpers that MainSettingsTest and PeopleTest call
 * statically. The helpers start the app through WelcomeActivity, wait for started activities and
 * toasts, read RecyclerView adapter data, scroll until a footer row appears, and send direct HTTP
 * requests as any user with the server's tokens. The tests cover the three phase tabs, refresh and
 * reload after a failed load, following a gathering game until it starts, and unread counts in
 * followed games. Loads are asynchronous, so nearly every check goes through Stub.waitUntil with a
 * condition that is checked repeatedly.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.EndlessData;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.model.GameUnreadData;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's games: the three phases, following until a game starts, the games I follow.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn("u1");
    }

    @After
    public void tearDown() {
        Stub.stop();
    }

    // ---- helpers shared by the main screen tests ----

    /** The app's start with the stored session: WelcomeActivity opens the main screen. */
    static ActivityController<MainActivity> launch() throws Exception {
        // WelcomeActivity chooses its next screen from the stored session. Asserting MainActivity
        // here fails early if the sign-in from setUp did not take.
        Intent intent = started(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume. The controller is returned
        // so followedGamesReloadOnResume can pause and resume it later.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Waits until the activity starts another one and returns its intent. */
    static Intent started(final Activity activity) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place while waiting.
                // getNextStartedActivity then removes it, so the next call sees the activity
                // started after this one.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    static void waitToast(final String text) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared. If another toast replaces it before the check
                // runs, the wait goes on.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static MainActivity main() throws Exception {
        return launch().get();
    }

    /** The list of the fragment placed under the given id. */
    static RecyclerView list(Activity activity, int fragmentId) {
        // The fragment's container is looked up first, then main_list inside it, because every
        // tab's fragment uses the same list id.
        return (RecyclerView) activity.findViewById(fragmentId).findViewById(R.id.main_list);
    }

    static List<?> data(RecyclerView list) {
        // Reads the adapter's mData field directly, so tests see the loaded items without going
        // through rows.
        return ((AbsEndlessRecyclerFragment.MyRecyclerAdapter) list.getAdapter()).mData;
    }

    static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Object item : data(list)) {
            // The followed-games list holds GameUnreadData wrapping a game; the other lists hold
            // EndlessData with the id directly. Any other item type throws ClassCastException.
            ids.add(item instanceof GameUnreadData ? ((GameUnreadData) item).game._id : ((EndlessData) item)._id);
        }
        return ids;
    }

    /** Scrolls down until the list's last row has the given type, and returns that row. */
    static View end(final RecyclerView list, final int type) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scrolls to the end on every check, because new pages are appended after the last
                // row. It keeps going until the last row has the requested type, for example the
                // no-more row after all pages, or the reload row after a failure.
                int last = list.getAdapter().getItemCount() - 1;
                list.scrollToPosition(last);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(last);
                return holder != null && holder.getItemViewType() == type;
            }
        });
        // Looked up again after the wait, because the holder seen inside the condition is not
        // kept.
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
    }

    static String loadAll(RecyclerView list) throws Exception {
        // The no-more row appears only after every page has loaded, so this both loads the whole
        // list and returns that row's text.
        return text(end(list, R.layout.nomore), R.id.nomore);
    }

    static View row(final RecyclerView list, final int position) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollToPosition(position);
                // A row far down has no view holder until it is scrolled into view and laid out,
                // so the holder is null until then.
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void waitFor(final RecyclerView list, final String firstId) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An item with the expected first id marks the refresh as done. In
                // pullToRefreshAndReload, the newly started g1 moves to the top.
                return !data(list).isEmpty() && ids(list).get(0).equals(firstId);
            }
        });
    }

    /** What another user (or u1 outside the app) does: a request with that user's session. */
    static JSONObject as(String user, String path, String... params) throws Exception {
        // params are alternating name and value pairs. For example ("targetId", "g1", "isCreate",
        // "true") becomes "?targetId=g1&isCreate=true". Only values are URL-encoded, and an odd
        // count throws ArrayIndexOutOfBoundsException.
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Stub.server().getHost() + path + query).openConnection();
        // Sends the server's session token for the given user, so the request acts as that user
        // and never touches the app's own session.
        c.setRequestProperty("token", Stub.server().tokenOf(user));
        InputStream in = c.getInputStream();
        // The \A delimiter matches only the start of input, so next() returns the whole body as
        // one string.
        JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        // A code other than 0 fails the test, with the whole response as the message. An HTTP
        // error status already throws from getInputStream.
        assertEquals(json.toString(), 0, json.getInt("code"));
        return json;
    }

    static void tab(Activity activity, int tabs, int position) {
        ((TabLayout) activity.findViewById(tabs)).getTabAt(position).select();
    }

    // ---- jobs ----

    @Test
    public void gamesByPhase() throws Exception {
        MainActivity main = main();
        final RecyclerView running = list(main, R.id.home_started);
        // The hot games pager above the running games, one page per game.
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) running.findViewById(R.id.view_pager);
                return pager.getAdapter().getCount() == 2;
            }
        });
        // Reloaded, the pager keeps one page per game.
        final ViewPager pager = (ViewPager) running.findViewById(R.id.view_pager);
        // The first page view is kept. After the refresh it must be gone, while the count stays at
        // 2, which shows the pager rebuilds its pages instead of adding more.
        final View page = pager.getChildAt(0);
        ((AbsEndlessRecyclerFragment.MyRecyclerAdapter) running.getAdapter()).onRefresh();
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.indexOfChild(page) < 0;
            }
        });
        assertEquals(2, pager.getChildCount());
        assertEquals("没有更多比赛了 ╮(╯▽╰)╭", loadAll(running));
        assertEquals(Arrays.asList("g4", "g3"), ids(running));
        // Adapter position 0 holds the hot-games pager, so position 1 is the first game, g4, which
        // is why the started game is g4.
        row(running, 1).performClick();
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("g4", ((GameData) game.getSerializableExtra("gameData"))._id);

        tab(main, R.id.home_tabs, 1);
        // Only the fragment of the selected tab is visible; the running list is hidden when tab 1
        // is chosen.
        assertEquals(View.GONE, main.findViewById(R.id.home_started).getVisibility());
        RecyclerView gathering = list(main, R.id.home_created);
        loadAll(gathering);
        assertEquals(Arrays.asList("g2", "g1"), ids(gathering));

        tab(main, R.id.home_tabs, 2);
        RecyclerView finished = list(main, R.id.home_finished);
        loadAll(finished);
        assertEquals(Arrays.asList("g7", "g6", "g5"), ids(finished));
    }

    @Test
    public void pullToRefreshAndReload() throws Exception {
        MainActivity main = main();
        RecyclerView running = list(main, R.id.home_started);
        loadAll(running);
        // Someone else's follow starts g1, which is newer than the running ones.
        as("u2", "/v1/game/follow", "targetId", "g1", "isCreate", "true");
        ((AbsEndlessRecyclerFragment.MyRecyclerAdapter) running.getAdapter()).onRefresh();
        // g1 now started is newer than g4 and g3, so it heads the refreshed list.
        waitFor(running, "g1");
        assertEquals(Arrays.asList("g1", "g4", "g3"), ids(running));

        // A failed load shows the reload row; the row loads again.
        String host = MyApp.getHost();
        // Points the stored host at port 1 on the local machine, where nothing listens, so the
        // finished tab's first load fails. The real host is restored before the reload row is
        // clicked.
        MyApp.getInstance().getSharedPreferences("yabiyabi", 0).edit().putString("host", "http://127.0.0.1:1").commit();
        tab(main, R.id.home_tabs, 2);
        RecyclerView finished = list(main, R.id.home_finished);
        // The finished tab loads only after being selected, so this load uses the broken host and
        // ends with the reload row.
        View reload = end(finished, R.layout.main_timeline_reload);
        MyApp.getInstance().getSharedPreferences("yabiyabi", 0).edit().putString("host", host).commit();
        reload.findViewById(R.id.reload).performClick();
        loadAll(finished);
        assertEquals(Arrays.asList("g7", "g6", "g5"), ids(finished));
    }

    @Test
    public void followUntilStartAndUnfollow() throws Exception {
        MainActivity main = main();
        tab(main, R.id.home_tabs, 1);
        RecyclerView gathering = list(main, R.id.home_created);
        loadAll(gathering);
        // g1 has 2 of 3 followers: following it starts it.
        View g1 = row(gathering, 1);
        assertEquals("2/3 人已关注", text(g1, R.id.percent));
        g1.findViewById(R.id.follow).performClick();
        // The row switches to the started layout as soon as the follow is clicked, before the
        // server confirms it.
        assertEquals(R.layout.game_item_1_started, gathering.getAdapter().getItemViewType(1));
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The server's copy is checked on its own, because the changed row type proves
                // nothing about the request.
                return as("u1", "/v1/game/info", "gameId", "g1").getJSONObject("game").getInt("status") == 1;
            }
        });
        tab(main, R.id.home_tabs, 0);
        RecyclerView running = list(main, R.id.home_started);
        ((AbsEndlessRecyclerFragment.MyRecyclerAdapter) running.getAdapter()).onRefresh();
        waitFor(running, "g1");

        // Following g2 and taking it back.
        tab(main, R.id.home_tabs, 1);
        // The follow button updates the count (1/3 to 2/3) and its label at once. waitFollowCount
        // then checks that the server agrees.
        row(gathering, 0).findViewById(R.id.follow).performClick();
        assertEquals("2/3 人已关注", text(row(gathering, 0), R.id.percent));
        assertEquals("已关注", text(row(gathering, 0), R.id.follow));
        waitFollowCount("g2", 2);
        row(gathering, 0).findViewById(R.id.follow).performClick();
        assertEquals("1/3 人已关注", text(row(gathering, 0), R.id.percent));
        assertEquals("+ 关注", text(row(gathering, 0), R.id.follow));
        waitFollowCount("g2", 1);

        // A follow that never reaches the server is taken back.
        Stub.stop();
        row(gathering, 0).findViewById(R.id.follow).performClick();
        final RecyclerView list = gathering;
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "+ 关注".equals(text(row(list, 0), R.id.follow));
            }
        });
        assertEquals("1/3 人已关注", text(row(gathering, 0), R.id.percent));
    }

    static void waitFollowCount(final String game, final int count) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return as("u1", "/v1/game/info", "gameId", game).getJSONObject("game").getJSONObject("statistics").getInt("followCount") == count;
            }
        });
    }

    @Test
    public void followedGamesReloadOnResume() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_care).performClick();
        final RecyclerView care = list(main, R.id.main_care);
        loadAll(care);
        assertTrue(ids(care).containsAll(Arrays.asList("g3", "g4", "g5", "g6", "g7")));
        // The unread count is read before the new entry, so the check below does not depend on the
        // seeded value.
        final int before = unread(care, "g3");

        // A new entry by someone else in a game I follow counts once the screen comes back.
        as("u2", "/v1/entry/create", "gameId", "g3", "mediaType", "0", "text", "又一个故事");
        // Pausing and resuming makes the followed list reload. Without this step the count would
        // stay at its old value.
        controller.pause().resume();
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unread(care, "g3") == before + 1;
            }
        });
        View row = row(care, ids(care).indexOf("g3"));
        assertEquals(String.valueOf(before + 1), text(row, R.id.unreadCount));
        row.performClick();
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // A row with unread entries opens the game with scrollToEntry set to true.
        assertTrue(game.getBooleanExtra("scrollToEntry", false));
    }

    static int unread(RecyclerView care, String game) {
        // A game missing from the list gives indexOf -1, and get(-1) throws
        // IndexOutOfBoundsException.
        return ((GameUnreadData) data(care).get(ids(care).indexOf(game))).unreadCount;
    }
}
