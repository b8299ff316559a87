/*
 * Holds one topic card's values for display; the title is the only value with a setter, so it
 * alone can change after the object is filled.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A topic card of the home theme list.
 */
public class Topic implements Serializable {
    private String id;
    private Image image;
    private String link;
    /**
     * Read count is kept as text here, unlike the int read counts of TopicItem and TopicBaseInfo.
     */
    private String readCount;
    private String title;
    private boolean isNew;

    public String getId() {
        return id;
    }

    public Image getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getReadCount() {
        return readCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNew() {
        return isNew;
    }
}
