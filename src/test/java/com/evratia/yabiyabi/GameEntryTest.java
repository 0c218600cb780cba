/*
 * Drives each create button of a running game through its composer screen and back, and checks
 * that a new entry heads the game's list with the expected media type. Every test opens a game
 * with GameTest.openGame, peeks at the composer's intent before GameTest.next consumes it, and
 * passes that intent to submit. submit clicks submit, waits for the composer to finish, returns
 * RESULT_OK to the game and waits for a different first entry. The server is started and u1 signed
 * in before each test, and the server is stopped after it.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.evratia.yabiyabi.model.EntryData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static com.evratia.yabiyabi.GameTest.entries;
import static com.evratia.yabiyabi.GameTest.next;
import static com.evratia.yabiyabi.GameTest.openGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Submitting text, image (picker and camera), voice and video entries to running games.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEntryTest {

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn("u1");
    }

    @After
    public void tearDown() {
        Stub.stop();
    }

    /** Submits the create screen, hands its result to the game and waits for the new entry. */
    private EntryData submit(final GameActivity game, Intent request, final CreateTextEntryActivity create) throws Exception {
        // Remembers the head entry's id, or null for an empty list, so the later wait can tell a
        // fresh entry from the old head. In the second image submit the head is the first image,
        // so only a newer entry ends the wait.
        final String first = entries(game).isEmpty() ? null : GameTest.<EntryData>entries(game).get(0)._id;
        shadowOf(create).clickMenuItem(R.id.submit);
        // The composer finishes once submission is done, so waiting for isFinishing makes sure the
        // result code read next has been set.
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // Robolectric does not pass the composer's result to the game by itself. receiveResult
        // looks up the request code of the given intent, which is why callers keep the intent they
        // peeked when the composer was started.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, null);
        Stub.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<EntryData> entries = entries(game);
                // When first is null, equals(null) is false, so any entry ends the wait.
                return !entries.isEmpty() && !entries.get(0)._id.equals(first);
            }
        });
        EntryData entry = GameTest.<EntryData>entries(game).get(0);
        // All tests here sign in as u1, so every new entry carries the same author nickname.
        assertEquals("小明", entry.user.nickname);
        return entry;
    }

    /**
     * Writes a 40 by 30 PNG, creating missing parent folders such as the camera's output folder;
     * the 40 comes back as the image entry's width.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Registers an outside activity that answers the action, so implicit intents for it resolve
     * under ShadowPackageManager. The DEFAULT category is needed because startActivity only
     * matches filters that carry it. Naming the component by the action's hash gives one component
     * per action, and addActivityIfNotPresent keeps it from being added twice.
     */
    private static void resolvable(String action) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName("com.example.other", "com.example.other." + action.hashCode());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void textEntryAndEmptyTextRefused() throws Exception {
        GameActivity game = openGame("g3");
        // Game g3 takes text entries but not images.
        assertEquals(View.VISIBLE, game.findViewById(R.id.create_text).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.create_image_from_file).getVisibility());
        game.findViewById(R.id.create_text).performClick();
        // peek leaves the intent queued for next, which consumes it to build the composer.
        Intent request = shadowOf(game).peekNextStartedActivity();
        CreateTextEntryActivity create = next(game, CreateTextEntryActivity.class);
        shadowOf(create).clickMenuItem(R.id.submit);
        assertEquals("写点什么吧", ShadowToast.getTextOfLatestToast());
        assertTrue(!create.isFinishing());

        ((EditText) create.findViewById(R.id.text)).setText("从前有座山");
        EntryData entry = submit(game, request, create);
        // Text entries come back with mediaType 0; the tests below expect 1 for images, 2 for
        // voice and 3 for video.
        assertEquals(0, entry.mediaType);
        assertEquals("从前有座山", entry.text);
    }

    @Test
    public void imageFromPickerAndCamera() throws Exception {
        resolvable(Intent.ACTION_CHOOSER);
        GameActivity game = openGame("g4");

        game.findViewById(R.id.create_image_from_file).performClick();
        // Taking the picker intent off the queue leaves the composer that the result starts as the
        // next one to peek.
        Intent picker = shadowOf(game).getNextStartedActivity();
        File picked = png(new File(game.getCacheDir(), "picked.png"));
        // Answers as a picker would, with the file's URI as data; the game then opens the image
        // composer.
        shadowOf(game).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent request = shadowOf(game).peekNextStartedActivity();
        EntryData entry = submit(game, request, next(game, CreateImageEntryActivity.class));
        assertEquals(1, entry.mediaType);
        assertEquals(40, entry.width);
        assertTrue(entry.media.startsWith(MyApp.getInstance().getMediaHost()));

        resolvable(MediaStore.ACTION_IMAGE_CAPTURE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        game.findViewById(R.id.create_image_from_capture).performClick();
        Intent camera = shadowOf(game).getNextStartedActivity();
        // The capture intent arrives wrapped in a chooser under EXTRA_INTENT, and its EXTRA_OUTPUT
        // names the file the camera should fill. The test therefore writes the PNG there and
        // returns no data, as a camera given EXTRA_OUTPUT does.
        Uri output = ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(output.getPath()));
        shadowOf(game).receiveResult(camera, Activity.RESULT_OK, null);
        request = shadowOf(game).peekNextStartedActivity();
        assertEquals(1, submit(game, request, next(game, CreateImageEntryActivity.class)).mediaType);
    }

    @Test
    public void voiceEntry() throws Exception {
        GameActivity game = openGame("g4");
        game.findViewById(R.id.create_audio_from_capture).performClick();
        Intent request = shadowOf(game).peekNextStartedActivity();
        PopupAudioCaptureActivity create = next(game, PopupAudioCaptureActivity.class);
        shadowOf(create).clickMenuItem(R.id.submit);
        assertEquals("请先录音", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.record).performClick();
        // Moving the main looper's clock on 3 seconds between start and stop gives a 3-second
        // recording, which is also the entry's expected duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        create.findViewById(R.id.record).performClick();
        assertEquals("3秒", GameTest.text(create, R.id.time));
        // The platform recorder writes nothing here: the test gives the file its bytes.
        FileOutputStream out = new FileOutputStream(create.mFile);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        EntryData entry = submit(game, request, create);
        assertEquals(2, entry.mediaType);
        assertEquals(3, entry.duration);
    }

    @Test
    public void videoEntry() throws Exception {
        GameActivity game = openGame("g4");
        game.findViewById(R.id.create_video_from_capture).performClick();
        // The recorder stand-in answers the activity; GameActivity hands it to the fragment.
        Intent record = shadowOf(game).getNextStartedActivity();
        // setup runs the recorder's whole start-up, after which its result code and result intent
        // are read from its shadow.
        Activity recorder = Robolectric.buildActivity(com.duanqu.qupai.sdk.android.QupaiRecordActivity.class, record).setup().get();
        shadowOf(game).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        Intent request = shadowOf(game).peekNextStartedActivity();
        EntryData entry = submit(game, request, next(game, CreateVideoEntryActivity.class));
        assertEquals(3, entry.mediaType);
        assertEquals(3, entry.duration);
    }
}
