/*
 * Holds one group-buy list entry. The off time is its only value with a setter, so it can be
 * adjusted on an existing entry while prices, counts, status and links stay as received.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A group-buy goods entry of the group-buy list.
 */
public class TuanItem implements Serializable {
    /**
     * countDown is an int and offTime is a long; they are separate fields, and this class draws no
     * link between them.
     */
    private int countDown;
    private String curPrice;
    private String imageSrc;
    private int joinCount;
    private String label;
    private String link;
    private long offTime;
    private String price;
    /**
     * reduce, price and curPrice are all text, and no difference between prices is computed here.
     */
    private String reduce;
    private int status;
    private String title;
    /**
     * tuanId is an int, unlike the String ids of the other beans.
     */
    private int tuanId;

    public int getCountDown() {
        return countDown;
    }

    public String getCurPrice() {
        return curPrice;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public String getLabel() {
        return label;
    }

    public String getLink() {
        return link;
    }

    public long getOffTime() {
        return offTime;
    }

    public void setOffTime(long offTime) {
        this.offTime = offTime;
    }

    public String getPrice() {
        return price;
    }

    public String getReduce() {
        return reduce;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getTuanId() {
        return tuanId;
    }
}
