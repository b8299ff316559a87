package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The "recommended for you" goods of a goods detail page.
 */
public class Recommendation implements Serializable {
    private List<WallItem> items;
    private float scale;

    public List<WallItem> getItems() {
        return items;
    }

    public float getScale() {
        return scale;
    }
}
