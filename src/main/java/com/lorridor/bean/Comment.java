/*
 * Read-only data for one comment: author avatar, name and id, its text and time, and the name and
 * text of what it replies to, all with getters only.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A user comment, possibly replying to another user.
 */
public class Comment implements Serializable {
    private String avatar;
    private String commentId;
    private String content;
    /**
     * mediaRole is an int and reads as 0 when not supplied.
     */
    private int mediaRole;
    private String name;
    /**
     * replyContent and replyName read as null when the data carries no reply.
     */
    private String replyContent;
    private String replyName;
    private String time;
    private String userId;

    public String getAvatar() {
        return avatar;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public int getMediaRole() {
        return mediaRole;
    }

    public String getName() {
        return name;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }
}
