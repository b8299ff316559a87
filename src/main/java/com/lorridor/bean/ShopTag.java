package com.lorridor.bean;

import java.io.Serializable;

/**
 * One evaluation tag of a shop with its count and link.
 */
public class ShopTag implements Serializable {
    private int count;
    private String link;
    private String title;

    public int getCount() {
        return count;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
