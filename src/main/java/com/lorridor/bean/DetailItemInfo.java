/*
 * Read-only goods data for a detail page, except the favourite count and flag, which have setters
 * so they can be changed in place after the object is built. Counts and attributes are lists of KV
 * pairs; KV.isEmpty tells a caller whether a pair lacks a key or a value.
 */
package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The goods part of a goods detail page: prices, images, counts, attributes and favourite state.
 */
public class DetailItemInfo implements Serializable {
    /**
     * attributes and counts share the KV type, so either list can carry a link and a favTag per
     * entry.
     */
    private List<KV> attributes;
    private List<String> auctionImages;
    private List<KV> counts;
    /**
     * coverH and coverW are Strings, so a caller needing the cover size as numbers parses them.
     */
    private String coverH;
    private String coverImage;
    private String coverW;
    private String desc;
    private List<String> detailImages;
    private String discount;
    /**
     * favCount reads as 0 until set and is changed only through setFavCount.
     */
    private int favCount;
    private String h5url;
    private String itemId;
    private String price;
    private String publishTime;
    private String rate;
    private String rateCount;
    private String reference;
    private String referenceAvatar;
    private String referenceComment;
    private String sales;
    private String source;
    private DetailTag tag;
    private String title;
    private String url;
    private String cId;
    private String oPrice;
    private String rCId;
    /**
     * isFavorited reads as false until set; two setters write it.
     */
    private boolean isFavorited;

    public List<KV> getAttributes() {
        return attributes;
    }

    public List<String> getAuctionImages() {
        return auctionImages;
    }

    public List<KV> getCounts() {
        return counts;
    }

    public String getCoverH() {
        return coverH;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getCoverW() {
        return coverW;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getDetailImages() {
        return detailImages;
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

    public String getH5url() {
        return h5url;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPrice() {
        return price;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getRate() {
        return rate;
    }

    public String getRateCount() {
        return rateCount;
    }

    public String getReference() {
        return reference;
    }

    public String getReferenceAvatar() {
        return referenceAvatar;
    }

    public String getReferenceComment() {
        return referenceComment;
    }

    public String getSales() {
        return sales;
    }

    public String getSource() {
        return source;
    }

    public DetailTag getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getcId() {
        return cId;
    }

    public String getoPrice() {
        return oPrice;
    }

    public String getrCId() {
        return rCId;
    }

    /**
     * setIsFavorited and setFavorited write the same field, so either name gives the same result.
     */
    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    /**
     * A labelled value of the goods detail (a count or an attribute), optionally with a link.
     */
    public static class KV implements Serializable {
        /**
         * Each KV is read-only; key, link and value read as null when not supplied.
         */
        private String key;
        private String link;
        private String value;
        /**
         * favTag reads as false when not supplied.
         */
        private boolean favTag;

        public String getKey() {
            return key;
        }

        public String getLink() {
            return link;
        }

        public String getValue() {
            return value;
        }

        /**
         * True when key or value is null or has no characters; link and favTag play no part.
         * Example: key "Brand" with a null value gives true.
         */
        public boolean isEmpty() {
            return key == null || key.isEmpty() || value == null || value.isEmpty();
        }

        public boolean isFavTag() {
            return favTag;
        }
    }
}
