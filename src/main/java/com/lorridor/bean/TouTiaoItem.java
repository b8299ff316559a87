/*
 * Holds one headline's cover image address, link and title, all read-only text fields that are
 * null when absent.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * One headline of the news ticker.
 */
public class TouTiaoItem implements Serializable {
    private String coverImage;
    private String link;
    private String title;

    public String getCoverImage() {
        return coverImage;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
