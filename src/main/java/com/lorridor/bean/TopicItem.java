/*
 * Holds one topic-list entry; the title is its only value that can change after the object is
 * filled, through setTitle.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A topic entry of topic lists.
 */
public class TopicItem implements Serializable {
    /**
     * Height and width default to 0 when absent, so check them before using them as a size ratio.
     */
    private int height;
    private String id;
    private String imageSrc;
    private String link;
    private int readCount;
    private String title;
    private int width;
    private boolean hidden;

    public int getHeight() {
        return height;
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

    public int getReadCount() {
        return readCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWidth() {
        return width;
    }

    public boolean isHidden() {
        return hidden;
    }
}
