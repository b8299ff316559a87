package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group of goods in a style detail with its main image.
 */
public class StyleGroupItem implements Serializable {
    private List<StyleItem> items;
    private String mainSrc;

    public List<StyleItem> getItems() {
        return items;
    }

    public String getMainSrc() {
        return mainSrc;
    }
}
