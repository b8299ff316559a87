package com.lorridor.bean;

import java.io.Serializable;

/**
 * The "more topics" image at the end of a topic detail.
 */
public class TopicMoreInfo implements Serializable {
    private int height;
    private String link;
    private String src;
    private int width;

    public int getHeight() {
        return height;
    }

    public String getLink() {
        return link;
    }

    public String getSrc() {
        return src;
    }

    public int getWidth() {
        return width;
    }
}
