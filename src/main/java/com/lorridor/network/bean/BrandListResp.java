/*
 * Wraps the list of brand groups from the body; the getter returns that list itself, not a copy.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.Brands;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 579 (2/brand/list): the brand groups.
 */
public class BrandListResp implements Serializable {
    private List<Brands> brands;

    public List<Brands> getBrands() {
        return brands;
    }
}
