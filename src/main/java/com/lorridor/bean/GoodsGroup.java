package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group of goods of a feed detail, with its normal and selected tab icons.
 */
public class GoodsGroup implements Serializable {
    private String iconN;
    private String iconS;
    private List<Goods> items;

    public String getIconN() {
        return iconN;
    }

    public String getIconS() {
        return iconS;
    }

    public List<Goods> getItems() {
        return items;
    }
}
