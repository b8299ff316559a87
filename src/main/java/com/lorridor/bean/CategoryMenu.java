package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A menu of the category index: its title and its items.
 */
public class CategoryMenu implements Serializable {
    private String title;
    private List<CategoryItem> categoryItems;

    public String getTitle() {
        return title;
    }

    public List<CategoryItem> getCategoryItems() {
        return categoryItems;
    }
}
