package com.lorridor.bean;

import java.io.Serializable;

/**
 * One brand cell of the brand list grid: its image and the link it opens.
 */
public class BrandItem implements Serializable {
    private String imageSrc;
    private String link;

    public String getImageSrc() {
        return imageSrc;
    }

    public String getLink() {
        return link;
    }
}
