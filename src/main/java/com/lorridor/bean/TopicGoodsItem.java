/*
 * Holds one goods entry of a topic. The favourite count and favourite flag are the only values
 * with setters, so the favourite state shown can be updated in place while every other value stays
 * as built.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A goods item inside a topic.
 */
public class TopicGoodsItem implements Serializable {
    private String desc;
    private String discount;
    private int favCount;
    /**
     * Width and height are ints that stay 0 when not given, so a caller computing an aspect ratio
     * from them must guard against a zero width.
     */
    private int height;
    private String imageSrc;
    private String itemId;
    private String link;
    private String price;
    private String tag;
    private String title;
    private int width;
    /**
     * Category id. If it is handed to FavorDao.insertFavItem, a null is stored as "", which
     * FavorDao.getFavItemIds treats like "0" and so lists every favourite.
     */
    private String cId;
    private boolean favHidden;
    private boolean favorited;

    public String getDesc() {
        return desc;
    }

    public String getDiscount() {
        return discount;
    }

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public int getHeight() {
        return height;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getItemId() {
        return itemId;
    }

    public String getLink() {
        return link;
    }

    public String getPrice() {
        return price;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public String getcId() {
        return cId;
    }

    public boolean isFavHidden() {
        return favHidden;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }
}
