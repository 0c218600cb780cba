/*
 * Message that also carries a user, a game and an entry. init first fills the MessageData fields,
 * then supplies and initializes each nested model.
 */
package com.evratia.yabiyabi.model;

import com.google.gson.annotations.Expose;

public class StatusData extends MessageData {

    @Expose
    public UserData user;
    @Expose
    public GameData game;
    @Expose
    public EntryData entry;

    @Override
    public void init() {
        // Keeps subjects, object and complement non-null before the fields added here are handled.
        super.init();
        if (user == null) {
            user = new UserData();
        }
        user.init();
        if (game == null) {
            game = new GameData();
        }
        game.init();
        if (entry == null) {
            entry = new EntryData();
        }
        entry.init();
    }
}
