/*
 * Read-only holder for one brand topic's detail: brand header, cover images with a width and
 * height, prices, description, detail images, links and a sold-out flag. Each getter returns its
 * field unchanged.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.BrandInfo;
import com.lorridor.bean.Image;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 578 (2/brand/topic): a brand topic detail.
 */
public class BrandTopicDetailResp implements Serializable {
    private BrandInfo brand;
    private String brandName;
    /**
     * coverW and coverH sit apart from coverImages as one pair of ints for the whole list, not one
     * pair per image.
     */
    private int coverH;
    private List<String> coverImages;
    private int coverW;
    /**
     * Prices stay strings, so any number formatting comes with the answer; parse them before
     * comparing or adding.
     */
    private String curPrice;
    private String desc;
    private List<Image> detailImages;
    private String link;
    private String moreLink;
    private String originPrice;
    private String publishTime;
    private String title;
    /**
     * Primitive, so it is false unless set, and a missing value reads as not sold out.
     */
    private boolean soldOut;

    public BrandInfo getBrand() {
        return brand;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getCoverH() {
        return coverH;
    }

    public List<String> getCoverImages() {
        return coverImages;
    }

    public int getCoverW() {
        return coverW;
    }

    public String getCurPrice() {
        return curPrice;
    }

    public String getDesc() {
        return desc;
    }

    public List<Image> getDetailImages() {
        return detailImages;
    }

    public String getLink() {
        return link;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSoldOut() {
        return soldOut;
    }
}
