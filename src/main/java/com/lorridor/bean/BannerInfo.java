/*
 * Holds one slide's image source, link, pixel width and height, each with a getter and setter,
 * plus an id that can only be set.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * One slide of an image slider (home, feed stream, goods detail cover).
 */
public class BannerInfo implements Serializable {
    /**
     * Height and width are ints and read as 0 until set.
     */
    private int height;
    private String imageSrc;
    private String link;
    private int width;
    private String id;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setId(String id) {
        this.id = id;
    }
}
