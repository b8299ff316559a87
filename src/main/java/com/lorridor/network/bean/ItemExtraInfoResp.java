/*
 * Holds the goods page extras: comment count and link, favourite count, page and shop links, and
 * share title, description, image and link. Only the favourite count and favourite flag have
 * setters, so they are the only parts a caller can change after the answer is read; the rest stay
 * as received.
 */
package com.lorridor.network.bean;

import java.io.Serializable;

/**
 * Answer of 595 (2/item/extraInfo): counters, links and share data of a goods page.
 */
public class ItemExtraInfoResp implements Serializable {
    private int cmtCount;
    private String cmtLink;
    private int favCount;
    private String link;
    private String shareDesc;
    private String shareImage;
    private String shareLink;
    private String shareTitle;
    private String shopLink;
    private boolean isFavorited;

    public int getCmtCount() {
        return cmtCount;
    }

    public String getCmtLink() {
        return cmtLink;
    }

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public String getLink() {
        return link;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShopLink() {
        return shopLink;
    }

    /**
     * The getter is named isIsFavorited for the isFavorited field, and the setter is
     * setIsFavorited.
     */
    public boolean isIsFavorited() {
        return isFavorited;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }
}
