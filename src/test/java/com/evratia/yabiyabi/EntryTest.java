/*
 * Drives the entry screen under Robolectric against the Stub server, with u1 signed in. The static
 * helpers open EntryActivity from an intent and wait until the header row is bound with the entry
 * fetched from the server. They then reach into EntryFragment's RecyclerView for the header,
 * comment rows and likers strip. Each test acts through real clicks and checks the screen right
 * after GameTest.idle. It then polls the server through info or comment until the change has
 * arrived, so an update made only on screen does not pass.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.fragment.comment.EntryFragment;
import com.evratia.yabiyabi.model.CommentData;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.util.Http;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry screen: header of each media type, author follow, likes and likers, comments, menu.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * Every test needs a running Stub and u1 signed in, because the seeded follows, likes and
     * ownership used below are described from u1's side.
     */
    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn("u1");
    }

    @After
    public void tearDown() {
        Stub.stop();
    }

    // ---- helpers, also used by EntryMediaTest ----

    /** An entry holding only its id, as the message list passes it. */
    static EntryData stub(String id) {
        // init runs after only _id is set, the same order info uses after Gson parsing, so the
        // screen receives an EntryData prepared the same way whether it holds one field or all of
        // them.
        EntryData entry = new EntryData();
        entry._id = id;
        entry.init();
        return entry;
    }

    static ActivityController<EntryActivity> open(EntryData entry) throws Exception {
        // The entry travels as the "entryData" extra. The id is passed on separately because the
        // other overload also serves intents started by other screens, such as a game card.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class).putExtra("entryData", entry);
        return open(intent, entry._id);
    }

    /** Opens the entry screen and waits until its header shows the entry from the server. */
    static ActivityController<EntryActivity> open(Intent intent, final String id) throws Exception {
        // setup() brings the activity to the resumed, visible state before the wait below starts
        // polling.
        final ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class, intent).setup();
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The holder's view type must equal what the adapter reports for position 0 now,
                // so a header still laid out with an earlier type does not count. A non-empty
                // nickname shows the header holds the entry's user data.
                RecyclerView.ViewHolder holder = fragment(controller.get()).mListView.findViewHolderForAdapterPosition(0);
                return holder != null && holder.getItemViewType() == fragment(controller.get()).mAdapter.getItemViewType(0)
                        && text(holder.itemView, R.id.nickname).length() > 0;
            }
        });
        return controller;
    }

    static EntryFragment fragment(Activity activity) {
        // Every helper here goes through this lookup by container id in the platform
        // FragmentManager, so they all depend on R.id.entry_fragment.
        return (EntryFragment) activity.getFragmentManager().findFragmentById(R.id.entry_fragment);
    }

    /** The header row, scrolled into view. */
    static View header(Activity activity) {
        // Scrolling and then idling lets RecyclerView lay out position 0; when no holder exists
        // the method returns null rather than a view.
        fragment(activity).mListView.scrollToPosition(0);
        GameTest.idle();
        RecyclerView.ViewHolder holder = fragment(activity).mListView.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    static View row(Activity activity, int position) {
        RecyclerView list = fragment(activity).mListView;
        // Positions are adapter positions, where 0 is the header; position() turns a comment id
        // into one.
        list.scrollToPosition(position);
        GameTest.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int likers(Activity activity) {
        // The count comes from the likers adapter of the freshly scrolled header, so it reflects
        // the screen and not the server.
        return ((RecyclerView) header(activity).findViewById(R.id.likers)).getAdapter().getItemCount();
    }

    /** The server's view of an entry for the signed-in user. */
    static EntryData info(String id) {
        // The one-element array lets the anonymous listener store its result. It is read right
        // after getSync returns, and stays null if onFailure ran instead.
        final EntryData[] entry = new EntryData[1];
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("entryId", id);
        Http.getSync(MyApp.getHost() + "/v1/entry/info", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The "entry" object is parsed with the app's Gson and then init runs, matching
                // how stub prepares an entry.
                entry[0] = MyApp.getInstance().getGson().fromJson(response.optJSONObject("entry").toString(), EntryData.class);
                entry[0].init();
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        return entry[0];
    }

    /** The server's comment of an entry with that content or id, or null. */
    static JSONObject comment(String entryId, String key, String value) {
        // The whole comment list of the entry is fetched under targetId and scanned below.
        final JSONArray[] list = new JSONArray[1];
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("targetId", entryId);
        Http.getSync(MyApp.getHost() + "/v1/entry/comment/list", params, new Http.Listener() {
            @Override
            public void onSuccess(JSONObject response) {
                list[0] = response.optJSONArray("commentList");
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        // The first comment whose field key equals value as a string is returned. For example,
        // comment("e1", "_id", "ec2") gives null once ec2 is deleted.
        for (int i = 0; i < list[0].length(); i++) {
            if (value.equals(list[0].optJSONObject(i).optString(key))) {
                return list[0].optJSONObject(i);
            }
        }
        return null;
    }

    static void until(final Callable<Boolean> condition) throws Exception {
        Stub.waitUntil(condition);
    }

    @SuppressWarnings("unchecked")
    static List<CommentData> comments(Activity activity) {
        // The unchecked cast exposes the adapter's mData. It holds only comments, not the header,
        // which is why position adds one.
        return ((AbsEndlessRecyclerFragment.MyRecyclerAdapter) fragment(activity).mAdapter).mData;
    }

    static int position(Activity activity, String commentId) {
        List<CommentData> comments = comments(activity);
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i)._id.equals(commentId)) {
                // A comment at list index 0 sits at adapter position 1, below the header at 0. An
                // id that is not loaded fails the test with an AssertionError.
                return i + 1;
            }
        }
        throw new AssertionError("no comment " + commentId);
    }

    /** The card of an entry in a game's grid, scrolled into view. */
    static View card(final GameActivity game, String id) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The next page loads once the loading row at the end shows.
                RecyclerView list = (RecyclerView) game.findViewById(R.id.main_list);
                // Each poll scrolls to the current last item so pages keep loading, and the wait
                // ends as soon as the grid has any entries.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return GameTest.entries(game).size() > 0;
            }
        });
        List<EntryData> entries = GameTest.entries(game);
        int index = 0;
        // The scan expects id among the entries loaded so far.
        while (!entries.get(index)._id.equals(id)) {
            index++;
        }
        RecyclerView list = (RecyclerView) game.findViewById(R.id.main_list);
        // Grid positions are offset by one from the entries list as well: an entry at index 2 is
        // at adapter position 3.
        list.scrollToPosition(index + 1);
        GameTest.idle();
        return list.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    // ---- jobs ----

    @Test
    public void opensEachMediaTypeFromAnIdOnly() throws Exception {
        // ids and headers are parallel: e2 expects entry_comment_header, e6 header_1, e4 header_2
        // and e5 header_3. Each entry opens from a bare-id stub, so the layout can only follow
        // from the server's data.
        String[] ids = {"e2", "e6", "e4", "e5"};
        int[] headers = {R.layout.entry_comment_header, R.layout.entry_comment_header_1,
                R.layout.entry_comment_header_2, R.layout.entry_comment_header_3};
        for (int i = 0; i < ids.length; i++) {
            Activity activity = open(stub(ids[i])).get();
            assertEquals(headers[i], fragment(activity).mAdapter.getItemViewType(0));
            // A game title starting with "#" shows the game part of the header was filled.
            assertTrue(text(header(activity), R.id.game_title).startsWith("#"));
        }
        // e5 of u1, liked by u3 and u4: no follow button on one's own entry, two likers.
        Activity activity = open(stub("e5")).get();
        assertEquals(View.GONE, header(activity).findViewById(R.id.follow).getVisibility());
        assertEquals(2, likers(activity));
        assertEquals("15秒", text(header(activity), R.id.durationText));
        // The author opens his profile.
        header(activity).findViewById(R.id.avatar).performClick();
        // getNextStartedActivity consumes the started intent; only its target class is checked
        // here.
        assertEquals(UserSelfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followAuthorAndLikeFromHeader() throws Exception {
        final Activity activity = open(stub("e2")).get();
        assertEquals("小红", text(header(activity), R.id.nickname));
        // u1 follows u2 already.
        ActionProcessButton follow = (ActionProcessButton) header(activity).findViewById(R.id.follow);
        // On this button, progress 100 is the followed state and 0 the unfollowed one. The tap
        // changes it at once, and the poll then waits for the server to report user.followed
        // false.
        assertEquals(100, follow.getProgress());
        follow.performClick();
        GameTest.idle();
        assertEquals(0, ((ActionProcessButton) header(activity).findViewById(R.id.follow)).getProgress());
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !info("e2").user.followed;
            }
        });

        // e2 is liked by u1 alone: unliking empties the strip, liking puts u1 back.
        assertEquals(1, likers(activity));
        // The like count reads "1" for one like and an empty string for zero, and the strip
        // shrinks before the server is consulted.
        assertEquals("1", text(header(activity), R.id.statistics_likeCount));
        header(activity).findViewById(R.id.likeWrapper).performClick();
        GameTest.idle();
        assertEquals(0, likers(activity));
        assertEquals("", text(header(activity), R.id.statistics_likeCount));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                EntryData entry = info("e2");
                return !entry.liked && entry.statistics.likeCount == 0;
            }
        });
        // The second tap relies on the screen having already recorded the unlike, so it now sends
        // a like.
        header(activity).findViewById(R.id.likeWrapper).performClick();
        GameTest.idle();
        assertEquals(1, likers(activity));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info("e2").liked;
            }
        });
        // The liker's avatar opens the profile (u1's own).
        ((RecyclerView) header(activity).findViewById(R.id.likers)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(UserSelfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With the strip capped past its one liker, a trailing empty row opens nothing.
        RecyclerView strip = (RecyclerView) header(activity).findViewById(R.id.likers);
        ((LikersAdapter) strip.getAdapter()).setCompletelyVisibleItemCount(3);
        GameTest.idle();
        // The holder at position 2 exists only because of the raised count, since e2 has a single
        // liker.
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void likeFromListThenFromItsScreen() throws Exception {
        // u1 likes e6 in the grid of g4.
        GameActivity game = GameTest.openGame("g4");
        View card = card(game, "e6");
        // The card's count turns empty after this first tap, so e6 is seeded as liked by u1 alone.
        card.findViewById(R.id.likeWrapper).performClick();
        GameTest.idle();
        assertEquals("", text(card, R.id.statistics_likeCount));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !info("e6").liked;
            }
        });

        // The card opens the entry, which likes it again.
        card.performClick();
        // The intent the card started is replayed through open(Intent, id). needAutoPlay must be
        // absent or false for a card tap.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra("needAutoPlay", false));
        Activity activity = open(intent, "e6").get();
        // The entry opens with no likers, matching the unlike made from the grid.
        assertEquals(0, likers(activity));
        header(activity).findViewById(R.id.likeWrapper).performClick();
        GameTest.idle();
        assertEquals("1", text(header(activity), R.id.statistics_likeCount));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                EntryData entry = info("e6");
                return entry.liked && entry.statistics.likeCount == 1;
            }
        });
    }

    @Test
    public void commentsLikeReplyWriteReportDelete() throws Exception {
        // e1: ec1 by u2, ec2 by u1 replying to ec1.
        final Activity activity = open(stub("e1")).get();
        // Both seeded comments must be loaded before rows are addressed by position.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments(activity).size() == 2;
            }
        });
        View ec1 = row(activity, position(activity, "ec1"));
        // u1 likes ec1 in the seed: the tap takes it back.
        assertTrue(comment("e1", "_id", "ec1").optBoolean("liked"));
        ec1.findViewById(R.id.like).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !comment("e1", "_id", "ec1").optBoolean("liked");
            }
        });

        // A tap on ec1 writes a reply through CreateCommentActivity; the list and entry reload.
        row(activity, position(activity, "ec1")).performClick();
        // The started intent is kept as request, because receiveResult needs it to deliver the
        // result to the entry screen, and the reload awaited below follows from that result.
        Intent request = shadowOf(activity).getNextStartedActivity();
        final CreateCommentActivity create = Robolectric.buildActivity(CreateCommentActivity.class, request).setup().get();
        ((TextView) create.findViewById(R.id.content)).setText("同意");
        shadowOf(create).clickMenuItem(R.id.submit);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three comments and a header count of "3" together show that both the list and
                // the entry's statistics were fetched again.
                return comments(activity).size() == 3 && "3".equals(text(header(activity), R.id.statistics_commentCount1));
            }
        });
        // The new reply is found on the server by its content and must point to ec1 through
        // replyComment.
        assertEquals("ec1", comment("e1", "content", "同意").optJSONObject("replyComment").optString("_id"));

        // Others' comments can be reported, one's own deleted.
        row(activity, position(activity, "ec1")).findViewById(R.id.menu).performClick();
        popupItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        GameTest.waitToast("举报成功");
        row(activity, position(activity, "ec2")).findViewById(R.id.menu).performClick();
        popupItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameTest.waitToast("删除成功");
        // The deletion is checked on the server, not only in the list.
        assertNull(comment("e1", "_id", "ec2"));
    }

    /** Picks an item of the comment menu that was just shown. */
    static void popupItem(int position) {
        // The latest PopupWindow's content view is taken to be a ListView, so this works only for
        // menus shown that way; GameCommentTest.clickPopupItem picks items by title instead.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, 0);
        GameTest.idle();
    }

    @Test
    public void menuShareReportDeleteOwn() throws Exception {
        // Opened with the full entry, as from a list. e3 is u1's image entry.
        Activity own = open(info("e3")).get();
        // On u1's own e3 the options menu offers delete and no report; for u2's e2 below it is the
        // reverse.
        assertNotNull(shadowOf(own).getOptionsMenu().findItem(R.id.delete));
        assertNull(shadowOf(own).getOptionsMenu().findItem(R.id.report));
        shadowOf(own).clickMenuItem(R.id.share);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("http://app.example/entry/e3", UMSocialService.lastUrl);
        assertEquals("小明的作品-来自#唱给你听#", UMSocialService.lastTitle);
        assertEquals(info("e3").media, UMSocialService.lastImage.toUrl());
        shadowOf(own).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameTest.waitToast("删除成功");
        // After deletion the server may no longer return the entry, giving null, or return it
        // marked invalid; either passes.
        assertTrue(info("e3") == null || info("e3").invalid);

        Activity other = open(info("e2")).get();
        assertNull(shadowOf(other).getOptionsMenu().findItem(R.id.delete));
        shadowOf(other).clickMenuItem(R.id.report);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        GameTest.waitToast("举报成功");
    }
}
