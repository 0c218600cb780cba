/*
 * Game model. init replaces a deleted game's title and description and fills in missing holder,
 * lists and statistics. It also runs init on each top entry and derives cover URLs from the media
 * host and coverKey.
 */
package com.evratia.yabiyabi.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.evratia.yabiyabi.MyApp;

import java.util.ArrayList;
import java.util.Date;

public class GameData extends EndlessData {

    /**
     * Stays -1 when the JSON omits status, and in the placeholder games that other models create
     * in their init.
     */
    @Expose
    public int status = -1;
    @Expose
    public String coverKey;
    @Expose
    public String title;
    @Expose
    public String description;
    @Expose
    public ArrayList<Integer> allowFormats;
    @Expose
    public String relationId;
    @Expose
    public Date startTime;
    @Expose
    public Date finishTime;
    @Expose
    public UserData holder;
    @Expose
    public Statistics statistics;
    @Expose
    public int entryCount;
    @Expose
    public int duration;
    @Expose
    public ArrayList<EntryData> topEntryList;
    @Expose
    public boolean followed;
    // Runtime
    public boolean startedByMyself;
    // Runtime
    public String cover;
    // Runtime
    public String coverThumb;

    @Override
    public void init() {
        if (invalid) {
            title = "该比赛已删除";
            description = "该比赛已删除";
            // Cleared so that no cover URL is built for a deleted game.
            coverKey = null;
        }
        if (holder == null) {
            holder = new UserData();
        }
        holder.init();
        if (topEntryList == null) {
            topEntryList = new ArrayList<>();
        }
        // Each top entry gets its own init, which builds its media URLs and placeholders; an empty
        // list skips the loop.
        for (EntryData topEntry : topEntryList) {
            topEntry.init();
        }
        if (allowFormats == null) {
            allowFormats = new ArrayList<>();
        }
        if (statistics == null) {
            statistics = new Statistics();
        }
        if (!TextUtils.isEmpty(coverKey)) {
            cover = MyApp.getInstance().getMediaHost() + coverKey;
            // cover is the host plus the key; coverThumb is the same with a fixed query suffix
            // appended.
            coverThumb = MyApp.getInstance().getMediaHost() + coverKey + "?imageView2/2/w/288/h/180";
        }
    }

    public static class Statistics extends EndlessData {

        @Expose
        public int followCount;
        @Expose
        public int entryCount;
        @Expose
        public int commentCount;

    }
}
