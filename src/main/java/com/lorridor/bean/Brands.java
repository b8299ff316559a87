package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A titled group of brands in the brand list.
 */
public class Brands implements Serializable {
    private List<BrandItem> brandItems;
    private String title;

    public List<BrandItem> getBrandItems() {
        return brandItems;
    }

    public String getTitle() {
        return title;
    }
}
