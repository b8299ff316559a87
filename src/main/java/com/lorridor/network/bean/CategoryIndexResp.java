package com.lorridor.network.bean;

import com.lorridor.bean.ThemeInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 582 (2/category/index): theme banners and a page of goods.
 */
public class CategoryIndexResp implements Serializable {
    private SingleGoodsResp singleGoodsResp;
    private List<ThemeInfo> themeInfos;

    public SingleGoodsResp getSingleGoodsResp() {
        return singleGoodsResp;
    }

    public List<ThemeInfo> getThemeInfos() {
        return themeInfos;
    }
}
