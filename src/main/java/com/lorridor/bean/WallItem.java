/*
 * Holds one goods entry of a waterfall or goods list. Besides its display values it carries a
 * favourite count and flag and a history time. These are the only fields with setters, so
 * favourite changes and reading history can be written onto an entry already loaded.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A goods entry of a waterfall or goods list.
 */
public class WallItem implements Serializable {
    private String discount;
    /**
     * The favourite count field is called favNum here, not favCount as in TopicGoodsItem.
     */
    private int favNum;
    private int height;
    private String historyStrTime;
    private String icon;
    private String id;
    private String imageSrc;
    private String link;
    private String prefix;
    private String price;
    private String shopName;
    private String source;
    private String tag;
    /**
     * time is a long, so setTime can take the millisecond values that HistoryFeedDao.getItems maps
     * each id to. historyStrTime is a separate text field with its own setter and is not derived
     * from time here.
     */
    private long time;
    private String title;
    private int width;
    /**
     * If this category id is handed to FavorDao.insertFavItem, a null is stored as "", which
     * FavorDao.getFavItemIds treats like "0" and so lists every favourite.
     */
    private String cId;
    /**
     * fSize has no setter and defaults to 0.
     */
    private int fSize;
    private boolean favorited;
    /**
     * verified is read-only, with no setter.
     */
    private boolean verified;

    public String getDiscount() {
        return discount;
    }

    public int getFavNum() {
        return favNum;
    }

    public void setFavNum(int favNum) {
        this.favNum = favNum;
    }

    public int getHeight() {
        return height;
    }

    public String getHistoryStrTime() {
        return historyStrTime;
    }

    public void setHistoryStrTime(String historyStrTime) {
        this.historyStrTime = historyStrTime;
    }

    public String getIcon() {
        return icon;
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

    public String getPrefix() {
        return prefix;
    }

    public String getPrice() {
        return price;
    }

    public String getShopName() {
        return shopName;
    }

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

    public int getfSize() {
        return fSize;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public boolean isVerified() {
        return verified;
    }
}
