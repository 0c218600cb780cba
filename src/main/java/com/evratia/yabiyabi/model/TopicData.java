/*
 * Topic model. init marks a deleted topic with placeholder content and makes sure user and
 * statistics exist. It then builds image URLs from the media host.
 */
package com.evratia.yabiyabi.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.evratia.yabiyabi.MyApp;

public class TopicData extends EndlessData {

    @Expose
    public String content;
    @Expose
    public String imageKey;
    @Expose
    public UserData user;
    @Expose
    public Statistics statistics;
    // Runtime
    public String image;
    // Runtime
    public String imageThumb;

    @Override
    public void init() {
        if (invalid) {
            content = "该主题已删除";
            // Cleared before the URL step, so a deleted topic leaves image and imageThumb null.
            imageKey = null;
        }
        if (user == null) {
            user = new UserData();
        }
        user.init();
        if (statistics == null) {
            statistics = new Statistics();
        }
        if (!TextUtils.isEmpty(imageKey)) {
            // Host "H/" with key "k" gives image "H/k", and imageThumb is that URL with a fixed
            // query suffix appended.
            image = MyApp.getInstance().getMediaHost() + imageKey;
            imageThumb = MyApp.getInstance().getMediaHost() + imageKey + "?imageView2/2/w/512";
        }
    }

    public static class Statistics extends EndlessData {

        @Expose
        public int commentCount;

    }
}
