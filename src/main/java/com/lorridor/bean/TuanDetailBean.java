/*
 * Holds a group-buy goods detail: prices, counters, images, links and a countdown. The favourite
 * flag is the only value with a setter, so favourite state is the one part that can change on a
 * detail already loaded.
 */
package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 562 (2/tuan/detail): a group-buy goods detail.
 */
public class TuanDetailBean implements Serializable {
    private List<String> attributes;
    /**
     * The countdown is a long here, while TuanItem keeps its countDown as an int; these classes do
     * no conversion between the two.
     */
    private long countDown;
    private List<String> coverImages;
    /**
     * Prices are kept as text, with curPrice beside price, so no arithmetic is done on them here.
     */
    private String curPrice;
    private List<Image> detailImages;
    private int favCount;
    /**
     * There are two separate web addresses, h5url and url, each with its own getter.
     */
    private String h5url;
    private String itemId;
    private int joinCount;
    private Image mainImage;
    private String price;
    private int saleCount;
    /**
     * Status is a raw int, and this class defines no names for its values.
     */
    private int status;
    private String title;
    private String url;
    private String rCId;
    private boolean isFavorited;

    public List<String> getAttributes() {
        return attributes;
    }

    public long getCountDown() {
        return countDown;
    }

    public List<String> getCoverImages() {
        return coverImages;
    }

    public String getCurPrice() {
        return curPrice;
    }

    public List<Image> getDetailImages() {
        return detailImages;
    }

    public int getFavCount() {
        return favCount;
    }

    public String getH5url() {
        return h5url;
    }

    public String getItemId() {
        return itemId;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public Image getMainImage() {
        return mainImage;
    }

    public String getPrice() {
        return price;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getrCId() {
        return rCId;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public boolean isFavorited() {
        return isFavorited;
    }
}
