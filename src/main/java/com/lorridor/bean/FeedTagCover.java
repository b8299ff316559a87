package com.lorridor.bean;

import java.io.Serializable;

/**
 * The cover (title, description, image) shown on top of a feed tag page.
 */
public class FeedTagCover implements Serializable {
    private String desc;
    private Image image;
    private String title;

    public String getDesc() {
        return desc;
    }

    public Image getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
