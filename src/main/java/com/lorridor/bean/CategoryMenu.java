package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A menu of the category index: its title and its items; as a row of the category tab's head
 * grid also its icon, hot/new status, keywords and link.
 */
public class CategoryMenu implements Serializable {
    private String title;
    private List<CategoryItem> categoryItems;
    private String imageSrc;
    /**
     * 1 shows the hot label, 2 the new label.
     */
    private int status;
    private List<String> keywords;
    private String link;

    public String getTitle() {
        return title;
    }

    public List<CategoryItem> getCategoryItems() {
        return categoryItems;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public int getStatus() {
        return status;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getLink() {
        return link;
    }
}
