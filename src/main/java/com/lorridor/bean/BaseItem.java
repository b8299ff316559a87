package com.lorridor.bean;

import java.io.Serializable;

/**
 * Favourite state shared by the items that can be favourited from a feed (count and flag).
 */
public class BaseItem implements Serializable {
    private int favCount;
    private boolean isFavorited;

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }
}
