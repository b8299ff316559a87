package com.lorridor.bean;

import java.io.Serializable;

/**
 * A writer's article as listed in the articles page and inside a feed detail.
 */
public class Article implements Serializable {
    private String content;
    private String image;
    private String link;
    private String time;
    private String title;

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
