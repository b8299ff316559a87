/*
 * Carries one goods card. Its favourite count and favourite flag are the only fields that can be
 * changed. They are set by separate calls and the class does not keep them in step. All other
 * fields are read-only.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A single goods card of the chosen list and the shop goods list.
 */
public class SingleGood implements Serializable {
    /**
     * Read and written through getCFav/setCFav. Updating it does not touch isFavorited.
     */
    private int cFav;
    private String category;
    private String desc;
    private int h;
    private String icon;
    private String imageSrc;
    private String itemId;
    private String link;
    /**
     * Price is text, shown as given.
     */
    private String price;
    private String referenceAvatar;
    private String referenceName;
    private String shopName;
    private String title;
    /**
     * An opaque string kind. The class stores it without checking the value.
     */
    private String type;
    private int w;
    private boolean verified;
    /**
     * Can only be written here through setIsFavorited. Set it together with setCFav so the star
     * and the count agree.
     */
    private boolean isFavorited;

    public int getCFav() {
        return cFav;
    }

    public void setCFav(int cFav) {
        this.cFav = cFav;
    }

    public String getCategory() {
        return category;
    }

    public String getDesc() {
        return desc;
    }

    public int getH() {
        return h;
    }

    public String getIcon() {
        return icon;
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

    public String getReferenceAvatar() {
        return referenceAvatar;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public String getShopName() {
        return shopName;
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

    public boolean isVerified() {
        return verified;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }
}
