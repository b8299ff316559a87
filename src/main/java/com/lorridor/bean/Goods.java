/*
 * Holds a goods entry as four read-only strings. Price is kept as text, so it is shown as given
 * and cannot be summed or compared as a number without parsing.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A goods entry shown under a feed.
 */
public class Goods implements Serializable {
    private String image;
    private String link;
    private String price;
    private String title;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
