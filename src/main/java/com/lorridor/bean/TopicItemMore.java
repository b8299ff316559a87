package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The "more" block of a topic with preview images and a link.
 */
public class TopicItemMore implements Serializable {
    private List<String> images;
    private String link;

    public List<String> getImages() {
        return images;
    }

    public String getLink() {
        return link;
    }
}
