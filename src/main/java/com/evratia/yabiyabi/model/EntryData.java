/*
 * Entry model. After Gson fills the exposed fields, init hides deleted entries and supplies empty
 * user, game and statistics objects. It then builds full media URLs by prefixing the stored keys
 * with the app's media host.
 */
package com.evratia.yabiyabi.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.evratia.yabiyabi.MyApp;

public class EntryData extends EndlessData {

    @Expose
    public String text;
    @Expose
    public int mediaType;
    @Expose
    public String mediaKey;
    @Expose
    public int duration;
    @Expose
    public int width;
    @Expose
    public int height;
    @Expose
    public int rank;
    @Expose
    public String thumbKey;
    @Expose
    public UserData user;
    @Expose
    public GameData game;
    @Expose
    public Statistics statistics;
    @Expose
    public boolean liked;
    // Runtime
    public String media;
    public String mediaThumb;
    public String thumb;

    @Override
    public void init() {
        if (invalid) {
            text = "该作品已删除";
            // Cleared before the URL step below, so a deleted entry ends with media and mediaThumb
            // left null.
            mediaKey = null;
        }
        if (user == null) {
            user = new UserData();
        }
        user.init();
        if (game == null) {
            game = new GameData();
        }
        // Also builds the game's cover URLs and runs init on each of its top entries.
        game.init();
        if (statistics == null) {
            statistics = new Statistics();
        }
        if (!TextUtils.isEmpty(mediaKey)) {
            // With host "H/" and key "k", media is "H/k" and mediaThumb is
            // "H/k?imageView2/2/w/512".
            media = MyApp.getInstance().getMediaHost() + mediaKey ;
            mediaThumb = MyApp.getInstance().getMediaHost() + mediaKey + "?imageView2/2/w/512";
        }
        // thumb does not depend on mediaKey, and invalid does not clear thumbKey, so a deleted
        // entry can still get a thumb.
        if (!TextUtils.isEmpty(thumbKey)) {
            thumb = MyApp.getInstance().getMediaHost() + thumbKey;
        }
    }

    public static class Statistics extends EndlessData {

        @Expose
        public int likeCount;
        @Expose
        public int viewCount;
        @Expose
        public int voteCount;
        @Expose
        public int commentCount;

    }
}
