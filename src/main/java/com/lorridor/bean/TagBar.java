package com.lorridor.bean;

import java.io.Serializable;

/**
 * A tab of a tab bar: its title, type and the value sent to the server.
 */
public class TagBar implements Serializable {
    private String title;
    private int type;
    private String value;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
