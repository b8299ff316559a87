package com.lorridor.bean;

import java.io.Serializable;

/**
 * A banner of the group-buy list: image, title, link and the countdown to its end.
 */
public class Banner implements Serializable {
    private int countDown;
    private Image image;
    private String link;
    private int listId;
    private long offTime;
    private String title;

    public int getCountDown() {
        return countDown;
    }

    public Image getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public int getListId() {
        return listId;
    }

    public long getOffTime() {
        return offTime;
    }

    public void setOffTime(long offTime) {
        this.offTime = offTime;
    }

    public String getTitle() {
        return title;
    }
}
