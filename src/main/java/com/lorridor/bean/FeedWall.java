package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of feeds with the paging cursor.
 */
public class FeedWall implements Serializable {
    private List<FeedItem> feeds;
    private String wp;
    private boolean end;

    public List<FeedItem> getFeeds() {
        return feeds;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
