/*
 * Plays one entry's HLS video inline in a list item, rendering a DemoPlayer onto a SurfaceView
 * that stays covered by a thumbnail and shutter until playback is ready. Binding calls stopPlayer
 * and then initView, which resets the flags and progress bar and replaces the surface callback and
 * player listener. Tapping the control runs start, which prepares the player once per reset and
 * then plays; tapping the video pauses it. updateView keeps the control, buffering indicator and
 * progress bar in step with the player, ticking every 100 ms while ready. Scrolling out releases
 * the player, makes a new one and resets the view.
 */
package com.evratia.yabiyabi.viewholder;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.fragment.AbsEndlessRecyclerFragment;
import com.evratia.yabiyabi.util.Lg;

import java.util.Timer;
import java.util.TimerTask;

public abstract class VideoEntryViewHolder extends EntryViewHolder implements MediaStopper {
    public DemoPlayer player;
    /**
     * When true, the next startPlayer seeks to 0 before playing; initView sets it, and so does
     * reaching STATE_ENDED, so a replay starts from the beginning.
     */
    public boolean isNeedRestart;
    /**
     * Set only when the player reaches READY while a surface exists; surfaceCreated reads it to
     * decide whether a recreated surface may be uncovered at once.
     */
    public boolean isStarted;
    public boolean isSurfaceCreated;
    public SurfaceHolder.Callback surfaceHolderCallback;
    public SurfaceView surfaceView;
    public View shutter;
    /**
     * initView sets this and preparePlayer clears it, so prepare runs once per reset no matter how
     * often start is called.
     */
    public boolean isNeedPrepare;
    public DemoPlayer.Listener demoPlayerListener;
    public ImageView play;
    public AspectRatioFrameLayout media;
    public View buffering;
    public View control;
    public TextView durationText;
    public LinearLayout duration;
    public View current;
    public ImageView thumb;
    /**
     * At most one timer is kept, because updateView cancels the previous one before scheduling
     * another.
     */
    private Timer progressTimer;
    boolean scrollOut;
    MediaStopperContainer mediaStopperContainer;

