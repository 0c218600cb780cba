/*
 * Drives the profile screens: another user's profile, one's own profile and its menu, basic info,
 * editing one's own info through screens that return results, follow lists, the medals pager and
 * private chat. It reuses the list, wait and request helpers from MainTest and GameTest, and
 * checks what the server stored with MainTest.as. nextForResult and back work as a pair: the first
 * records the intent the parent started, and the second passes the finished child's result code
 * and intent back with that intent through receiveResult.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.evratia.yabiyabi.model.EndlessData;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Rong;
import com.evratia.yabiyabi.view.PullToZoomRecyclerViewEx;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profiles: another user's and one's own, basic info, editing one's own, follow lists, a user's
 * games and status, medals and private chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn("u1");
    }

    @After
    public void tearDown() {
        Stub.stop();
    }

    // ---- helpers ----

    /** Another user's profile, opened with a stub holding the id as a user row does. */
    static UserActivity profile(String id) throws Exception {
        // The activity receives only the id and fetches the rest. The follow button becomes
        // visible once the info arrives, so profile() cannot be used for one's own profile, where
        // it stays invisible.
        UserData user = new UserData();
        user._id = id;
        user.init();
        final UserActivity activity = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("userData", user)).setup().get();
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return header(activity, R.id.follow).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    /** One's own profile from the main screen's menu. */
    static UserSelfActivity self() throws Exception {
        MainActivity main = MainTest.main();
        // The old object is kept so the wait can compare identity. A fresh UserData object from
        // the server ends the wait, even if its fields are equal.
        final UserData before = MyApp.getInstance().getUserData();
        shadowOf(main).clickMenuItem(R.id.self);
        UserSelfActivity activity = GameTest.next(main, UserSelfActivity.class);
        // Loads the whole list, so the profile's requests have finished before the user-data
        // check.
        ids(activity);
        // The fresh copy from the server has replaced the app's user.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApp.getInstance().getUserData() != before;
            }
        });
        return activity;
    }

    static View header(Activity activity, int id) {
        // Header views live in the PullToZoomRecyclerViewEx header container, so they are looked
        // up there.
        return ((PullToZoomRecyclerViewEx) activity.findViewById(R.id.scroll_view)).getHeaderContainer().findViewById(id);
    }

    static String headerText(Activity activity, int id) {
        return ((TextView) header(activity, id)).getText().toString();
    }

    /** Loads the whole list shown and returns the ids in it. */
    static List<String> ids(Activity activity) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_list);
        MainTest.loadAll(list);
        List<String> ids = new ArrayList<>();
        for (Object item : MainTest.data(list)) {
            // Every item is cast to EndlessData, so this only suits lists of entries, games or
            // users.
            ids.add(((EndlessData) item)._id);
        }
        return ids;
    }

    static List<String> sorted(List<String> ids) {
        // Sorts the given list in place and returns it. Callers that still need adapter order for
        // row positions pass a copy.
        Collections.sort(ids);
        return ids;
    }

    static JSONObject user(String as, String id) throws Exception {
        return MainTest.as(as, "/v1/user/info", "userId", id).getJSONObject("user");
    }

    static void until(Callable<Boolean> condition) throws Exception {
        Stub.waitUntil(condition);
    }

    /** The screen started for a result, started from its intent (kept in out[0]). */
    static <T extends Activity> T nextForResult(Activity from, Class<T> cls, Intent[] out) {
        // Removes the next started intent and checks its target. The intent goes into out[0] so
        // back() can answer it later.
        out[0] = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), out[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, out[0]).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(Activity from, Intent started, Activity finished) {
        // Only a finishing screen has a result to hand back. receiveResult calls the parent's
        // onActivityResult with the original intent.
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    // ---- jobs ----

    @Test
    public void otherProfileFollowAndReport() throws Exception {
        // Signs in as u2 in place of setUp's u1, so u1's profile below is someone else's.
        Stub.signIn("u2");
        // One's own profile left before its user info comes back: the info is still kept.
        final UserData before = MyApp.getInstance().getUserData();
        // Destroyed right after creation, before the user-info response can arrive. The wait below
        // shows that the fresh info still replaces the app's user.
        Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("userData", before)).create().destroy();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApp.getInstance().getUserData() != before;
            }
        });
        final UserActivity activity = profile("u1");
        assertEquals("小明", headerText(activity, R.id.nickname_small));
        assertEquals("2", headerText(activity, R.id.followCount));
        assertEquals("3", headerText(activity, R.id.followedCount));
        assertEquals("2", headerText(activity, R.id.statistics_top3Count));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.create).getVisibility());
        TabLayout tabs = (TabLayout) header(activity, R.id.tabLayout);
        // The four tabs are media types 0 to 3, each labelled with its count. For example, the
        // image tab has 2 entries, e3 and e9.
        String[] labels = {"文字 1", "图片 2", "声音 2", "视频 2"};
        String[][] entries = {{"e1"}, {"e3", "e9"}, {"e14", "e4"}, {"e17", "e5"}};
        for (int type = 0; type < 4; type++) {
            tabs.getTabAt(type).select();
            assertEquals(labels[type], tabs.getTabAt(type).getText());
            assertEquals(Arrays.asList(entries[type]), sorted(ids(activity)));
            List<?> data = MainTest.data((RecyclerView) activity.findViewById(R.id.main_list));
            // The first item's mediaType equals the tab index, so each tab lists one media type
            // only.
            assertEquals(type, ((EntryData) data.get(0)).mediaType);
        }

        // u2 follows u1: unfollow, then follow again; the server keeps each.
        final ActionProcessButton follow = (ActionProcessButton) header(activity, R.id.follow);
        // Progress 100 marks the user as followed, and 0 as not followed. The click unfollows, and
        // the count drops from 3 to 2 before the server replies.
        assertEquals(100, follow.getProgress());
        follow.performClick();
        assertEquals("2", headerText(activity, R.id.followedCount));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject u1 = user("u2", "u1");
                return !u1.getBoolean("followed") && u1.getJSONObject("statistics").getInt("followedCount") == 2;
            }
        });
        assertEquals(0, follow.getProgress());
        follow.performClick();
        assertEquals("3", headerText(activity, R.id.followedCount));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return user("u2", "u1").getJSONObject("statistics").getInt("followedCount") == 3;
            }
        });

        // The menu leads to this user's lists.
        shadowOf(activity).clickMenuItem(R.id.gameFollowList);
        Intent games = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserFollowGameActivity.class.getName(), games.getComponent().getClassName());
        assertEquals("u1", ((UserData) games.getSerializableExtra("userData"))._id);

        shadowOf(activity).clickMenuItem(R.id.report);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        GameTest.waitToast("举报成功");
    }

    @Test
    public void ownProfileAndItsMenu() throws Exception {
        UserSelfActivity self = self();
        assertEquals("小明", headerText(self, R.id.nickname_small));
        // On one's own profile the follow button is INVISIBLE, so it keeps its space in the
        // header, and the chat button is GONE.
        assertEquals(View.INVISIBLE, header(self, R.id.follow).getVisibility());
        assertEquals(View.GONE, self.findViewById(R.id.create).getVisibility());

        shadowOf(self).clickMenuItem(R.id.gameList);
        assertEquals(Arrays.asList("g2", "g3"), sorted(ids(GameTest.next(self, UserGameActivity.class))));
        shadowOf(self).clickMenuItem(R.id.gameFollowList);
        assertEquals(Arrays.asList("g3", "g4", "g5", "g6", "g7"), sorted(ids(GameTest.next(self, UserFollowGameActivity.class))));
        shadowOf(self).clickMenuItem(R.id.status);
        UserStatusActivity status = GameTest.next(self, UserStatusActivity.class);
        assertEquals("u1", ((UserData) status.getIntent().getSerializableExtra("userData"))._id);
        assertFalse(ids(status).isEmpty());
    }

    @Test
    public void basicInfoAndLargeAvatar() throws Exception {
        UserActivity profile = profile("u2");
        header(profile, R.id.avatar).performClick();
        UserInfoActivity info = GameTest.next(profile, UserInfoActivity.class);
        assertEquals("小红", GameTest.text(info, R.id.nickname));
        assertEquals("女", GameTest.text(info, R.id.gender));
        JSONObject u2 = user("u1", "u2");
        // Compared with the server's optString, which gives an empty string when the user has no
        // description.
        assertEquals(u2.optString("description"), GameTest.text(info, R.id.description));
        info.findViewById(R.id.avatar_wrapper).performClick();
        Intent popup = shadowOf(info).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        // The large avatar URL is the media host followed directly by u2's avatar key.
        assertEquals(MyApp.getInstance().getMediaHost() + "avatar_u2.png", popup.getStringExtra("imageUrl"));
    }

    @Test
    public void editOwnProfile() throws Exception {
        UserSelfActivity self = self();
        // One's own avatar opens the editor, for a result.
        header(self, R.id.avatar).performClick();
        // started keeps the editor's intent for the final back() to the own profile. child is
        // reused for each screen the editor opens and is overwritten every time.
        Intent[] started = new Intent[1];
        SelfInfoActivity edit = nextForResult(self, SelfInfoActivity.class, started);
        Intent[] child = new Intent[1];

        // nickname: 2 to 12 characters
        edit.findViewById(R.id.nickname_wrapper).performClick();
        NicknameActivity nickname = nextForResult(edit, NicknameActivity.class, child);
        assertEquals("小明", ((EditText) nickname.findViewById(R.id.nickname)).getText().toString());
        ((EditText) nickname.findViewById(R.id.nickname)).setText("明");
        shadowOf(nickname).clickMenuItem(R.id.submit);
        assertEquals("至少2个字符", ShadowToast.getTextOfLatestToast());
        ((EditText) nickname.findViewById(R.id.nickname)).setText("大明白");
        shadowOf(nickname).clickMenuItem(R.id.submit);
        final NicknameActivity n = nickname;
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return n.isFinishing();
            }
        });
        // The nickname's result updates the editor's field, and the editor sets RESULT_OK for its
        // own parent.
        back(edit, child[0], nickname);
        assertEquals("大明白", GameTest.text(edit, R.id.nickname));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // gender and birthday are saved at once
        edit.findViewById(R.id.gender_wrapper).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("保密", GameTest.text(edit, R.id.gender));
        edit.findViewById(R.id.birthday_wrapper).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the field shows 1995-05-20.
        shadowOf(date).getOnDateSetListenerCallback().onDateSet(date.getDatePicker(), 1995, 4, 20);
        assertEquals("1995-05-20", GameTest.text(edit, R.id.birthday));

        // description: at most 80 characters
        edit.findViewById(R.id.description_wrapper).performClick();
        DescriptionActivity description = nextForResult(edit, DescriptionActivity.class, child);
        EditText text = (EditText) description.findViewById(R.id.description);
        // new char[81] holds 81 NUL characters, and replacing them gives 81 copies of 长, one over
        // the limit of 80.
        text.setText(new String(new char[81]).replace('\0', '长'));
        shadowOf(description).clickMenuItem(R.id.submit);
        assertEquals("最多80个字符", ShadowToast.getTextOfLatestToast());
        text.setText("爱拍照");
        shadowOf(description).clickMenuItem(R.id.submit);
        final DescriptionActivity d = description;
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return d.isFinishing();
            }
        });
        back(edit, child[0], description);
        assertEquals("爱拍照", GameTest.text(edit, R.id.description));

        // avatar: the large one, then choose, crop square, upload
        edit.findViewById(R.id.avatar_wrapper).performClick();
        PopupSelfActivity popup = nextForResult(edit, PopupSelfActivity.class, child);
        assertEquals(MyApp.getInstance().getUserData().avatarLg, popup.getIntent().getStringExtra("imageUrl"));
        // a picker app is installed
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Pick");
        shadowOf(popup.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(popup.getPackageManager()).addIntentFilterForActivity(picker, filter);
        popup.findViewById(R.id.change).performClick();
        Intent chooser = shadowOf(popup).getNextStartedActivity();
        // StartTest.png supplies an image file in the cache, which is returned as if a picker app
        // had chosen it.
        File picked = StartTest.png(new File(popup.getCacheDir(), "picked.png"));
        shadowOf(popup).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(popup).getNextStartedActivity();
        // The crop intent names its output Uri. An image is written there before the result is
        // returned, as a crop app would do.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        StartTest.png(new File(cropped.getPath()));
        shadowOf(popup).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        back(edit, child[0], popup);

        // The server keeps it all.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // avatarKey stays avatar_u1.png until the upload completes and the app's user is
                // replaced.
                return !"avatar_u1.png".equals(MyApp.getInstance().getUserData().avatarKey);
            }
        });
        JSONObject u1 = user("u1", "u1");
        assertEquals("大明白", u1.getString("nickname"));
        assertEquals(3, u1.getInt("gender"));
        assertEquals("爱拍照", u1.getString("description"));
        // Parsed with the app's own Gson, so birthday is read the way the app reads it before
        // being formatted as yyyy-MM-dd.
        UserData saved = MyApp.getInstance().getGson().fromJson(u1.toString(), UserData.class);
        assertEquals("1995-05-20", new SimpleDateFormat("yyyy-MM-dd").format(saved.birthday));
        assertEquals(u1.getString("avatarKey"), MyApp.getInstance().getUserData().avatarKey);
        // Back on the own profile, the header shows the new nickname.
        edit.finish();
        back(self, started[0], edit);
        final UserSelfActivity s = self;
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "大明白".equals(headerText(s, R.id.nickname_small));
            }
        });
    }

    @Test
    public void followListsWithFollowButtons() throws Exception {
        UserActivity profile = profile("u2");
        // u2's followers: u1 (oneself, no button) and u4 (not followed yet)
        header(profile, R.id.followedCount_wrapper).performClick();
        UserFollowedActivity followed = GameTest.next(profile, UserFollowedActivity.class);
        List<String> ids = ids(followed);
        // Sorted on a copy, because the adapter order in ids gives the row positions used next.
        assertEquals(Arrays.asList("u1", "u4"), sorted(new ArrayList<>(ids)));
        RecyclerView list = (RecyclerView) followed.findViewById(R.id.main_list);
        View u1 = MainTest.row(list, ids.indexOf("u1"));
        View u4 = MainTest.row(list, ids.indexOf("u4"));
        // One's own row in a follow list has no follow button.
        assertEquals(View.GONE, u1.findViewById(R.id.follow).getVisibility());
        ActionProcessButton follow = (ActionProcessButton) u4.findViewById(R.id.follow);
        assertEquals(0, follow.getProgress());
        follow.performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return user("u1", "u4").getBoolean("followed");
            }
        });
        // Opening oneself anywhere lands on one's own profile.
        u1.performClick();
        assertEquals(UserSelfActivity.class.getName(), shadowOf(followed).getNextStartedActivity().getComponent().getClassName());
        u4.performClick();
        Intent other = shadowOf(followed).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("u4", ((UserData) other.getSerializableExtra("userData"))._id);

        // whom u2 follows: u1 and u3, whom u1 follows too
        header(profile, R.id.followCount_wrapper).performClick();
        UserFollowActivity follows = GameTest.next(profile, UserFollowActivity.class);
        ids = ids(follows);
        assertEquals(Arrays.asList("u1", "u3"), sorted(new ArrayList<>(ids)));
        View u3 = MainTest.row((RecyclerView) follows.findViewById(R.id.main_list), ids.indexOf("u3"));
        // u1 already follows u3, so u3's button starts at progress 100.
        assertEquals(100, ((ActionProcessButton) u3.findViewById(R.id.follow)).getProgress());
    }

    @Test
    public void medalsPagingAndShare() throws Exception {
        UserSelfActivity self = self();
        header(self, R.id.medals).performClick();
        final MedalsActivity medals = GameTest.next(self, MedalsActivity.class);
        final ViewPager pager = (ViewPager) medals.findViewById(R.id.viewpager);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two medal pages are loaded at first, and the counter reads 1/2.
                return pager.getAdapter().getCount() == 2;
            }
        });
        assertEquals("1/2", GameTest.text(medals, R.id.pagination));
        // The last loaded page asks for more; an empty page ends it.
        assertFalse(medals.noMore);
        pager.setCurrentItem(1);
        assertEquals("2/2", GameTest.text(medals, R.id.pagination));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return medals.noMore;
            }
        });
        // The empty page adds nothing, so the count stays at 2.
        assertEquals(2, pager.getAdapter().getCount());

        // share one's own medal
        EntryData entry = medals.mData.get(1);
        View page = null;
        // The page is matched by its game title rather than by child index, so the test does not
        // depend on the order of the pager's child views.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.game_title);
            if (title.getText().toString().equals("#" + entry.game.title + "#")) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals(entry.rank + "", ((TextView) page.findViewById(R.id.rank)).getText().toString());
        page.findViewById(R.id.share).performClick();
        // QQ空间, which gets the title
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // The share records the last image and title on UMSocialService, so the check only needs
        // those fields.
        assertTrue(UMSocialService.lastImage != null);
        assertEquals("我在#" + entry.game.title + "#赢得了第" + entry.rank + "名", UMSocialService.lastTitle);

        // others' medals cannot be shared
        UserActivity profile = profile("u2");
        header(profile, R.id.medals).performClick();
        final MedalsActivity others = GameTest.next(profile, MedalsActivity.class);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) others.findViewById(R.id.viewpager)).getChildCount() > 0;
            }
        });
        // Another user's medals show 1/3 and a GONE share button on every page.
        assertEquals("1/3", GameTest.text(others, R.id.pagination));
        assertEquals(View.GONE, ((ViewPager) others.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.share).getVisibility());
    }

    @Test
    public void privateChatRefreshesARejectedToken() throws Exception {
        // Disconnecting and clearing the token make the chat button connect again and get a new
        // token after the old one is rejected.
        Rong.disconnect();
        RongIM.lastChatTargetId = null;
        MyApp.getInstance().setRongCloudToken("");
        UserActivity profile = profile("u2");
        profile.findViewById(R.id.create).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the refresh waits a second after the rejection
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return "u2".equals(RongIM.lastChatTargetId);
            }
        });
        // The rejected empty token has been replaced by a new one.
        assertNotEquals("", MyApp.getInstance().getRongCloudToken());
        assertEquals(io.rong.imlib.model.Conversation.ConversationType.PRIVATE, RongIM.lastChatType);
    }
}
