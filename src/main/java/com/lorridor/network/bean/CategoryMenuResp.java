package com.lorridor.network.bean;

import com.lorridor.bean.CategoryMenu;
import com.lorridor.bean.Wall;

import java.util.List;

/**
 * Answer of 514 (2/category/menu): the category menus, and a first page of goods (wall) where
 * the answer carries one.
 */
public class CategoryMenuResp {
    private List<CategoryMenu> categoryMenuList;
    private Wall wall;

    public List<CategoryMenu> getCategoryMenuList() {
        return categoryMenuList;
    }

    public Wall getWall() {
        return wall;
    }
}
