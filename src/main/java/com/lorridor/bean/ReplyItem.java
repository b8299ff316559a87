/*
 * Holds a discussion reply. The thumbs flag and its count are the only settable fields. They are
 * set one at a time, so toggling a thumb means updating both.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A reply in a theme discussion.
 */
public class ReplyItem implements Serializable {
    private String avatar;
    private String created;
    /**
     * Floor is text, shown as given rather than counted.
     */
    private String floor;
    private String id;
    private Image image;
    private String name;
    private String text;
    /**
     * Changing it does not change thumbs. A toggle from 4 unthumbed should set thumbs true and
     * this to 5 in two calls.
     */
    private int thumbsCount;
    private String userId;
    private boolean thumbs;

    public String getAvatar() {
        return avatar;
    }

    public String getCreated() {
        return created;
    }

    public String getFloor() {
        return floor;
    }

    public String getId() {
        return id;
    }

    public Image getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getThumbsCount() {
        return thumbsCount;
    }

    public void setThumbsCount(int thumbsCount) {
        this.thumbsCount = thumbsCount;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isThumbs() {
        return thumbs;
    }

    public void setThumbs(boolean thumbs) {
        this.thumbs = thumbs;
    }
}
