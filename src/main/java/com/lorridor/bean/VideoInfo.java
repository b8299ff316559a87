/*
 * Holds a video's source, cover image and size, all read-only; h and w are ints that default to 0
 * when not given.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A video: its source, cover image and size.
 */
public class VideoInfo implements Serializable {
    private String src;
    private int h;
    private String imageSrc;
    private int w;

    public String getSrc() {
        return src;
    }

    public int getH() {
        return h;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public int getW() {
        return w;
    }
}
