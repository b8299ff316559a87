/*
 * Wraps the brands grid from the body; getBrands hands back the stored list itself, not a copy.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.BrandItem;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 555 (1/shop/brand): the brands grid.
 */
public class BrandResp implements Serializable {
    private List<BrandItem> brands;

    public List<BrandItem> getBrands() {
        return brands;
    }
}
