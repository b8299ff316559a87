/*
 * Holds the news ticker block: a link, a time text and the list of TouTiaoItem headlines, and that
 * list is null rather than empty when not filled in.
 */
package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The news ticker block of the feed stream.
 */
public class XsjTouTiao implements Serializable {
    private String link;
    private String time;
    private List<TouTiaoItem> touTiaoItems;

    public String getLink() {
        return link;
    }

    public String getTime() {
        return time;
    }

    public List<TouTiaoItem> getTouTiaoItems() {
        return touTiaoItems;
    }
}
