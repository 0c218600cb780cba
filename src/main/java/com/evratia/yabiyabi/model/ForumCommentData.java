/*
 * Forum comment type; all of its fields and init behavior come from CommentData.
 */
package com.evratia.yabiyabi.model;

public class ForumCommentData extends CommentData {
}
