/*
 * Checks the main screen's feed, message and notification tabs and its unread badges, finding rows
 * by their ids through the helpers of MainTest. The local next only checks and returns the started
 * intent, so most tests read its extras without running the target. The user list and the comment
 * composer are built from that intent explicitly. u1 is signed in before each test, and the reply
 * and forum tests also read or change server data through as.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.model.MessageData;
import com.evratia.yabiyabi.model.UserData;

import java.util.Arrays;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.evratia.yabiyabi.MainTest.as;
import static com.evratia.yabiyabi.MainTest.data;
import static com.evratia.yabiyabi.MainTest.ids;
import static com.evratia.yabiyabi.MainTest.list;
import static com.evratia.yabiyabi.MainTest.loadAll;
import static com.evratia.yabiyabi.MainTest.main;
import static com.evratia.yabiyabi.MainTest.row;
import static com.evratia.yabiyabi.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's feed, messages, notifications and unread badges.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMessageTest {
    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn("u1");
    }

    @After
    public void tearDown() {
        Stub.stop();
    }

    static Intent next(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static int position(RecyclerView list, String id) {
        // indexOf gives -1 when the id is not among the loaded rows.
        return ids(list).indexOf(id);
    }

    @Test
    public void feed() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tab_status).performClick();
        RecyclerView feed = list(main, R.id.main_status);
        // loadAll yields the end-of-feed footer text here, showing the whole feed was paged in
        // before rows are looked up.
        assertEquals("没有更多动态了 ╮(╯▽╰)╭", loadAll(feed));
        // A new entry names its game in the card's header only; a liked one keeps the game tag.
        assertEquals(View.GONE, row(feed, position(feed, "3401_e7")).findViewById(R.id.game_title_wrapper).getVisibility());
        assertEquals(View.VISIBLE, row(feed, position(feed, "2401_e5")).findViewById(R.id.game_title_wrapper).getVisibility());
        // An audio entry plays in the feed; the main screen's control pauses it.
        row(feed, position(feed, "2405_e19")).findViewById(R.id.media).performClick();
        // Idling lets the started playback update the options menu before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem audio = shadowOf(main).getOptionsMenu().findItem(R.id.audio);
        assertTrue(audio.isVisible());
        assertEquals("暂停", audio.getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.audio);
        // The audio item acts on the shared AudioPlayer instance, which stops wanting to play.
        assertFalse(AudioPlayer.getInstance().getPlayWhenReady());

        // u2, whom I follow, follows u3.
        View user = row(feed, position(feed, "2201_u3"));
        assertEquals("关注了TA", text(user, R.id.verb));
        assertEquals("阿强", text(user, R.id.nickname));
        user.performClick();
        assertEquals("u3", ((UserData) next(main, UserActivity.class).getSerializableExtra("userData"))._id);
    }

    @Test
    public void messagesOpenTheirObjects() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tab_message).performClick();
        RecyclerView messages = list(main, R.id.main_messages);
        loadAll(messages);
        // containsAll checks presence only, not order.
        assertTrue(ids(messages).containsAll(Arrays.asList("3004_g7", "2301_g2", "2404_e3_ec3", "2401_e5", "2401_e3")));

        View follow = row(messages, position(messages, "2301_g2"));
        assertEquals("关注了你的比赛", text(follow, R.id.verb));
        assertEquals("#猫咪的日常#", text(follow, R.id.object_name));
        // The row opens the game while its header opens the user who acted, so both targets are
        // read from the queued intents in turn.
        follow.performClick();
        assertEquals("g2", ((GameData) next(main, GameActivity.class).getSerializableExtra("gameData"))._id);
        follow.findViewById(R.id.header).performClick();
        assertEquals("u2", ((UserData) next(main, UserActivity.class).getSerializableExtra("userData"))._id);

        // Two users liked e5: the header lists them.
        View likes = row(messages, position(messages, "2401_e5"));
        // The count text gives the number of users who liked e5.
        assertEquals(" 等2人", text(likes, R.id.subjectCount));
        likes.performClick();
        assertEquals("e5", ((EntryData) next(main, EntryActivity.class).getSerializableExtra("entryData"))._id);
        likes.findViewById(R.id.header).performClick();
        // The user list must run to load its rows, so it is built from the intent. Its title is
        // already set while the rows still load, which the wait below covers.
        final Activity users = Robolectric.buildActivity(MessageUserActivity.class, next(main, MessageUserActivity.class)).setup().get();
        assertEquals("共2人", users.getTitle().toString());
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return data((RecyclerView) users.findViewById(R.id.main_list)).size() == 2;
            }
        });
    }

    @Test
    public void replyToComment() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tab_message).performClick();
        RecyclerView messages = list(main, R.id.main_messages);
        loadAll(messages);
        View comment = row(messages, position(messages, "2404_e3_ec3"));
        assertEquals("评论了你的作品", text(comment, R.id.verb));
        comment.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent intent = next(main, CreateCommentActivity.class);
        final Activity reply = Robolectric.buildActivity(CreateCommentActivity.class, intent).setup().get();
        ((EditText) reply.findViewById(R.id.content)).setText("谢谢");
        shadowOf(reply).clickMenuItem(R.id.submit);
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.isFinishing();
            }
        });
        // As in GameEntryTest, the composer's result is handed back explicitly; the main screen
        // then shows the toast.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        MainTest.waitToast("评论成功");
        // Reads e3's comments from the server as u1 to confirm the reply was stored; the list text
        // doubles as the failure message.
        String list = as("u1", "/v1/entry/comment/list", "targetId", "e3").toString();
        assertTrue(list, list.contains("谢谢"));
    }

    @Test
    public void notificationsAndBadges() throws Exception {
        final MainActivity main = main();
        // Unread messages and notifications from the seed, plus two chat messages.
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.badge_message).getVisibility() == View.VISIBLE;
            }
        });
        // Reports two unread private chats to the chat library, so the badge keeps a chat part
        // after both lists are read.
        RongIM.getInstance().notifyUnreadCount(Conversation.ConversationType.PRIVATE, 2);
        main.findViewById(R.id.tab_message).performClick();
        loadAll(list(main, R.id.main_messages));
        // Tab 1 of the message tabs is the notification list.
        MainTest.tab(main, R.id.message_tabs, 1);
        RecyclerView notifications = list(main, R.id.main_notifications);
        assertEquals("没有更多通知了 ╮(╯▽╰)╭", loadAll(notifications));
        assertEquals("欢迎", text(row(notifications, data(notifications).size() - 1), R.id.title));
        // Both lists read: only the chat count is left.
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // MainTest.text takes a view, so the badge is looked up under the content view. A
                // "2" means only the two chat messages are still unread.
                return text(main.findViewById(android.R.id.content), R.id.badge_message).equals("2");
            }
        });

        // A comment on my topic shows on the forum tab.
        final int forum = main.forumCount;
        as("u2", "/v1/forum/comment/create", "targetId", "t1", "content", "好看");
        main.getUnread();
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.forumCount == forum + 1 && text(main.findViewById(android.R.id.content), R.id.badge_forum).equals(String.valueOf(forum + 1));
            }
        });
    }

    @Test
    public void newMedalsAnnounced() throws Exception {
        // Signs in u2 on top of setUp's u1 before the main screen opens. The main screen is then
        // expected to start MedalsActivity with a medal count of 1.
        Stub.signIn("u2");
        final MainActivity main = main();
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        assertEquals(1, next(main, MedalsActivity.class).getIntExtra("medalCount", 0));
    }
}
