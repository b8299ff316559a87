/*
 * Carries a shop profile read-only, with its ratings nested one level down. ShopScores groups
 * three Score objects, and each Score holds its value and comparison as strings. A reader goes
 * shopScores, then one of the three getters, then getScore or getCompare. Any step can be null if
 * that part was never filled.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A shop's profile and ratings, as shown on the goods detail and shop pages.
 */
public class ShopInfo implements Serializable {
    private String city;
    private String desc;
    /**
     * Favourite count as an int, with no setter, so it cannot be bumped locally.
     */
    private int favNum;
    private String icon;
    private String rankImage;
    private String shopName;
    /**
     * Null when no ratings were filled, so callers check it before reading the nested scores.
     */
    private ShopScores shopScores;
    /**
     * Kept apart from link, and the class gives no rule for which one to open.
     */
    private String shopUrl;
    private String source;
    private String sourceName;
    /**
     * Stored as an int and returned unchanged. The class sets no range on it.
     */
    private int star;
    private boolean verified;
    private String link;

    public String getCity() {
        return city;
    }

    public String getDesc() {
        return desc;
    }

    public int getFavNum() {
        return favNum;
    }

    public String getIcon() {
        return icon;
    }

    public String getRankImage() {
        return rankImage;
    }

    public String getShopName() {
        return shopName;
    }

    public ShopScores getShopScores() {
        return shopScores;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public String getSource() {
        return source;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getStar() {
        return star;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getLink() {
        return link;
    }

    /**
     * A shop's three ratings.
     */
    public static class ShopScores implements Serializable {
        private Score deliverySpeed;
        /**
         * Read through getDescMath. The name stands as written and must match wherever the data is
         * filled.
         */
        private Score descMath;
        private Score serviceAttitude;

        public Score getDeliverySpeed() {
            return deliverySpeed;
        }

        public Score getDescMath() {
            return descMath;
        }

        public Score getServiceAttitude() {
            return serviceAttitude;
        }
    }

    /**
     * One shop rating and how it compares with the trade ("0" equal, "1" lower, "2" higher).
     */
    public static class Score implements Serializable {
        /**
         * A string code compared as text, so "1" and 1 are not equal.
         */
        private String compare;
        /**
         * Kept as text, so it keeps its formatting, for example "4.8", and needs parsing for
         * arithmetic.
         */
        private String score;

        public String getCompare() {
            return compare;
        }

        public String getScore() {
            return score;
        }
    }
}
