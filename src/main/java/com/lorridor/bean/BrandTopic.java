/*
 * Holds a brand topic's prices, picture, link, timing text and labels as Strings, plus an int type
 * and a sold-out flag. Every field is read-only except timeTitle, whose setter lets its text be
 * replaced after the object is built.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A brand topic (sale) entry of the brand index and brand shop lists.
 */
public class BrandTopic implements Serializable {
    /**
     * Prices are kept as Strings, so no numeric parsing or formatting happens here.
     */
    private String curPrice;
    private String groupId;
    private String id;
    private String imageSrc;
    private String link;
    private String originPrice;
    private String publishTime;
    private String tag;
    private String timeTitle;
    private String tips;
    private String title;
    /**
     * type reads as 0 and soldOut as false when not supplied.
     */
    private int type;
    private boolean soldOut;

    public String getCurPrice() {
        return curPrice;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getLink() {
        return link;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getTag() {
        return tag;
    }

    public String getTimeTitle() {
        return timeTitle;
    }

    public void setTimeTitle(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    public String getTips() {
        return tips;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isSoldOut() {
        return soldOut;
    }
}
