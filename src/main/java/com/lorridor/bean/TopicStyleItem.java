/*
 * Holds one style card inside a topic. The favourite count and favourite flag are its only
 * changeable values. It also implements StyleFavItem, so it can be handled through that type.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A style shown inside a topic.
 */
public class TopicStyleItem implements Serializable, StyleFavItem {
    private int favCount;
    /**
     * h and w are the only size fields, read through getH and getW, and both default to 0.
     */
    private int h;
    private int itemCount;
    private String link;
    private String src;
    private String styleId;
    private String title;
    private int w;
    private boolean isFavorited;

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public int getH() {
        return h;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getLink() {
        return link;
    }

    public String getSrc() {
        return src;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getTitle() {
        return title;
    }

    public int getW() {
        return w;
    }

    /**
     * The setter and getter names differ (setIsFavorited and isFavorited) but share the
     * isFavorited field.
     */
    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public boolean isFavorited() {
        return isFavorited;
    }
}
