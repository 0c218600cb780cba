/*
 * Tests a game's comment list, which setUp opens from g3's game screen after the seeded three
 * comments have loaded. mActivity is the list screen every helper reads, and it is replaced when a
 * test reopens the list. write plays the create screen the list started and hands its result back,
 * which triggers the reload polled by waitForComments. clickPopupItem, also used by ForumTest,
 * finds the popup menu by searching the views of all open windows.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evratia.yabiyabi.model.GameCommentData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static com.evratia.yabiyabi.GameTest.entries;
import static com.evratia.yabiyabi.GameTest.next;
import static com.evratia.yabiyabi.GameTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game's comments: list, like, reply, write, report and delete one's own.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCommentTest {
    private GameActivity mGame;
    private GameCommentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn("u1");
        mGame = GameTest.openGame("g3");
        // g3's game screen must show three comments before the list opens, matching the three the
        // wait below expects.
        assertEquals("3", GameTest.text(mGame, R.id.statistics_commentCount));
        mGame.findViewById(R.id.comment).performClick();
        mActivity = next(mGame, GameCommentActivity.class);
        waitForComments(3);
        assertEquals("评论 一句话故事", mActivity.getTitle().toString());
    }

    @After
    public void tearDown() {
        Stub.stop();
    }

    private void waitForComments(final int count) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait polls for an exact count, so a list that has reloaded with one more
                // comment is told apart from the old one.
                return entries(mActivity).size() == count;
            }
        });
    }

    /** The row of the comment with this id. */
    private View row(String id) {
        List<GameCommentData> comments = entries(mActivity);
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.main_list);
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i)._id.equals(id)) {
                // This list has no header row: the comment at index i is at adapter position i.
                list.scrollToPosition(i);
                GameTest.idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Returns null when no loaded comment has exactly this content.
     */
    private GameCommentData comment(String content) {
        for (GameCommentData comment : GameTest.<GameCommentData>entries(mActivity)) {
            if (content.equals(comment.content)) {
                return comment;
            }
        }
        return null;
    }

    /** Writes text in the comment screen the list started, and hands its result back. */
    private CreateCommentActivity write(String text) throws Exception {
        // Peeked before next starts the screen, so the same request can be given back through
        // receiveResult.
        Intent intent = shadowOf(mActivity).peekNextStartedActivity();
        final CreateCommentActivity create = next(mActivity, CreateCommentActivity.class);
        ((EditText) create.findViewById(R.id.content)).setText(text);
        shadowOf(create).clickMenuItem(R.id.submit);
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        shadowOf(mActivity).receiveResult(intent, Activity.RESULT_OK, null);
        return create;
    }

    @Test
    public void listLikeReplyWrite() throws Exception {
        // gc2 is u1's reply to gc1 (小红).
        assertTrue(((TextView) row("gc2").findViewById(R.id.content)).getText().toString().startsWith("回复 小红："));

        row("gc3").findViewById(R.id.like).performClick();
        GameTest.idle();
        // The count reads "1" right after the tap, before any reload; the later check on the
        // reloaded list shows the server kept it.
        assertEquals("1", ((TextView) row("gc3").findViewById(R.id.likeCount)).getText().toString());

        // Tapping a row replies to it; an empty text is refused.
        row("gc3").performClick();
        CreateCommentActivity reply = next(mActivity, CreateCommentActivity.class);
        // The reply screen's hint names the author of gc3.
        assertEquals("回复 阿强", ((EditText) reply.findViewById(R.id.content)).getHint().toString());
        shadowOf(reply).clickMenuItem(R.id.submit);
        // An empty submit is refused with a toast.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        // Tapping again starts a fresh reply screen, which write takes as the next started
        // activity.
        row("gc3").performClick();
        write("说得好");
        waitForComments(4);
        assertEquals("阿强", comment("说得好").replyComment.nickname);
        // The like was kept by the server.
        assertEquals(1, comment("我也来写一句").statistics.likeCount);

        mActivity.findViewById(R.id.create).performClick();
        write("新评论");
        waitForComments(5);
        // A comment started from the create button still carries a replyComment object, but its
        // _id is null.
        assertEquals(null, comment("新评论").replyComment._id);
    }

    @Test
    public void reportOthersDeleteOwn() throws Exception {
        row("gc1").findViewById(R.id.menu).performClick();
        clickPopupItem("举报");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitToast("举报成功");

        row("gc2").findViewById(R.id.menu).performClick();
        clickPopupItem("删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitToast("删除成功");
        // Opened again, the list has lost the deleted comment.
        mActivity = Robolectric.buildActivity(GameCommentActivity.class, mActivity.getIntent()).setup().get();
        waitForComments(2);
    }

    /** Clicks the item with this title in the popup menu that is showing. */
    static void clickPopupItem(String title) {
        GameTest.idle();
        ListView menu = null;
        // Every root view is searched, and the last one holding a ListView wins; it is taken to be
        // the popup shown most recently.
        for (View root : rootViews()) {
            if (findListView(root) != null) {
                menu = findListView(root);
            }
        }
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched on the adapter item's toString, so the title must equal the menu
            // text exactly.
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(null, i, i);
                GameTest.idle();
                return;
            }
        }
        throw new AssertionError(title);
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() {
        // The root views of all windows are read by reflection from WindowManagerGlobal's private
        // mViews field.
        return (List<View>) org.robolectric.util.ReflectionHelpers.getField(
                android.view.WindowManagerGlobal.getInstance(), "mViews");
    }

    private static ListView findListView(View view) {
        // The search is depth-first, checks the view itself before its children, and returns the
        // first ListView in child order.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
