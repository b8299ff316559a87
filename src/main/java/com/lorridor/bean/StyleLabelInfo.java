/*
 * Holds a label placed on an image, read-only. x and y are ints returned unchanged, and the class
 * sets no range or unit for them.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A label placed on an image at a position.
 */
public class StyleLabelInfo implements Serializable {
    private String direction;
    /**
     * An int order or slot returned as stored. The class does not check that it is unique.
     */
    private int index;
    private String title;
    private int x;
    private int y;

    public String getDirection() {
        return direction;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
