package com.lorridor.network.bean;

import com.lorridor.bean.BrandItem;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 556 (2/index/welcome): the brands grid.
 */
public class BrandResp implements Serializable {
    private List<BrandItem> brands;

    public List<BrandItem> getBrands() {
        return brands;
    }
}
