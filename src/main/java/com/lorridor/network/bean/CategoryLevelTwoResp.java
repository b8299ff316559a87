package com.lorridor.network.bean;

import com.lorridor.bean.SortBar;
import com.lorridor.bean.Wall;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 516/531 (2/category/leveltwo, 2/search/index): sort options and the goods wall.
 */
public class CategoryLevelTwoResp implements Serializable {
    private List<SortBar> sortBar;
    private Wall wall;

    public List<SortBar> getSortBar() {
        return sortBar;
    }

    public Wall getWall() {
        return wall;
    }
}
