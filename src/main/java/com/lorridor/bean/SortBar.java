package com.lorridor.bean;

import java.io.Serializable;

/**
 * A sort option of a goods list: the request key and its default value.
 */
public class SortBar implements Serializable {
    private int defaultSort;
    private String key;
    private String cId;
    private String title;

    public int getDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(int defaultSort) {
        this.defaultSort = defaultSort;
    }

    public String getKey() {
        return key;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getTitle() {
        return title;
    }
}
