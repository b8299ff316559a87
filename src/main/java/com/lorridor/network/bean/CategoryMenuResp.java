package com.lorridor.network.bean;

import com.lorridor.bean.CategoryMenu;

import java.util.List;

/**
 * Answer of 514 (2/category/menu): the category index's menus.
 */
public class CategoryMenuResp {
    private List<CategoryMenu> categoryMenuList;

    public List<CategoryMenu> getCategoryMenuList() {
        return categoryMenuList;
    }
}
