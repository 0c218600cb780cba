/*
 * Unread counter for one game. init makes sure a game object exists and initializes it, so its
 * cover URLs and placeholders are ready.
 */
package com.evratia.yabiyabi.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class GameUnreadData extends EndlessData {

    @Expose
    public int unreadCount;
    @Expose
    public int event;
    @Expose
    public GameData game;
    @Expose
    public Date viewTime;

    @Override
    public void init() {
        if (game == null) {
            game = new GameData();
        }
        game.init();
    }
}
