package com.lorridor.bean;

import java.io.Serializable;

/**
 * One choice of a filter list: its title and the value sent to the server.
 */
public class FilterInfo implements Serializable {
    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
