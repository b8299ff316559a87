package com.lorridor.network.bean;

import java.io.Serializable;

/**
 * Answer of a favourite add or cancel: the new favourite count.
 */
public class FavItemResp implements Serializable {
    private int favNum;

    public int getFavNum() {
        return favNum;
    }
}
