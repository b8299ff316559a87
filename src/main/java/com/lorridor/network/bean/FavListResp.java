package com.lorridor.network.bean;

import com.lorridor.bean.Wall;

import java.io.Serializable;

/**
 * Answer of 527/528 (2/favorite/list, 2/favorite/local): the favourite goods wall.
 */
public class FavListResp implements Serializable {
    private Wall wall;

    public Wall getWall() {
        return wall;
    }
}
