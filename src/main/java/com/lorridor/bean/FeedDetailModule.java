package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One content block of a feed detail page: a text or an image group.
 */
public class FeedDetailModule implements Serializable {
    private List<Image> images;
    private String type;
    private String value;

    public List<Image> getImages() {
        return images;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
