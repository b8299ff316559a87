package com.lorridor.bean;

import java.io.Serializable;

/**
 * A picture: its url and its size in pixels.
 */
public class Image implements Serializable {
    private String src;
    private int width;
    private int height;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The animated version of the picture (when gif is true). */
    private String gifSrc;
    private boolean gif;

    public String getGifSrc() {
        return gifSrc;
    }

    /** Whether the picture is animated (its gifSrc plays). */
    public boolean isGif() {
        return gif;
    }

    /** The width in pixels (same as getWidth). */
    public int getW() {
        return width;
    }

    /** The height in pixels (same as getHeight). */
    public int getH() {
        return height;
    }

    /** The goods marks drawn on the picture (positions in picture pixels). */
    private java.util.List<StyleLabelInfo> marks;

    public java.util.List<StyleLabelInfo> getMarks() {
        return marks;
    }

    /** The original (full-size) picture, where src is the one sized for lists. */
    private String oSrc;

    public String getoSrc() {
        return oSrc;
    }
}
