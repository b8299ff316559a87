package com.lorridor.database.greenDao;

/**
 * A like a signed-out user gave on this device: the liked feed's id and when it was given
 * (milliseconds).
 */
public class LikeInfo {
    private String likeId;
    private long time;

    public LikeInfo(String likeId, long time) {
        this.likeId = likeId;
        this.time = time;
    }

    public String getLikeId() {
        return likeId;
    }

    public long getTime() {
        return time;
    }
}
