/*
 * Holds an image of a style or topic with its size, link and labels, all read-only. The label list
 * carries the points placed on this image.
 */
package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An image of a style or topic with its size, link and labels.
 */
public class StyleImageInfo implements Serializable {
    /**
     * Read through getImageHegiht, spelled as the field stands. Callers must use that exact name.
     */
    private int imageHegiht;
    private String imageUrl;
    private int imageWidth;
    private String link;
    private List<StyleLabelInfo> styleLabelInfos;
    /**
     * Kept as an int, and isLinkHidden returns that int unchanged, so callers compare it to a
     * value themselves.
     */
    private int linkHidden;

    public int getImageHegiht() {
        return imageHegiht;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public String getLink() {
        return link;
    }

    public List<StyleLabelInfo> getStyleLabelInfos() {
        return styleLabelInfos;
    }

    public int isLinkHidden() {
        return linkHidden;
    }
}
