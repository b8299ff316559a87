package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of group-buy entries with the paging cursor.
 */
public class TuanWall implements Serializable {
    private List<TuanItem> tuanItems;
    private String wp;
    private boolean end;

    public List<TuanItem> getTuanItems() {
        return tuanItems;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
