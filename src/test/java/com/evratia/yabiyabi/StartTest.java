/*
 * Robolectric tests of the start flow: WelcomeActivity picks LoginActivity or MainActivity from
 * the stored token, and LoginActivity sends a known account back through WelcomeActivity and a new
 * one to SignupActivity. SignupActivity checks the nickname, takes a cropped avatar and signs up.
 * Each test gets a fresh server from Stub in setUp. Robolectric does not run the activities the
 * app starts. So a test waits with started() or Stub.waitUntil, which idle the main looper, and
 * then builds the next screen from the captured intent.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.controller.UMServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, sign-in and sign-up, from WelcomeActivity against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        // Also writes the new server's host into the app's preferences, so this test's requests
        // reach it.
        Stub.start();
    }

    @After
    public void tearDown() {
        Stub.stop();
        // Passes nulls to undo the account set with setStandInAccount in
        // newAccountSignsUpWithAvatar, so it does not carry into the next test.
        UMServiceFactory.setStandInAccount(null, null, null, 1);
    }

    /** Waits until the activity starts another one and returns its intent. */
    static Intent started(final Activity activity) throws Exception {
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued while polling;
                // getNextStartedActivity below then removes it, so a later call on the same
                // activity waits for the next start.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    static Activity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void withoutTokenOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), started(launch()).getComponent().getClassName());
    }

    @Test
    public void validTokenStoresSessionAndOpensMain() throws Exception {
        // The server's token for seed user u2 lets the init request succeed. The media host is
        // expected to be the server host plus /media/, with the avatar a full URL under it.
        MyApp.getInstance().setToken(Stub.server().tokenOf("u2"));
        assertEquals(MainActivity.class.getName(), started(launch()).getComponent().getClassName());
        assertEquals("u2", MyApp.getInstance().getUserData()._id);
        assertEquals(Stub.server().getHost() + "/media/", MyApp.getInstance().getMediaHost());
        assertTrue(MyApp.getInstance().getUserData().avatar.startsWith(Stub.server().getHost() + "/media/"));
        assertEquals(3, MyApp.getInstance().getGameStartThreshold());
        assertTrue(MyApp.getInstance().getRongCloudToken().length() > 0);
    }

    @Test
    public void rejectedTokenGoesToLoginWithMessage() throws Exception {
        MyApp.getInstance().setToken("no-such-token");
        assertEquals(LoginActivity.class.getName(), started(launch()).getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailureOffersRetry() throws Exception {
        // Kept so the server can come back on the same port, where the host saved in setUp still
        // points, which lets the retry reach it.
        int port = Stub.server().getPort();
        Stub.stop();
        MyApp.getInstance().setToken("token-u1");
        Activity welcome = launch();
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Held locally, not by Stub, whose field the stop above already cleared, so only this
        // finally block stops it.
        StubServer server = StubServer.start(port);
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(MainActivity.class.getName(), started(welcome).getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void knownAccountSignsInAndReachesMain() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the account as tearDown left it, the QQ login is expected to sign in as u1 and open
        // WelcomeActivity again rather than MainActivity.
        login.findViewById(R.id.login_qq).performClick();
        Intent welcome = started(login);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertEquals(MainActivity.class.getName(), started(next).getComponent().getClassName());
        assertEquals("u1", MyApp.getInstance().getUserData()._id);
    }

    @Test
    public void newAccountSignsUpWithAvatar() throws Exception {
        // An account the server doesn't know, so login is expected to open SignupActivity with
        // this nickname, gender 2 and a sign-up token.
        UMServiceFactory.setStandInAccount("9999", "新来的", null, 2);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_weixin).performClick();
        Intent signupIntent = started(login);
        assertEquals("新来的", signupIntent.getStringExtra("nickname"));
        assertEquals(2, signupIntent.getIntExtra("gender", 0));
        assertNotNull(signupIntent.getStringExtra("token"));
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();

        // the nickname rules
        signup.nickname.setText("新");
        // "新" has 1 character, under the minimum of 2; the next name has 13, one over the maximum
        // of 12; "新来的小呀" has 5 and is the one kept.
        shadowOf(signup).clickMenuItem(R.id.done);
        assertEquals("至少2个字符", ShadowToast.getTextOfLatestToast());
        signup.nickname.setText("一二三四五六七八九十一二三");
        shadowOf(signup).clickMenuItem(R.id.done);
        assertEquals("最多12个字符", ShadowToast.getTextOfLatestToast());
        signup.nickname.setText("新来的小呀");

        // pick, crop, decode
        ComponentName picker = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        // Registers a fake gallery that answers ACTION_CHOOSER, so the chooser intent sent by the
        // avatar click has an activity to resolve to.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(signup.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(signup.getPackageManager()).addIntentFilterForActivity(picker, filter);
        signup.findViewById(R.id.avatar).performClick();
        Intent chooser = shadowOf(signup).getNextStartedActivity();
        File picked = png(new File(signup.getCacheDir(), "picked.png"));
        shadowOf(signup).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // No cropper runs, so the test writes a PNG to the output URI the crop intent names and
        // returns that same URI.
        Intent crop = shadowOf(signup).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(cropped.getPath()));
        shadowOf(signup).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        // upload and sign up, then the app restarts into the main screen
        shadowOf(signup).clickMenuItem(R.id.done);
        Intent welcome = started(signup);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertEquals(MainActivity.class.getName(), started(next).getComponent().getClassName());
        // The nickname must be the one edited on this screen, not the one from login.
        assertEquals("新来的小呀", MyApp.getInstance().getUserData().nickname);
        assertEquals(2, MyApp.getInstance().getUserData().gender);
        assertNotNull(MyApp.getInstance().getUserData().avatarKey);
    }

    @Test
    public void signupErrorShowsServerMessage() throws Exception {
        // The token "stale" is unknown to the server, so sign-up is expected to fail with the
        // server's message.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class,
                new Intent().putExtra("nickname", "来者").putExtra("token", "stale")).setup().get();
        shadowOf(signup).clickMenuItem(R.id.done);
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "注册信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static File png(File file) throws Exception {
        FileOutputStream os = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 is ignored.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        return file;
    }
}
