/*
 * Holds the four strings of a share, all read-only. The image is a url string here, not an Image
 * with a size.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * What a share sends: title, description, image and link.
 */
public class ShareInfo implements Serializable {
    private String desc;
    private String image;
    private String link;
    private String title;

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
