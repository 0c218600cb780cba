/*
 * Comment model filled by Gson. init replaces a deleted comment's content with fixed placeholder
 * text. It also supplies any missing user, reply or statistics object, so callers can read them
 * without null checks.
 */
package com.evratia.yabiyabi.model;

import com.google.gson.annotations.Expose;

public class CommentData extends EndlessData {

    @Expose
    public String content;
    @Expose
    public String targetId;
    @Expose
    public UserData user;
    @Expose
    public ReplyComment replyComment;
    @Expose
    public Statistics statistics;
    @Expose
    public boolean liked;

    @Override
    public void init() {
        // Only content is overwritten; the other fields of a deleted comment stay as received.
        if (invalid) {
            content = "该评论已删除";
        }
        if (user == null) {
            user = new UserData();
        }
        // Runs on the received user or a freshly created one, so the avatar URLs are built either
        // way.
        user.init();
        if (replyComment == null) {
            replyComment = new ReplyComment();
        }
        if (statistics == null) {
            statistics = new Statistics();
        }
    }

    public static class ReplyComment extends EndlessData {

        @Expose
        public String content;
        @Expose
        public String nickname;

    }

    public static class Statistics extends EndlessData {

        @Expose
        public int likeCount;

    }
}
