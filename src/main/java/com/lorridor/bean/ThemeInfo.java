/*
 * Holds a theme banner or grid cell. Weight is the only settable field, and the rest are
 * read-only.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A theme banner or grid cell with its image and link.
 */
public class ThemeInfo implements Serializable {
    private String imageSrc;
    private String link;
    /**
     * An int layout code returned unchanged. The class gives its values no meaning.
     */
    private int showType;
    private String title;
    /**
     * The only field with a setter. It can be changed after filling, for example to rank cells,
     * without touching the rest.
     */
    private int weight;

    public String getImageSrc() {
        return imageSrc;
    }

    public String getLink() {
        return link;
    }

    public int getShowType() {
        return showType;
    }

    public String getTitle() {
        return title;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
