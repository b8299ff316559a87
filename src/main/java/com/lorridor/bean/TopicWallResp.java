package com.lorridor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 560 (2/topic/detailWall): the goods wall of a topic with its categories.
 */
public class TopicWallResp implements Serializable {
    private List<CategoryItem> categoryItemList;
    private Wall wall;

    public List<CategoryItem> getCategoryItemList() {
        return categoryItemList;
    }

    public Wall getWall() {
        return wall;
    }
}
