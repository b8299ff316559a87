/*
 * Holds one shop examination record with its images, link, result code, time and title, all
 * read-only.
 */
package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A shop examination record.
 */
public class VerRecord implements Serializable {
    /**
     * imageType and resCode are raw ints, and this class gives no names to their values.
     */
    private int imageType;
    private List<String> images;
    private String link;
    private int resCode;
    private String time;
    private String title;

    public int getImageType() {
        return imageType;
    }

    public List<String> getImages() {
        return images;
    }

    public String getLink() {
        return link;
    }

    public int getResCode() {
        return resCode;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
