/*
 * Plays one entry's audio at a time for the whole app and keeps the owning item view and the main
 * screen in step with it. prepare builds a fresh DemoPlayer only when the entry changes; otherwise
 * it just moves ownership to the new holder. Every state change the player reports, and every play
 * or pause set here, goes through notifyChanged to the owner and to MainActivity. Calls made
 * before the first prepare find no player and return defaults.
 */
package com.evratia.yabiyabi;

import android.text.TextUtils;

import com.evratia.yabiyabi.model.EntryData;
import com.evratia.yabiyabi.viewholder.BaseEntryViewHolder;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.HlsRendererBuilder;
import com.google.android.exoplayer.util.Util;

/**
 * The app-wide player of one entry's audio at a time. The holder it was last prepared with owns
 * it and is told (updateView) of every change, and so is MainActivity (updateAudio).
 */
public class AudioPlayer implements DemoPlayer.Listener {
    /**
     * Created on the first getInstance call and then kept, so every caller shares one player and
     * one owner.
     */
    private static AudioPlayer instance;
    private DemoPlayer player;
    /**
     * Starts as an empty entry, so getEntryData never returns null before the first prepare.
     */
    private EntryData entryData = new EntryData();
    private BaseEntryViewHolder viewHolder;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Makes the holder the owner; loads its entry unless that entry is already the current one.
     */
    public void prepare(BaseEntryViewHolder holder) {
        // Kept so the previous owner can be refreshed once ownership has moved.
        BaseEntryViewHolder last = viewHolder;
        viewHolder = holder;
        EntryData entry = holder.getEntry();
        // A new player is built on the first call or when the entry id differs. Preparing the same
        // entry again leaves the running player, with its position and play state, untouched.
        if (player == null || !TextUtils.equals(entry._id, entryData._id)) {
            if (player != null) {
                // The listener is removed before release so the discarded player can no longer
                // call onStateChanged, which reads the new player field.
                player.removeListener(this);
                player.release();
            }
            entryData = entry;
            player = new DemoPlayer();
            player.addListener(this);
            MyApp app = MyApp.getInstance();
            // A null media field is passed on as an empty string.
            player.prepare(new HlsRendererBuilder(app, Util.getUserAgent(app, "ExoPlayerDemo"),
                    entry.media == null ? "" : entry.media));
        }
        // The previous owner shows its play icon again.
        if (last != null && last != holder) {
            last.updateView();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Returns without notifying when nothing would change. For example, onError on an already
        // paused player does nothing.
        if (player == null || player.getPlayWhenReady() == playWhenReady) {
            return;
        }
        // Playing again after the end starts from the beginning.
        if (playWhenReady && player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
            player.seekTo(0);
        }
        player.setPlayWhenReady(playWhenReady);
        notifyChanged();
    }

    public boolean getPlayWhenReady() {
        // With no player the audio counts as paused.
        return player != null && player.getPlayWhenReady();
    }

    public EntryData getEntryData() {
        return entryData;
    }

    public BaseEntryViewHolder getViewHolder() {
        return viewHolder;
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getPlaybackState() {
        return player == null ? ExoPlayer.STATE_IDLE : player.getPlaybackState();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // At the end the player pauses, so the owner shows its play icon.
        if (player.getPlaybackState() == ExoPlayer.STATE_ENDED && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
        notifyChanged();
    }

    @Override
    public void onError(Exception e) {
        setPlayWhenReady(false);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    private void notifyChanged() {
        // Either listener may be absent, so each is checked before it is told.
        if (viewHolder != null) {
            viewHolder.updateView();
        }
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().updateAudio();
        }
    }
}
