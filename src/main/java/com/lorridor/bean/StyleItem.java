/*
 * Holds one goods item of a style as seven read-only strings. Price and discount are both text.
 * Link and h5url are separate fields, and the class does not pick between them.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A goods item in a style.
 */
public class StyleItem implements Serializable {
    /**
     * Text next to price. Nothing here derives one from the other.
     */
    private String discount;
    private String h5url;
    private String link;
    private String price;
    private String src;
    private String tag;
    private String title;

    public String getDiscount() {
        return discount;
    }

    public String getH5url() {
        return h5url;
    }

    public String getLink() {
        return link;
    }

    public String getPrice() {
        return price;
    }

    public String getSrc() {
        return src;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }
}
