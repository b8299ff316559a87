/*
 * Holds the group-buy list body: banners, a line string, tab bars and the group-buy wall. The
 * class itself has no wp or end field.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.Banner;
import com.lorridor.bean.TagBar;
import com.lorridor.bean.TuanWall;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the group-buy list requests: banners, tabs and the group-buy wall.
 */
public class TuanListResp implements Serializable {
    private List<Banner> banners;
    /**
     * A plain string with no further structure in this class.
     */
    private String line;
    private List<TagBar> tagBars;
    private TuanWall tuanWall;

    public List<Banner> getBanners() {
        return banners;
    }

    public String getLine() {
        return line;
    }

    public List<TagBar> getTagBars() {
        return tagBars;
    }

    public TuanWall getTuanWall() {
        return tuanWall;
    }
}
