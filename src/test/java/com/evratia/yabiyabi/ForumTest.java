/*
 * Drives the forum tab of MainActivity and the screens it opens, against the Stub server with u1
 * signed in. Each test must call openForum first, because it sets mMain and mTopics, which the
 * helpers and assertions read. submit plays a create screen started by the caller: it checks the
 * empty-text refusal, fills in text and optionally a picture, submits, waits for the screen to
 * finish and hands RESULT_OK back to the caller. Tests then poll the caller's list for the
 * reloaded data. Server state is read or changed as another user through MainTest.as.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.ForumCommentData;
import com.evratia.yabiyabi.model.TopicData;
import com.evratia.yabiyabi.model.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.evratia.yabiyabi.MainTest.as;
import static com.evratia.yabiyabi.MainTest.data;
import static com.evratia.yabiyabi.MainTest.ids;
import static com.evratia.yabiyabi.MainTest.row;
import static com.evratia.yabiyabi.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forum: topics, posting, comments and replies, forum messages, report and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * Set only by openForum and null until then, as is mTopics.
     */
    private MainActivity mMain;
    private RecyclerView mTopics;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn("u1");
    }

    @After
    public void tearDown() {
        Stub.stop();
    }

    /** From the app's start to the forum page with its first topic page loaded. */
    private void openForum() throws Exception {
        mMain = MainTest.main();
        mMain.findViewById(R.id.tab_forum).performClick();
        mTopics = MainTest.list(mMain, R.id.main_forum);
        // Waiting for t6, first in the seeded order, means the first topic page is in the list.
        MainTest.waitFor(mTopics, "t6");
    }

    /** Writes text (and a picture) in the create screen the caller started, and hands back its result. */
    private static void submit(Activity caller, Class<? extends Activity> cls, String text, String picture) throws Exception {
        // The pending intent is peeked, not taken, before GameTest.next starts the screen, so the
        // same request can be passed to receiveResult at the end.
        Intent request = shadowOf(caller).peekNextStartedActivity();
        final Activity create = GameTest.next(caller, cls);
        shadowOf(create).clickMenuItem(R.id.submit);
        // A first submit with empty content must be refused with the message of that screen type,
        // and the screen must stay open.
        assertEquals(cls == CreateTopicActivity.class ? "主题内容不能为空" : "评论不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        ((EditText) create.findViewById(R.id.content)).setText(text);
        if (picture != null) {
            // A picker answering ACTION_CHOOSER in the default category is registered so the image
            // button's chooser intent resolves under Robolectric.
            ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            ComponentName picker = new ComponentName("com.example.other", "com.example.other.Picker");
            pm.addActivityIfNotPresent(picker);
            IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(picker, filter);
            create.findViewById(R.id.image).performClick();
            Intent chooser = shadowOf(create).getNextStartedActivityForResult().intent;
            File file = StartTest.png(new File(create.getCacheDir(), picture));
            // The chooser is answered with the file Uri of a PNG written by StartTest.png into the
            // cache dir, which the create screen then sends with the post.
            shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        shadowOf(create).clickMenuItem(R.id.submit);
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        // RESULT_OK shows the post succeeded; receiving the result is what lets the caller reload.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, null);
    }

    private ForumTopicActivity openTopic(int position) throws Exception {
        // Topic rows have no header offset: after the first load, position 4 is t1 in the order
        // t6, t5, t4, t2, t1.
        row(mTopics, position).performClick();
        final ForumTopicActivity topic = GameTest.next(mMain, ForumTopicActivity.class);
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !GameTest.entries(topic).isEmpty();
            }
        });
        return topic;
    }

    private static void waitComments(final Activity topic, final int count) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll waits for an exact count, so the reloaded list that holds the new item
                // is told apart from the earlier one.
                return GameTest.entries(topic).size() == count;
            }
        });
    }

    @Test
    public void browseTopicsPictureAndAuthor() throws Exception {
        openForum();
        // loadAll pages to the end and returns the text of the end-of-list row.
        assertEquals("没有更多主题了 ╮(╯▽╰)╭", MainTest.loadAll(mTopics));
        assertEquals(Arrays.asList("t6", "t5", "t4", "t2", "t1", "t3"), ids(mTopics));

        // Pull to refresh brings someone's new topic to the top.
        String id = as("u3", "/v1/forum/topic/create", "content", "今天吃什么").getJSONObject("topic").getString("_id");
        ((AbsEndlessRecyclerFragment.MyRecyclerAdapter) mTopics.getAdapter()).onRefresh();
        // The topic was created directly on the server as u3, so only the refresh can bring it
        // into the list.
        MainTest.waitFor(mTopics, id);
        assertEquals("今天吃什么", text(row(mTopics, 0), R.id.content));
        assertEquals(View.GONE, row(mTopics, 0).findViewById(R.id.imageThumb).getVisibility());

        // With the new topic at 0, the list is new, t6, t5, t4, t2, t1, t3, so row 5 is t1, the
        // topic with a picture. Its thumbnail opens PopupActivity with the image URL under the
        // media host.
        row(mTopics, 5).findViewById(R.id.imageThumb).performClick();
        Intent popup = shadowOf(mMain).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(MyApp.getInstance().getMediaHost() + "topic_t1.png", popup.getStringExtra("imageUrl"));

        // Someone else's avatar opens UserActivity carrying that user's UserData, here u3.
        row(mTopics, 0).findViewById(R.id.avatar).performClick();
        Intent user = shadowOf(mMain).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("u3", ((UserData) user.getSerializableExtra("userData"))._id);
    }

    @Test
    public void postTopicWithAndWithoutPicture() throws Exception {
        openForum();
        mMain.findViewById(R.id.create).performClick();
        submit(mMain, CreateTopicActivity.class, "大家好", null);
        waitTopTopic("大家好");

        // A picture alone is enough: it is uploaded first.
        mMain.findViewById(R.id.create).performClick();
        // Empty text with a picture passes the create screen's check, and waitTopTopic("") then
        // matches the empty content.
        submit(mMain, CreateTopicActivity.class, "", "topic.png");
        waitTopTopic("");
        TopicData topic = (TopicData) data(mTopics).get(0);
        // The image field must hold a URL under the media host, showing that the file was uploaded
        // before the topic was created.
        assertTrue(topic.image.startsWith(MyApp.getInstance().getMediaHost()));
        assertEquals(View.VISIBLE, row(mTopics, 0).findViewById(R.id.imageThumb).getVisibility());
        // The earlier post has moved to index 1, so the list stays newest first.
        assertEquals("大家好", ((TopicData) data(mTopics).get(1)).content);
    }

    private void waitTopTopic(final String content) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TopicData top = (TopicData) data(mTopics).get(0);
                // The top topic must be u1's and have exactly this content, so an older topic at
                // the top never matches.
                return top.user._id.equals("u1") && content.equals(top.content);
            }
        });
    }

    @Test
    public void commentAndReply() throws Exception {
        openForum();
        // t1 (u1's, with a picture): u1's reply to 小红's fc1, newest first.
        ForumTopicActivity topic = openTopic(4);
        RecyclerView list = (RecyclerView) topic.findViewById(R.id.main_list);
        // ids lists only comments, while row positions count the header at 0, so row 1 is fc2.
        // Forum comment rows have no like view.
        assertEquals(Arrays.asList("fc2", "fc1"), ids(list));
        assertTrue(text(row(list, 1), R.id.content).startsWith("回复 小红："));
        assertEquals(null, row(list, 1).findViewById(R.id.like));

        topic.findViewById(R.id.create).performClick();
        submit(topic, CreateForumCommentActivity.class, "顶一下", null);
        waitComments(topic, 3);
        // Newest first, the new comment takes row 1 just below the header.
        assertEquals("顶一下", text(row(list, 1), R.id.content));

        // Tapping fc1 replies to it.
        row(list, 3).performClick();
        assertEquals("fc1", ((ForumCommentData) shadowOf(topic).peekNextStartedActivity().getSerializableExtra("replyTo"))._id);
        submit(topic, CreateForumCommentActivity.class, "谢谢", null);
        waitComments(topic, 4);
        assertEquals("回复 小红：谢谢", text(row(list, 1), R.id.content));
        // The header shows the reloaded comment count.
        final RecyclerView comments = list;
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The comment count lives in the header at row 0 and reaches "4" only after the
                // topic itself is fetched again.
                return text(row(comments, 0), R.id.commentCount).equals("4");
            }
        });
    }

    @Test
    public void forumMessagesBadgeAndList() throws Exception {
        // 小红 comments on u1's topic t3 while u1 is away; her fc1 on t1 is unread too.
        as("u2", "/v1/forum/comment/create", "targetId", "t3", "content", "沙发");
        // A main screen taken down before its unread counts come back; its other requests settle.
        final MainActivity gone = Robolectric.buildActivity(MainActivity.class).create().start().resume().destroy().get();
        final long settled = System.currentTimeMillis() + 1000;
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // forumCount reaching 2 on the destroyed screen shows its unread response is still
                // applied after destroy. The extra second is counted from before the wait.
                return gone.forumCount == 2 && System.currentTimeMillis() > settled;
            }
        });
        openForum();
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mMain.forumCount == 2;
            }
        });
        // While anything is unread, the badge shows the count and the message menu item uses the
        // message_forum1 icon.
        assertEquals("2", text(mMain.getWindow().getDecorView(), R.id.badge_forum));
        assertEquals(R.drawable.message_forum1, messageIcon());

        // Opening the list clears the badge.
        shadowOf(mMain).clickMenuItem(R.id.message);
        // The click zeroes forumCount at once, but the icon switches back only after
        // GameTest.idle.
        assertEquals(0, mMain.forumCount);
        GameTest.idle();
        assertEquals(R.drawable.message_forum, messageIcon());
        final ForumMessageActivity messages = GameTest.next(mMain, ForumMessageActivity.class);
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !GameTest.entries(messages).isEmpty();
            }
        });
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.main_list);
        assertEquals("小红", text(row(list, 0), R.id.nickname));
        assertEquals("沙发", text(row(list, 0), R.id.content));
        // Asking again hides the badge only if the server now reports nothing unread, so opening
        // the list must have marked the messages read.
        mMain.getUnread();
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mMain.findViewById(R.id.badge_forum).getVisibility() == View.GONE;
            }
        });

        // Tapping it opens its topic.
        row(list, 0).performClick();
        Intent topic = shadowOf(messages).getNextStartedActivity();
        assertEquals(ForumTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t3", ((TopicData) topic.getSerializableExtra("topicData"))._id);
    }

    private int messageIcon() {
        // The icon is identified by the resource id its drawable was created from, read through
        // the drawable's shadow.
        return shadowOf(shadowOf(mMain).getOptionsMenu().findItem(R.id.message).getIcon()).getCreatedFromResId();
    }

    @Test
    public void reportAndDelete() throws Exception {
        openForum();
        // u1's own t3, last in the list: its menu deletes it.
        MainTest.loadAll(mTopics);
        // After loadAll, all six seeded topics are loaded, and row 5, the last, is u1's t3.
        row(mTopics, 5).findViewById(R.id.menu).performClick();
        GameCommentTest.clickPopupItem("删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameTest.waitToast("删除成功");
        // The deleted topic is still returned by the server but flagged invalid.
        assertTrue(as("u1", "/v1/forum/topic/info", "targetId", "t3").getJSONObject("topic").getBoolean("invalid"));

        // 小红's t2: report it from the screen's menu; delete u1's comment fc3 on it.
        ForumTopicActivity topic = openTopic(3);
        shadowOf(topic).clickMenuItem(R.id.report);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        GameTest.waitToast("举报成功");
        RecyclerView list = (RecyclerView) topic.findViewById(R.id.main_list);
        // Row 1 is the first comment below the header, here u1's fc3, which is why its menu offers
        // delete.
        row(list, 1).findViewById(R.id.menu).performClick();
        GameCommentTest.clickPopupItem("删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameTest.waitToast("删除成功");
        // The topic's comment list must be empty on the server afterwards.
        assertEquals(0, as("u1", "/v1/forum/comment/list", "targetId", "t2").getJSONArray("topicCommentList").length());
    }
}
