/*
 * Shared helpers for the game tests, plus tests of the game screen itself. openGame starts
 * GameActivity from a GameData holding only an id and waits until the real game info has loaded.
 * next takes the last intent an activity started, checks its target class and builds that
 * activity. entries reads the list adapter's backing data, and waitEntries scrolls the list until
 * a given number of entries has been paged in. The tests walk from the welcome screen into an
 * unstarted game and follow it, then check the two-column paged grid, the share, report and delete
 * menu items, and full-screen images.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.GameData;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen: header, entry grid, follow, menu and full-screen images.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn("u1");
    }

    @After
    public void tearDown() {
        Stub.stop();
    }

    // ---- helpers shared by the game tests ----

    /** Opens a game from a stub holding only its id, as the message list does. */
    static GameActivity openGame(String id) throws Exception {
        GameData game = new GameData();
        game._id = id;
        game.init();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("gameData", game);
        final GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Loaded once the game info has replaced the stub.
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either check ends the wait: a running game has entries, while a game with none
                // still fills its finishTime text once its info arrives.
                return entries(activity).size() > 0 || text(activity, R.id.finishTime).length() > 0;
            }
        });
        return activity;
    }

    /** Starts the activity the given one started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so successive calls walk
        // through the started activities. When nothing was started the intent is null and the test
        // fails at getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static <T> List<T> entries(Activity activity) {
        return entries((RecyclerView) activity.findViewById(R.id.main_list));
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> entries(RecyclerView list) {
        // Reads the adapter's mData list itself. The cast to T is unchecked, so each caller picks
        // the element type, such as EntryData for a game or GameData for the home lists.
        return ((AbsEndlessRecyclerFragment.MyRecyclerAdapter) list.getAdapter()).mData;
    }

    /** Waits for n entries, with the first ones scrolled into view. */
    static void waitEntries(final Activity activity, final int n) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_list);
                // While fewer than n entries are loaded, the list scrolls to its last row, capped
                // at 1000, so the endless loader fetches the next page; once n are there it
                // scrolls back to row 1 so the first entries are laid out. Example: 5 of 6 loaded
                // with an item count of 7 gives min(6, 1000) = 6; with all 6 loaded it gives
                // min(6, 1) = 1.
                list.scrollToPosition(Math.min(list.getAdapter().getItemCount() - 1, entries(activity).size() < n ? 1000 : 1));
                return entries(activity).size() == n;
            }
        });
        // Runs what the final scroll posted on the main looper before callers look up view
        // holders.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- jobs ----

    @Test
    public void openFromListHeaderFollowStartsGame() throws Exception {
        // The app's start: welcome, main screen, the 未开始 tab, then the row of g1.
        final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome screen starts the main screen after creation rather than during it, so the
        // test waits until a start is queued before taking it.
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(welcome).peekNextStartedActivity() != null;
            }
        });
        MainActivity main = next(welcome, MainActivity.class);
        ((TabLayout) main.findViewById(R.id.home_tabs)).getTabAt(1).select();
        final RecyclerView games = (RecyclerView) main.findViewById(R.id.home_created).findViewById(R.id.main_list);
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                games.scrollToPosition(1);
                // g1 is the second game of that tab; scrolling to it each round makes sure its row
                // has a view holder to click.
                return entries(games).size() == 2 && games.findViewHolderForAdapterPosition(1) != null;
            }
        });
        assertEquals("g1", ((GameData) entries(games).get(1))._id);
        games.findViewHolderForAdapterPosition(1).itemView.performClick();
        final GameActivity activity = next(main, GameActivity.class);
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The create button is hidden for a game that has not started. Waiting also for
                // the holder's nickname makes sure the header has loaded.
                return activity.findViewById(R.id.create).getVisibility() == View.GONE
                        && text(activity, R.id.holder_nickname).length() > 0;
            }
        });
        assertEquals("最美家乡照", activity.getTitle().toString());
        assertEquals("小红", text(activity, R.id.holder_nickname));
        assertEquals("关注人数达到3时自动开始", text(activity, R.id.finishTime));
        // The follow count reads 2 of the 3 followers needed.
        assertEquals("关注 2/3", text(activity, R.id.follow));
        assertTrue(text(activity, R.id.period).endsWith("天"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.allow_image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.allow_text).getVisibility());
        // An unstarted game shows its description expanded at first.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expanded).getVisibility());
        activity.findViewById(R.id.collapse).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.expanded).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.collapsed).getVisibility());
        activity.findViewById(R.id.expand).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expanded).getVisibility());

        // u1 is the last missing follower: the game starts and reloads.
        activity.findViewById(R.id.follow).performClick();
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A finish time ending in " 结束" marks a started game, as opposed to the follower
                // threshold shown before.
                return text(activity, R.id.finishTime).endsWith(" 结束");
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.create).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.create_image_from_file).getVisibility());
        assertEquals("已关注 3", text(activity, R.id.follow));
    }

    @Test
    public void entriesInTwoColumnsWithPaging() throws Exception {
        final GameActivity activity = openGame("g4");
        assertTrue(text(activity, R.id.finishTime).endsWith(" 结束"));
        // Header figures come from the game info before the entries are paged in.
        assertEquals("6", text(activity, R.id.statistics_entryCount));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topEntry_0).getVisibility());
        // 6 entries come as a page of 5 and one more, in two columns.
        waitEntries(activity, 6);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_list);
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Adapter positions 1 and 2 hold the first two entries; different left edges show they sit
        // in different columns.
        assertNotEquals(list.findViewHolderForAdapterPosition(1).itemView.getLeft(),
                list.findViewHolderForAdapterPosition(2).itemView.getLeft());
    }

    @Test
    public void menuShareReportDelete() throws Exception {
        GameActivity own = openGame("g3");
        // g3 has started, so deleting it is refused with a toast.
        shadowOf(own).clickMenuItem(R.id.delete);
        assertEquals("比赛已开始，如需删除请联系客服", ShadowToast.getTextOfLatestToast());
        shadowOf(own).clickMenuItem(R.id.share);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The share service class keeps the last platform, title and URL in static fields, which
        // the first dialog item fills.
        assertEquals(SHARE_MEDIA.QQ, UMSocialService.lastPlatform);
        assertEquals("#一句话故事# - 来自呀比呀比", UMSocialService.lastTitle);
        assertEquals("http://share.example/game/g3", UMSocialService.lastUrl);

        GameActivity other = openGame("g4");
        shadowOf(other).clickMenuItem(R.id.report);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Reporting goes to the server, so the toast is waited for rather than read at once.
        waitToast("举报成功");

        GameActivity gathering = openGame("g2");
        shadowOf(gathering).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast("删除成功");
    }

    /**
     * Ends as soon as the latest toast has the text, so a matching toast left over from earlier
     * ends it at once.
     */
    static void waitToast(final String text) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void coverAndEntryImageFullScreen() throws Exception {
        GameActivity activity = openGame("g4");
        activity.findViewById(R.id.avatar_lg).performClick();
        final PopupActivity popup = next(activity, PopupActivity.class);
        assertTrue(popup.getIntent().getStringExtra("imageUrl").startsWith(MyApp.getInstance().getMediaHost()));
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each round moves the main looper's clock on 100 ms so delayed image loading can
                // post its bitmap. A bitmap only 1 pixel wide does not count as loaded.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return ((ImageView) popup.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth() > 1;
            }
        });
        popup.findViewById(R.id.image).performLongClick();
        // A long press offers saving as the first dialog item.
        assertEquals("保存到手机", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));

        // An image entry of the grid.
        waitEntries(activity, 6);
        List<EntryData> entries = entries(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_list);
        // Entry i sits at adapter position i + 1, one past the row before the entries. The first
        // image entry is scrolled to and its thumbnail tapped, and the popup must receive that
        // entry's media URL.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).mediaType == 1) {
                list.scrollToPosition(i + 1);
                idle();
                list.findViewHolderForAdapterPosition(i + 1).itemView.findViewById(R.id.mediaThumb).performClick();
                assertEquals(entries.get(i).media, next(activity, PopupActivity.class).getIntent().getStringExtra("imageUrl"));
                return;
            }
        }
        // Reached only when none of the six entries is an image.
        throw new AssertionError("no image entry");
    }
}
