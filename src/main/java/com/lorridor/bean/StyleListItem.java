/*
 * Carries one style list entry and implements StyleFavItem. A favourite toggle can read and write
 * it through that interface alone: style id, favourite count and flag. The count and flag are the
 * only settable state. They are changed by separate calls, so a toggle must set both.
 */
package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a style list (a style card or a banner).
 */
public class StyleListItem implements Serializable, StyleFavItem {
    /**
     * A stored count, not the size of comments, which may hold fewer entries.
     */
    private int commentCount;
    private List<Comment> comments;
    private String desc;
    /**
     * Written through setFavCount. A toggle from 9 unfavourited should end with the flag true and
     * this at 10.
     */
    private int favCount;
    private int h;
    private String imageSrc;
    /**
     * Stored apart from styleImages, so it need not match that list's size.
     */
    private int itemCount;
    private String link;
    private String shareLink;
    /**
     * The key the favourite toggle reads through getStyleId, and it has no setter.
     */
    private String styleId;
    private List<StyleImageInfo> styleImages;
    private String title;
    private String type;
    private int w;
    /**
     * The only field read and written under both names the interface requires, setIsFavorited and
     * isFavorited.
     */
    private boolean isFavorited;

    public int getCommentCount() {
        return commentCount;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public String getDesc() {
        return desc;
    }

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public int getH() {
        return h;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getLink() {
        return link;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getStyleId() {
        return styleId;
    }

    public List<StyleImageInfo> getStyleImages() {
        return styleImages;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getW() {
        return w;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public boolean isFavorited() {
        return isFavorited;
    }
}