    public VideoEntryViewHolder(View itemView, AbsEndlessRecyclerFragment fragment, MediaStopperContainer mediaStopperContainer) {
        super(itemView, fragment);
        this.mediaStopperContainer = mediaStopperContainer;
        media = (AspectRatioFrameLayout) itemView.findViewById(R.id.media);
        ViewGroup.LayoutParams lp = media.getLayoutParams();
        // The media box height is fixed to the screen width, whatever the video's size.
        lp.height = MyApp.getInstance().getScreenWidth();
        media.setLayoutParams(lp);

        surfaceView = (SurfaceView) itemView.findViewById(R.id.surface_view);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the playing video pauses it; updateView then shows the control again.
                stopPlayer();
            }
        });

        shutter = itemView.findViewById(R.id.shutter);
        thumb = (ImageView) itemView.findViewById(R.id.thumb);

        buffering = itemView.findViewById(R.id.buffering);

        control = itemView.findViewById(R.id.control);
        play = (ImageView) itemView.findViewById(R.id.play);
        control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        durationText = (TextView) itemView.findViewById(R.id.durationText);
        duration = (LinearLayout) itemView.findViewById(R.id.duration);
        current = itemView.findViewById(R.id.current);
        // The player must exist before onBind runs initView, which attaches listeners to it.
        initPlayer();
    }

    public void initPlayer() {
        player = new DemoPlayer();
        player.setSurface(surfaceView.getHolder().getSurface());
    }

    public void start() {
        if (isNeedPrepare) {
            preparePlayer();
        }
        startPlayer();
    }

    private HlsRendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(fragment.getActivity(), "ExoPlayerDemo");
        // A null media URL is passed on as an empty string.
        return new HlsRendererBuilder(fragment.getActivity(), userAgent, getEntry().media == null ? "" : getEntry().media);
    }

    public void initView() {
        // Runs first, as it sets the bar to the player's position, which the reset below clears.
        updateView();
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) current.getLayoutParams();
        p.weight = 0;
        current.setLayoutParams(p);
        duration.setWeightSum(1);
        isNeedPrepare = true;
        isStarted = false;
        isNeedRestart = true;
        thumb.setVisibility(View.VISIBLE);
        shutter.setVisibility(View.VISIBLE);
        // The old callback is removed first; otherwise each rebind would stack another callback
        // that reacts to the same surface events.
        surfaceView.getHolder().removeCallback(surfaceHolderCallback);
        surfaceHolderCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setSurface(holder.getSurface());
                isSurfaceCreated = true;
                Lg.e("surfaceCreated");
                Lg.e(getAdapterPosition());
                Lg.e("=" + player.getPlaybackState());
                Lg.e(getEntry().media);
                Lg.e(player.getDuration());
                // The video is uncovered only if playback was really under way: started, with a
                // known duration, not buffering or ended, set to play, and with a media URL.
                if (isStarted && player.getDuration() > 0 && player.getPlaybackState() != ExoPlayer.STATE_BUFFERING && player.getPlaybackState() != ExoPlayer.STATE_ENDED && player.getPlayWhenReady() && getEntry().media != null) {
                    thumb.setVisibility(View.GONE);
                    shutter.setVisibility(View.GONE);
                    Lg.e("!!");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Lg.e("surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Lg.e("surfaceDestroyed");
                Lg.e(getAdapterPosition());
                isSurfaceCreated = false;
                thumb.setVisibility(View.VISIBLE);
                shutter.setVisibility(View.VISIBLE);
                // Detaches the player from the surface that is being destroyed; the covers are
                // shown again until a new surface arrives.
                player.blockingClearSurface();
            }
        };
        surfaceView.getHolder().addCallback(surfaceHolderCallback);

        // The listener is swapped the same way, so state changes are not handled twice after a
        // rebind.
        player.removeListener(demoPlayerListener);
        play.setImageResource(R.drawable.play);
        demoPlayerListener = new DemoPlayer.Listener() {

            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                updateView();
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    isNeedRestart = true;
                    play.setImageResource(R.drawable.ic_refresh_white_24dp);
                } else {
                    play.setImageResource(R.drawable.play);
                }
                if (playbackState == ExoPlayer.STATE_READY) {
                    // Without a surface nothing can be shown yet, so the covers stay and isStarted
                    // stays false until a READY state arrives while the surface exists.
                    if (isSurfaceCreated) {
                        isStarted = true;
                        thumb.setVisibility(View.GONE);
                        shutter.setVisibility(View.GONE);
                    }
                }
                Lg.e("onStateChanged " + playbackState + getAdapterPosition());
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // For example, 1920x1080 with a pixel ratio of 1 gives 1.78; a height of 0 falls
                // back to 1 to avoid dividing by zero.
                media.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
            }
        };
        player.addListener(demoPlayerListener);
    }

    private void preparePlayer() {
        // Preparing a video pauses the shared audio player so the two do not play at once;
        // MainActivity then refreshes its audio UI.
        AudioPlayer.getInstance().setPlayWhenReady(false);
        if (fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) fragment.getActivity()).updateAudio();
        }
        player.prepare(getRendererBuilder());
        isNeedPrepare = false;
    }

    public void startPlayer() {
        // Records this holder as the container's media stopper before playback begins.
        mediaStopperContainer.setMediaStopper(this);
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
        // Playing and not finished: hide the play control and show the buffering indicator only
        // while buffering.
        if (player.getPlayWhenReady() && player.getPlaybackState() != ExoPlayer.STATE_ENDED) {
            control.setVisibility(View.GONE);
            if (player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                buffering.setVisibility(View.VISIBLE);
            } else {
                buffering.setVisibility(View.GONE);
            }
            // Every state change calls updateView, so the old timer is cancelled here to keep one
            // ticking at a time.
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (player.getPlaybackState() == ExoPlayer.STATE_READY) {
                final Activity activity = fragment.getActivity();
                // The progress bar is the weight of "current" inside "duration", whose weight sum is the video length
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the layout change is posted
                        // to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) current.getLayoutParams();
                                p.weight = player.getCurrentPosition();
                                current.setLayoutParams(p);
                            }
                        });
                    }
                };
                progressTimer = new Timer();
                progressTimer.scheduleAtFixedRate(task, 0, 100);
                // For example, with a duration of 30000 and a position of 7500, current fills a
                // quarter of the bar.
                duration.setWeightSum(player.getDuration());
            }
        } else {
            control.setVisibility(View.VISIBLE);
            buffering.setVisibility(View.GONE);
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }
        // Once ended, the bar is set to the full duration rather than the last reported position.
        if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) current.getLayoutParams();
            p.weight = player.getDuration();
            current.setLayoutParams(p);
        } else {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) current.getLayoutParams();
            p.weight = player.getCurrentPosition();
            current.setLayoutParams(p);
        }
    }

    @Override
    public void stop() {
        stopPlayer();
        // initView sets isNeedPrepare again, so the next start prepares the player anew.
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
        bindView(durationText, getEntry().duration + "秒");
        // A reused holder may still be playing the previous entry, so it is paused and reset
        // before showing this one.
        stopPlayer();
        initView();
    }


    @Override
    public void onScrollOut() {
        // A released player cannot be used again, so a new one is made; stop's initView then
        // attaches a fresh listener to it.
        player.release();
        initPlayer();
        stop();
    }

    @Override
    public void onScrollIn() {

    }

    @Override
    public void setScrollOut(boolean out) {
        // Only stores the flag; the code shown here does not act on it.
        this.scrollOut = out;
    }

    @Override
    public boolean getScrollOut() {
        return this.scrollOut;
    }

}
