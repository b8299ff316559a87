/*
 * Holds the level-one category body: sub-category items, the goods wall, and whether to show the
 * custom filter.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.CategoryItem;
import com.lorridor.bean.Wall;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 515 (2/category/levelone): sub-categories and the goods wall.
 */
public class CategoryLevelOneResp implements Serializable {
    private List<CategoryItem> categoryItemList;
    private Wall wall;
    /**
     * Primitive, so it is false unless the body sets it.
     */
    private boolean showCustomFilter;

    public List<CategoryItem> getCategoryItemList() {
        return categoryItemList;
    }

    public Wall getWall() {
        return wall;
    }

    public boolean isShowCustomFilter() {
        return showCustomFilter;
    }
}
