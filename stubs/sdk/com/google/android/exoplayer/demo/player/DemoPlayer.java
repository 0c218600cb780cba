// Stand-in for the ExoPlayer demo's DemoPlayer (as this app uses it: no-arg constructor, prepare takes
// the builder). It decodes nothing: prepare -> STATE_PREPARING, then the builder fetches the media
// headers off the main thread and the player turns STATE_READY with the duration found (or reports
// onError and STATE_IDLE). While ready and playWhenReady the position follows
// SystemClock.uptimeMillis(); at a known duration the state turns STATE_ENDED. Listeners are told of
// every change on the main thread.
package com.google.android.exoplayer.demo.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class DemoPlayer {

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        /**
         * This stub never calls onVideoSizeChanged, while the real DemoPlayer forwards it once its
         * video renderer learns the video size.
         */
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface RendererBuilder {
        // Blocking, called off the main thread: the duration in ms or ExoPlayer.UNKNOWN_TIME.
        long loadDuration() throws IOException;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private int mState = ExoPlayer.STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mDuration = ExoPlayer.UNKNOWN_TIME;
    private long mPosition;
    private long mAnchor;
    // Bumped by prepare and release, so a late answer of an older prepare is dropped.
    private int mGeneration;
    private boolean mReleased;
    private Surface mSurface;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            getPlaybackState();
        }
    };

    public synchronized void prepare(final RendererBuilder builder) {
        final int generation = ++mGeneration;
        mReleased = false;
        mDuration = ExoPlayer.UNKNOWN_TIME;
        mPosition = 0;
        setState(ExoPlayer.STATE_PREPARING);
        new Thread() {
            @Override
            public void run() {
                long duration = 0;
                Exception error = null;
                try {
                    duration = builder.loadDuration();
                } catch (Exception e) {
                    error = e;
                }
                final long loaded = duration;
                final Exception failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(generation, loaded, failure);
                    }
                });
            }
        }.start();
    }

    private synchronized void onLoaded(int generation, long duration, Exception error) {
        if (generation != mGeneration) {
            return;
        }
        if (error != null) {
            setState(ExoPlayer.STATE_IDLE);
            for (Listener listener : mListeners) {
                listener.onError(error);
            }
        } else {
            mDuration = duration;
            setState(ExoPlayer.STATE_READY);
        }
    }

    /**
     * Only stores the surface and draws nothing on it, unlike the real DemoPlayer, which pushes it
     * to the video renderer.
     */
    public synchronized void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * Returns at once, unlike the real DemoPlayer, which blocks until the video renderer has let
     * go of the surface.
     */
    public synchronized void blockingClearSurface() {
        mSurface = null;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            rebase();
            mPlayWhenReady = playWhenReady;
            reschedule();
            report();
        }
    }

    public synchronized boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public synchronized int getPlaybackState() {
        checkEnded();
        return mState;
    }

    public synchronized long getDuration() {
        return mDuration;
    }

    public synchronized long getCurrentPosition() {
        checkEnded();
        return position();
    }

    public synchronized void seekTo(long positionMs) {
        mPosition = positionMs;
        mAnchor = SystemClock.uptimeMillis();
        if (mState == ExoPlayer.STATE_ENDED) {
            setState(ExoPlayer.STATE_READY);
        } else {
            reschedule();
        }
    }

    public synchronized void release() {
        mGeneration++;
        mReleased = true;
        mHandler.removeCallbacks(mTick);
        mState = ExoPlayer.STATE_IDLE;
        mSurface = null;
    }

    private boolean playing() {
        return mPlayWhenReady && mState == ExoPlayer.STATE_READY;
    }

    private long position() {
        long position = mPosition + (playing() ? SystemClock.uptimeMillis() - mAnchor : 0);
        return mDuration >= 0 && position > mDuration ? mDuration : position;
    }

    // Fixes the position reached so far before playing or the state changes.
    private void rebase() {
        mPosition = position();
        mAnchor = SystemClock.uptimeMillis();
    }

    private void checkEnded() {
        if (playing() && mDuration >= 0 && position() >= mDuration) {
            setState(ExoPlayer.STATE_ENDED);
        }
    }

    private void setState(int state) {
        rebase();
        mState = state;
        reschedule();
        report();
    }

    // While playing towards a known duration, a tick is due when the end is reached.
    private void reschedule() {
        mHandler.removeCallbacks(mTick);
        if (playing() && mDuration >= 0) {
            mHandler.postDelayed(mTick, Math.max(0, mDuration - position()));
        }
    }

    private void report() {
        final boolean playWhenReady = mPlayWhenReady;
        final int state = mState;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) {
                    return;
                }
                for (Listener listener : mListeners) {
                    listener.onStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
