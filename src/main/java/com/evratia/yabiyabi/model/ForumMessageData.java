/*
 * Forum message pairing a topic with a comment, plus an unread flag. init makes sure both nested
 * objects exist and runs their own init, so deleted ones show placeholder text.
 */
package com.evratia.yabiyabi.model;

import com.google.gson.annotations.Expose;

public class ForumMessageData extends EndlessData {

    @Expose
    public TopicData topic;
    @Expose
    public ForumCommentData topicComment;
    @Expose
    public boolean unread;

    @Override
    public void init() {
        if (topicComment == null) {
            topicComment = new ForumCommentData();
        }
        topicComment.init();
        if (topic == null) {
            topic = new TopicData();
        }
        topic.init();
    }
}
