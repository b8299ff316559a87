/*
 * Carries a topic detail's header values for display and sharing. Only the favourite count and the
 * favourite flag have setters, so a favourite change can be applied to an object already loaded
 * without rebuilding it.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * The header data of a topic detail: author, counters, share data and favourite state.
 */
public class TopicBaseInfo implements Serializable {
    private String author;
    private String publishTime;
    private int readCount;
    private boolean topicInfoEmpty;
    private String bgColor;
    private int commentCount;
    private String commentLink;
    private int favCount;
    private String shareDesc;
    private String shareImage;
    private String shareLink;
    private String title;
    /**
     * Reads false until set, since Java defaults boolean fields to false.
     */
    private boolean isFavorited;

    public String getAuthor() {
        return author;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getReadCount() {
        return readCount;
    }

    public boolean isTopicInfoEmpty() {
        return topicInfoEmpty;
    }

    public String getBgColor() {
        return bgColor;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCommentLink() {
        return commentLink;
    }

    public int getFavCount() {
        return favCount;
    }

    /**
     * The count and the isFavorited flag are set separately, so a caller that changes one should
     * update the other to keep the two consistent.
     */
    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The setter is named setIsFavorited while the getter is isFavorited; both work on the one
     * isFavorited field.
     */
    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public boolean isFavorited() {
        return isFavorited;
    }
}
