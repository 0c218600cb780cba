/*
 * Gives a full entry card audio controls backed by the shared AudioPlayer. A tap on the media area
 * starts or pauses playback. Both paths end in updateView, which swaps the play and pause icons
 * and shows the remaining time, and in updateAudio, which notifies MainActivity. While this holder
 * owns the playing entry, a 100 ms Timer posts countdown updates through the Handler. onBind
 * reattaches the player when a recycled holder shows the entry it has loaded.
 */
package com.evratia.yabiyabi.viewholder;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.yabiyabi.AudioPlayer;
import com.evratia.yabiyabi.MainActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.util.MyPrettyTime;
import com.google.android.exoplayer.ExoPlayer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AudioEntryViewHolder extends EntryViewHolder {
    public AudioPlayer player = AudioPlayer.getInstance();
    public ImageView pause;
    public ImageView play;
    public View media;
    private Timer progressTimer;
    Handler handler = new Handler();
    public TextView current;

    public AudioEntryViewHolder(final View itemView, final AbsEndlessRecyclerFragment fragment) {
        super(itemView, fragment);
        this.fragment = fragment;

        pause = (ImageView) itemView.findViewById(R.id.pause);
        play = (ImageView) itemView.findViewById(R.id.play);
        media = itemView.findViewById(R.id.media);
        media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible play icon means this holder isn't playing, so the tap hands the holder
                // to prepare and then starts playback.
                if (play.getVisibility() == View.VISIBLE) {
                    player.prepare(AudioEntryViewHolder.this);
                    startPlayer();
                } else {
                    // 暂停
                    player.setPlayWhenReady(false);
                    updateView();
                    updateAudio();
                }
            }
        });
        current = (TextView) itemView.findViewById(R.id.current);
    }

    public void startPlayer() {
        // Set before updateView, which reads getPlayWhenReady to choose the icons and decide
        // whether to start the timer.
        player.setPlayWhenReady(true);
        updateView();
        updateAudio();
    }

    void updateAudio() {
        if (fragment.getActivity() instanceof MainActivity) {
            ((MainActivity)fragment.getActivity()).updateAudio();
        }
    }

    @Override
    public void updateView() {
        // A null entry or an exception from getEntry ends the update with the views unchanged.
        final EntryData entryData;
        try {
            entryData = getEntry();
            if (entryData == null)
                return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Duration is taken in seconds and the position in milliseconds: duration 30 at 12500 ms
        // gives 30 - 12 = 18, never below 0. If another holder owns this entry's playback, the
        // label is left as is.
        if (TextUtils.equals(entryData._id, player.getEntryData()._id)) {
            if (player.getViewHolder() == AudioEntryViewHolder.this) {
                current.setText(MyPrettyTime.formatAudio(Math.max(0L, entryData.duration - player.getCurrentPosition() / 1000L)));
            }
        } else {
            current.setText(MyPrettyTime.formatAudio(entryData.duration));
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (player.getPlayWhenReady()
                && player.getViewHolder() == AudioEntryViewHolder.this
                && TextUtils.equals(entryData._id, player.getEntryData()._id)){
            pause.setVisibility(View.VISIBLE);
            play.setVisibility(View.GONE);
            // while ready: refresh the remaining time every 100 ms until playback ends
            if (player.getPlaybackState() == ExoPlayer.STATE_READY) {
                // Timers start only in STATE_READY. Each tick re-checks the player because it may
                // have paused or ended since, and the timer keeps running until the next
                // updateView cancels it.
                TimerTask task = new TimerTask() {
                    public void run() {
                        handler.post(new Runnable() {
                            public void run() {
                                if (player.getPlayWhenReady() && player.getPlaybackState() != ExoPlayer.STATE_ENDED) {
                                    current.setText(MyPrettyTime.formatAudio(Math.max(0L, entryData.duration - player.getCurrentPosition() / 1000L)));
                                }
                            }
                        });
                    }
                };
                progressTimer = new Timer();
                progressTimer.scheduleAtFixedRate(task, 0, 100);
            }
        } else {
            pause.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBind(final int position) {
        super.onBind(position);
        // Only the entry loaded in the player is prepared again with this holder. It resumes if
        // play is still requested and otherwise shows the paused state.
        if (TextUtils.equals(getEntry()._id, player.getEntryData()._id)) {
            player.prepare(AudioEntryViewHolder.this);
            if (player.getPlayWhenReady()) {
                startPlayer();
            } else {
                updateView();
            }
        } else {
            updateView();
        }
    }
}
