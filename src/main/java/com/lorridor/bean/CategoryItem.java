package com.lorridor.bean;

import java.io.Serializable;

/**
 * One category entry of a menu or grid: its label, icon, hot/new status and the link it opens.
 */
public class CategoryItem implements Serializable {
    private String label;
    private String imageSrc;
    private String link;
    /**
     * 1 shows the hot label, 2 the new label.
     */
    private int status;
    /**
     * The category's name and id where it stands for a goods category (e.g. a favourites tab).
     */
    private String name;
    private String cId;

    public String getLabel() {
        return label;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getLink() {
        return link;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getcId() {
        return cId;
    }
}
