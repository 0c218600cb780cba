/*
 * Robolectric tests of in-place media playback on entry screens and game grid cards. Each test
 * starts the Stub server and signs in u1, and the stub is stopped afterwards. Screens open through
 * EntryTest's helpers, and conditions are awaited by polling with until. Voice goes through the
 * one AudioPlayer instance, video through the VideoEntryViewHolder that the entry fragment
 * registers as its media stopper. Time is advanced by idling the main looper for fixed durations,
 * which moves the play counters on.
 */
package com.evratia.yabiyabi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.evratia.yabiyabi.model.GameData;
import com.evratia.yabiyabi.viewholder.VideoEntryViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.evratia.yabiyabi.EntryTest.fragment;
import static com.evratia.yabiyabi.EntryTest.header;
import static com.evratia.yabiyabi.EntryTest.info;
import static com.evratia.yabiyabi.EntryTest.open;
import static com.evratia.yabiyabi.EntryTest.text;
import static com.evratia.yabiyabi.EntryTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing in place: the app-wide voice player and the video of an entry card.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryMediaTest {

    @Before
    public void setUp() throws Exception {
        // Sign-in happens before each test; a test may switch to another user with a further
        // signIn.
        Stub.start();
        Stub.signIn("u1");
    }

    @After
    public void tearDown() {
        Stub.stop();
    }

    /**
     * Polls until the shared player holds the given entry, wants to play and reports playback
     * state 4.
     */
    static void waitPlaying(final String id) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AudioPlayer player = AudioPlayer.getInstance();
                return id.equals(player.getEntryData()._id) && player.getPlayWhenReady() && player.getPlaybackState() == 4;
            }
        });
    }

    /**
     * The lookup goes through the entry header, so the ids refer to that screen's header views.
     */
    static int visibility(Activity activity, int id) {
        return header(activity).findViewById(id).getVisibility();
    }

    static VideoEntryViewHolder video(Activity activity) {
        // Returns null while no video holder is registered, which the scroll-away check relies on.
        return (VideoEntryViewHolder) fragment(activity).mediaStopperContainer.getMediaStopper();
    }

    @Test
    public void voicePlaysAndPausesWithOnePlayerForTheApp() throws Exception {
        // e4: u1's voice entry of 12 s.
        final Activity first = open(info("e4")).get();
        // Before playing, the counter shows the full 12 seconds.
        assertEquals("12\"", text(header(first), R.id.current));
        header(first).findViewById(R.id.media).performClick();
        waitPlaying("e4");
        assertEquals(View.VISIBLE, visibility(first, R.id.pause));
        assertEquals(View.GONE, visibility(first, R.id.play));
        // Three seconds of main looper time should bring the remaining count down to 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "9\"".equals(text(header(first), R.id.current));
            }
        });
        header(first).findViewById(R.id.media).performClick();
        // A second click on the same media view pauses rather than restarts.
        assertFalse(AudioPlayer.getInstance().getPlayWhenReady());
        assertEquals(View.VISIBLE, visibility(first, R.id.play));

        // Played on to the end it stops there, and plays again from the start.
        header(first).findViewById(R.id.media).performClick();
        waitPlaying("e4");
        // Ten more seconds run past the 12 s length, so playback reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibility(first, R.id.play) == View.VISIBLE && "0\"".equals(text(header(first), R.id.current));
            }
        });
        header(first).findViewById(R.id.media).performClick();
        waitPlaying("e4");
        // After the end, a restart counts from the full length again.
        assertEquals("12\"", text(header(first), R.id.current));

        // Another voice entry takes the one player over.
        Activity second = open(info("e14")).get();
        header(second).findViewById(R.id.media).performClick();
        waitPlaying("e14");
        // Once the other entry owns the player, the first screen's control falls back to play.
        assertEquals(View.VISIBLE, visibility(first, R.id.play));
        assertEquals(View.VISIBLE, visibility(second, R.id.pause));

        // Starting a video pauses the voice.
        Activity video = open(info("e5")).get();
        header(video).findViewById(R.id.control).performClick();
        // The pause is immediate, while the second screen's button updates only after idling.
        assertFalse(AudioPlayer.getInstance().getPlayWhenReady());
        GameTest.idle();
        assertEquals(View.VISIBLE, visibility(second, R.id.play));
    }

    @Test
    public void voiceCardInTheGameGridShowsThePlayerOnReturn() throws Exception {
        // A GameData with only its id set and init called is what GameActivity receives for grid
        // g4.
        GameData g4 = new GameData();
        g4._id = "g4";
        g4.init();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
                new Intent().putExtra("gameData", g4)).setup();
        View card = EntryTest.card(game.get(), "e4");
        card.findViewById(R.id.media).performClick();
        waitPlaying("e4");
        // The card in the grid's last visible slot.
        RecyclerView grid = (RecyclerView) game.get().findViewById(R.id.main_list);
        int position = grid.getChildAdapterPosition(card);
        StaggeredGridLayoutManager layout = (StaggeredGridLayoutManager) grid.getLayoutManager();
        // An offset of the grid height minus 20 puts the card's top near the bottom edge, so it
        // should be the last visible item.
        layout.scrollToPositionWithOffset(position, grid.getHeight() - 20);
        GameTest.idle();
        int[] last = layout.findLastVisibleItemPositions(null);
        // The grid has two spans, so the card must be the highest visible position in either
        // column.
        assertEquals(position, Math.max(last[0], last[1]));
        // The entry opened from the card takes the player over while it plays on.
        game.pause();
        // The game screen is paused first, as when leaving the grid for the entry.
        open(info("e4"));
        // While the entry screen owns the player, the card shows play.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.play).getVisibility());
        game.resume();
        GameTest.idle();
        // Back on the grid, playback is still on and the card shows pause again.
        assertTrue(AudioPlayer.getInstance().getPlayWhenReady());
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pause).getVisibility());
    }

    static VideoEntryViewHolder playVideo(final Activity activity) throws Exception {
        header(activity).findViewById(R.id.control).performClick();
        final VideoEntryViewHolder holder = video(activity);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return holder.player.getPlaybackState() == 4;
            }
        });
        assertTrue(holder.player.getPlayWhenReady());
        assertEquals(View.GONE, visibility(activity, R.id.control));
        return holder;
    }

    @Test
    public void videoPlaysInItsCardAndStopsOutOfSight() throws Exception {
        // Enough comments below the video for it to scroll out of sight.
        for (int i = 0; i < 12; i++) {
            // Each call posts one comment by u2 on e5, making the list long enough to scroll.
            MainTest.as("u2", "/v1/entry/comment/create", "targetId", "e5", "content", "评论" + i);
        }
        Stub.signIn("u2");
        ActivityController<EntryActivity> controller = open(info("e5"));
        Activity activity = controller.get();
        VideoEntryViewHolder holder = playVideo(activity);
        // The duration is in milliseconds, so 15000 is a 15 s video.
        assertEquals(15000, holder.player.getDuration());
        // Played a while and paused, then its author followed: the rebound card's bar is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping the surface pauses the video before the follow click.
        header(activity).findViewById(R.id.surface_view).performClick();
        GameTest.idle();
        header(activity).findViewById(R.id.follow).performClick();
        GameTest.idle();
        // Following rebinds the card, whose progress bar then has weight 0.
        assertEquals(0, ((LinearLayout.LayoutParams) holder.current.getLayoutParams()).weight, 0);
        holder = playVideo(activity);

        // Scrolled away, it stops.
        fragment(activity).mListView.smoothScrollBy(0, 5000);
        // One second of idling lets the 5000-pixel scroll push the header out of sight.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Out of sight, the holder is no longer registered and its player is paused.
        assertNull(video(activity));
        assertFalse(holder.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, visibility(activity, R.id.control));

        // So it does when the screen pauses.
        holder = playVideo(activity);
        // Pausing the activity alone stops playback, even with the card still on screen.
        controller.pause();
        assertFalse(holder.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, visibility(activity, R.id.control));
    }

    @Test
    public void smallVideoCardOpensTheEntryAndPlaysIt() throws Exception {
        GameActivity game = GameTest.openGame("g4");
        EntryTest.card(game, "e5").findViewById(R.id.thumb).performClick();
        // The thumb click starts the entry screen instead of playing in the small card, and asks
        // it to autoplay.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("needAutoPlay", false));
        final Activity activity = open(intent, "e5").get();
        // There is no click here: the needAutoPlay extra alone has to start the video.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video(activity) != null && video(activity).player.getPlayWhenReady()
                        && video(activity).player.getPlaybackState() == 4;
            }
        });
    }
}
