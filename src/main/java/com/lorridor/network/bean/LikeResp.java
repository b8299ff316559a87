package com.lorridor.network.bean;

import java.io.Serializable;

/**
 * Answer of 619/620 (2/like/feedAdd, feedCancel): the new like count.
 */
public class LikeResp implements Serializable {
    private int likeCount;

    public int getLikeCount() {
        return likeCount;
    }
}
