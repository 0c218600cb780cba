package com.evratia.yabiyabi.viewholder;

import android.app.Activity;
import android.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.HlsRendererBuilder;
import com.google.android.exoplayer.util.Util;
import com.evratia.yabiyabi.AudioPlayer;
import com.evratia.yabiyabi.MainActivity;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.util.Lg;

import java.util.Timer;
import java.util.TimerTask;

public abstract class VideoEntryRankViewHolder extends EntryRankViewHolder implements MediaStopper {
    public AspectRatioFrameLayout media;
    public SurfaceView surfaceView;
    public View shutter;
    public ImageView thumb;
    public ImageView play;
    public View control;
    public View buffering;
    /**
     * Kept so initView can remove the previous listener before adding a new one.
     */
    public DemoPlayer.Listener demoPlayerListener;
    public TextView durationText;
    /**
     * Kept so initView can unregister the previous callback before registering a new one.
     */
    public SurfaceHolder.Callback surfaceHolderCallback;
    /**
     * Released and replaced by a new instance on scroll out.
     */
    public DemoPlayer player;
    public boolean isNeedPrepare;//player not prepared yet
    public boolean isStarted;//playback reached the ready state with a surface
    public boolean isNeedRestart;//seek to start on next play
    public boolean isSurfaceCreated;//surface created
    /**
     * Bar container whose weight sum is the video length, so the filled share equals position
     * divided by duration.
     */
    public LinearLayout duration;
    /**
     * Filled part of the bar, weighted by the playback position.
     */
    public View current;
    /**
     * Non-null only while a progress update is scheduled.
     */
    private Timer progressTimer;
    MediaStopperContainer mediaStopperContainer;

