package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The shop evaluation tags shown on a goods detail page, with their total.
 */
public class DetailTag implements Serializable {
    private List<ShopTag> shopTags;
    private int total;

    public List<ShopTag> getShopTags() {
        return shopTags;
    }

    public int getTotal() {
        return total;
    }
}
