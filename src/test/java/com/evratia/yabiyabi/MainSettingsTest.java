/*
 * Exercises the main screen's own-profile and settings menu entries, plus what the main screen
 * does once when it starts, against the server that Stub starts. settings follows the self menu
 * item, the unread badge on the settings item, the feedback chat, the version check and logout. It
 * then sends the old token again to show that the server no longer accepts it.
 * releaseNotesOncePerVersionAndPushToken launches the main screen twice to check that the
 * release-notes dialog appears once, then reads the push token back from the server's private
 * store by reflection.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evratia.yabiyabi.model.UserData;
import com.evratia.yabiyabi.util.Http;
import com.umeng.message.UmengRegistrar;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.evratia.yabiyabi.MainMessageTest.next;
import static com.evratia.yabiyabi.MainTest.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Own profile and settings from the main screen, and what the main screen does once on start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {
    @Before
    public void setUp() throws Exception {
        // Each test gets its own server with u1 signed in, and tearDown stops it, so follows,
        // tokens and dialogs from one test never carry into the next.
        Stub.start();
        Stub.signIn("u1");
    }

    @After
    public void tearDown() {
        Stub.stop();
    }

    /**
     * Calls the preference's click listener directly instead of clicking a view, so the fragment's
     * handler runs at once. A key with no preference, or a preference with no listener, ends in a
     * NullPointerException.
     */
    static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void settings() throws Exception {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.self);
        assertEquals("u1", ((UserData) next(main, UserSelfActivity.class).getSerializableExtra("userData"))._id);
        // Customer-service replies show on the settings item.
        RongIM.getInstance().notifyUnreadCount(Conversation.ConversationType.CUSTOMER_SERVICE, 1);
        // Idling the main looper delivers the posted unread-count change before the menu title is
        // read. Without it the title could still lack the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置 (1)", shadowOf(main).getOptionsMenu().findItem(R.id.settings).getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.settings);
        // SettingsActivity is built from the intent MainActivity started, so it receives exactly
        // the extras the menu handler put in.
        final Activity settings = Robolectric.buildActivity(SettingsActivity.class, next(main, SettingsActivity.class)).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings);

        // Cleared first, so the wait below can only succeed because of the feedback click and not
        // because of a chat opened earlier.
        RongIM.lastChatType = null;
        click(fragment, "feedback");
        // The feedback chat opens asynchronously, so the test waits for the recorded chat type
        // instead of asserting right away.
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RongIM.lastChatType == Conversation.ConversationType.CUSTOMER_SERVICE;
            }
        });
        assertEquals(MyApp.CustomerServiceId, RongIM.lastChatTargetId);
        assertEquals("在线客服", RongIM.lastChatTitle);

        assertEquals("当前版本：1.0.0", fragment.findPreference("version").getSummary().toString());
        click(fragment, "version");
        MainTest.waitToast("恭喜你，已经是最新版 ^ω^");

        // The token is kept before logout so it can be sent again afterwards and shown to be
        // refused.
        final String old = MyApp.getInstance().getToken();
        click(fragment, "logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button, idling lets the logout handler finish its work and start
        // WelcomeActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent welcome = next(settings, WelcomeActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the welcome screen replace the whole back stack,
        // so Back cannot return to a signed-in screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, welcome.getFlags());
        assertEquals("", MyApp.getInstance().getToken());
        // With the token now empty, WelcomeActivity routes to LoginActivity, where MainTest.launch
        // expects MainActivity.
        assertEquals(LoginActivity.class.getName(),
                MainTest.started(Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get()).getComponent().getClassName());
        // The logout request went out with the old token: the server refuses it now.
        MyApp.getInstance().setToken(old);
        // This is a wait, not a single check, because the logout request is sent asynchronously.
        // Until the server has handled it, the init call with the old token still succeeds and
        // code stays 0.
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The one-element array lets the anonymous listener hand the failure code back
                // out. It is read as soon as getSync returns.
                final int[] code = {0};
                Http.getSync(MyApp.getHost() + "/v1/app/init", null, new Http.Listener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                    }

                    @Override
                    public void onFailure(int c, String message) {
                        code[0] = c;
                    }
                });
                return code[0] == 20102;
            }
        });
    }

    @Test
    public void releaseNotesOncePerVersionAndPushToken() throws Exception {
        main();
        // On the first launch, the release notes for this version are the latest dialog and are
        // showing.
        Dialog notes = ShadowDialog.getLatestDialog();
        assertTrue(notes.isShowing());
        assertTrue(((TextView) notes.findViewById(android.R.id.message)).getText().toString().startsWith("[添加]呀比圈"));
        notes.dismiss();
        // After the second launch the latest dialog is still the same object, which shows that no
        // new notes dialog was created.
        main();
        assertSame(notes, ShadowDialog.getLatestDialog());

        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Walks the server object's mStore field, then its users map, to u1's record and
                // reads its pushToken field. It waits because the token is sent to the server in
                // the background.
                return UmengRegistrar.STAND_IN_DEVICE_TOKEN.equals(field(((Map<?, ?>) field(field(Stub.server(), "mStore"), "users")).get("u1"), "pushToken"));
            }
        });
    }

    /** The server keeps the push token to itself: read it from its store. */
    static Object field(Object object, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones, and throws NoSuchFieldException otherwise. setAccessible lets private fields be
        // read.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
