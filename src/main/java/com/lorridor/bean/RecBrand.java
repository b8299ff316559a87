package com.lorridor.bean;

import java.io.Serializable;

/**
 * A recommended brand of the brand index grid.
 */
public class RecBrand implements Serializable {
    private String imageSrc;
    private String link;
    private String tips;

    public String getImageSrc() {
        return imageSrc;
    }

    public String getLink() {
        return link;
    }

    public String getTips() {
        return tips;
    }
}
