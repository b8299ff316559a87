package com.lorridor.network.bean;

import com.lorridor.bean.Wall;

import java.io.Serializable;

/**
 * Answer of the goods wall requests: the goods wall.
 */
public class WaterFall implements Serializable {
    private Wall wall;

    public Wall getWall() {
        return wall;
    }
}
