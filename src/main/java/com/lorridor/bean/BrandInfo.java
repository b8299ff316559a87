/*
 * Seven String fields with getters only, and no setters or constructor, so values arrive only
 * through serialisation or reflection; any field not supplied reads as null.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A brand's header data: name, logo, background, intro and link.
 */
public class BrandInfo implements Serializable {
    private String background;
    private String imageSrc;
    private String intro;
    private String name;
    private String tips;
    private String link;
    private String logo;

    public String getBackground() {
        return background;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public String getTips() {
        return tips;
    }

    public String getLink() {
        return link;
    }

    public String getLogo() {
        return logo;
    }
}
