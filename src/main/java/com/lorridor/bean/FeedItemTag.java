package com.lorridor.bean;

import java.io.Serializable;

/**
 * A tag attached to a feed, with the link it opens.
 */
public class FeedItemTag implements Serializable {
    private String link;
    private String title;

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
