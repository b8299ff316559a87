package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of goods (waterfall) with the paging cursor.
 */
public class Wall implements Serializable {
    private List<WallItem> wallItems;
    private String wallparams;
    private boolean end;

    public List<WallItem> getWallItems() {
        return wallItems;
    }

    public String getWallparams() {
        return wallparams;
    }

    public boolean isEnd() {
        return end;
    }
}