    public VideoEntryRankViewHolder(View view, Fragment fragment, MediaStopperContainer mediaStopperContainer) {
        super(view, fragment);

        this.mediaStopperContainer = mediaStopperContainer;
        media = (AspectRatioFrameLayout) view.findViewById(R.id.media);
        surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
        // Tapping the video pauses it, and updateView then brings the play control back.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayer();
            }
        });
        shutter = view.findViewById(R.id.shutter);
        thumb = (ImageView) view.findViewById(R.id.thumb);
        buffering = view.findViewById(R.id.buffering);
        control = view.findViewById(R.id.control);
        play = (ImageView) view.findViewById(R.id.play);

        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preparation happens once per reset; initView sets isNeedPrepare again.
                if (isNeedPrepare) {
                    preparePlayer();
                }
                startPlayer();
            }
        });

        durationText = (TextView) view.findViewById(R.id.durationText);
        duration = (LinearLayout) view.findViewById(R.id.duration);
        current = view.findViewById(R.id.current);

        initPlayer();
    }

    /**
     * Creates a player and points it at the current surface; used at construction and again after
     * a release on scroll out.
     */
    private void initPlayer() {
        player = new DemoPlayer();
        player.setSurface(surfaceView.getHolder().getSurface());
    }

    private HlsRendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(fragment.getActivity(), "ExoPlayerDemo");
        // A null media URL is passed as an empty string.
        return new HlsRendererBuilder(fragment.getActivity(), userAgent, getEntry().media == null ? "" : getEntry().media);
    }

    public void initView() {
        // Runs first, as it sets the bar to the player's position, which the reset below clears.
        updateView();
        // A weight of 0 against a sum of 1 draws an empty bar until playback sets real weights.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) current.getLayoutParams();
        layoutParams.weight = 0;
        current.setLayoutParams(layoutParams);
        duration.setWeightSum(1);

        isNeedPrepare = true;
        isStarted = false;
        isNeedRestart = true;
        thumb.setVisibility(View.VISIBLE);
        shutter.setVisibility(View.VISIBLE);

        // The old callback is removed first, otherwise every rebind would stack one more callback
        // on the same surface.
        surfaceView.getHolder().removeCallback(surfaceHolderCallback);
        surfaceHolderCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                player.setSurface(surfaceHolder.getSurface());

                isSurfaceCreated = true;
                Lg.e("surfaceCreated");
                Lg.e(getAdapterPosition());
                Lg.e("=" + player.getPlaybackState());
                Lg.e(getEntry().media);
                Lg.e(player.getDuration());

                // Thumb and shutter lift only for a player already started, with a known duration,
                // not buffering or ended, set to play, and with a URL. Otherwise they stay over the
                // new surface.
                if (isStarted && player.getDuration() > 0 && player.getPlaybackState() != ExoPlayer.STATE_BUFFERING && player.getPlaybackState() != ExoPlayer.STATE_ENDED && player.getPlayWhenReady() && getEntry().media != null) {
                    thumb.setVisibility(View.GONE);
                    shutter.setVisibility(View.GONE);
                    Lg.e("!!");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                Lg.e("surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Lg.e("surfaceDestroyed");
                Lg.e(getAdapterPosition());
                // The overlay comes back so no stale frame shows until playback is ready again.
                isSurfaceCreated = false;
                thumb.setVisibility(View.VISIBLE);
                shutter.setVisibility(View.VISIBLE);
                player.blockingClearSurface();
            }
        };
        surfaceView.getHolder().addCallback(surfaceHolderCallback);

        // The same applies here: only one listener per holder should react to player events.
        player.removeListener(demoPlayerListener);
        play.setImageResource(R.drawable.play);
        demoPlayerListener = new DemoPlayer.Listener() {

            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                updateView();

                // The ended state flags a restart, so the next start seeks to 0, and shows the
                // refresh icon.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    isNeedRestart = true;
                    play.setImageResource(R.drawable.ic_refresh_white_24dp);
                } else {
                    play.setImageResource(R.drawable.play);
                }

                // The thumb lifts only when the ready state arrives while a surface exists.
                // isStarted lets surfaceCreated lift it later.
                if (playbackState == ExoPlayer.STATE_READY && isSurfaceCreated) {
                    isStarted = true;
                    thumb.setVisibility(View.GONE);
                    shutter.setVisibility(View.GONE);
                }

                Lg.e("onStateChanged " + playbackState + getAdapterPosition());
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // The ratio is displayed width over height, so 1280x720 with a pixel ratio of 1
                // gives about 1.78, and a zero height falls back to 1 to keep the ratio finite.
                media.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
            }
        };
        player.addListener(demoPlayerListener);
    }

    private void preparePlayer() {
        // Background audio is paused before the video prepares, and MainActivity refreshes its
        // audio display.
        AudioPlayer.getInstance().setPlayWhenReady(false);
        if (fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) fragment.getActivity()).updateAudio();
        }

        player.prepare(getRendererBuilder());
        // Cleared, so later control clicks only resume playback.
        isNeedPrepare = false;
    }

    public void startPlayer() {
        mediaStopperContainer.setMediaStopper(this);
        // After a reset or after the end of playback, the video seeks to 0 so that replay begins
        // at the start.
        if (isNeedRestart) {
            player.seekTo(0);
            isNeedRestart = false;
        }
        player.setPlayWhenReady(true);
        updateView();
    }

    public void stopPlayer() {
        player.setPlayWhenReady(false);
        updateView();
    }

    @Override
    public void updateView() {
        // The overlay hides while set to play and not ended; the spinner shows only while
        // buffering.
        if (player.getPlayWhenReady() && player.getPlaybackState() != ExoPlayer.STATE_ENDED) {
            control.setVisibility(View.GONE);
            if (player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                buffering.setVisibility(View.VISIBLE);
            } else {
                buffering.setVisibility(View.GONE);
            }

            // Any running timer is cancelled first, so repeated calls never leave two timers
            // ticking.
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            if (player.getPlaybackState() == ExoPlayer.STATE_READY) {
                final Activity activity = fragment.getActivity();

                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on a background thread, so the layout change is posted to
                        // the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) current.getLayoutParams();
                                // Weights are player positions against the duration sum: at 12000
                                // of 30000 the bar is 40% full.
                                layoutParams.weight = player.getCurrentPosition();
                                current.setLayoutParams(layoutParams);
                            }
                        });
                    }
                };

                progressTimer = new Timer();
                // Progress ticks every 100 ms, and only while ready.
                progressTimer.scheduleAtFixedRate(task, 0, 100);

                duration.setWeightSum(player.getDuration());
            }
        } else {
            // Paused, ended or idle: the control shows and progress updates stop.
            control.setVisibility(View.VISIBLE);
            buffering.setVisibility(View.GONE);
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }

        // When ended, the bar fills to the full duration rather than the last position.
        if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) current.getLayoutParams();
            layoutParams.weight = player.getDuration();
            current.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) current.getLayoutParams();
            layoutParams.weight = player.getCurrentPosition();
            current.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void stop() {
        // Pauses playback, then returns the row to its thumbnail state with the player unprepared.
        stopPlayer();
        initView();
    }

    public void pause() {
        stopPlayer();
    }

    @Override
    public View getMedia() {
        return media;
    }

    public boolean needReset() {
        return true;
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);

        if (needReset()) {
            bindView(thumb, getEntry().thumb);
        } else {
            bindView(thumb, getEntry().thumb);
        }
        // A duration of 15 shows as "15秒".
        bindView(durationText, getEntry().duration + "秒");

        // A recycled holder may still hold the previous entry's playback, so every bind pauses and
        // resets the row.
        stopPlayer();
        initView();
    }

    @Override
    public void onScrollOut() {
        // The player is replaced, and stop then resets the row, so the next play prepares the new
        // player from scratch.
        player.release();
        initPlayer();
        stop();
    }

    @Override
    public void onScrollIn() {
    }

    /**
     * Set and read only through setScrollOut and getScrollOut.
     */
    boolean scrollOut;

    @Override
    public void setScrollOut(boolean flag) {
        scrollOut = flag;
    }

    @Override
    public boolean getScrollOut() {
        return scrollOut;
    }
}
