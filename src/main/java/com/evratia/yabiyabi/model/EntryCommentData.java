/*
 * Comment on an entry; it adds nothing to CommentData and differs only by type.
 */
package com.evratia.yabiyabi.model;

public class EntryCommentData extends CommentData {
}
