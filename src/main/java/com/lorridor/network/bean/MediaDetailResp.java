package com.lorridor.network.bean;

import com.lorridor.bean.FeedWall;
import com.lorridor.bean.MediaInfo;

import java.io.Serializable;

/**
 * Answer of 606 (3/media/detail): a media account and its feeds.
 */
public class MediaDetailResp implements Serializable {
    private FeedWall feedWall;
    private MediaInfo mediaInfo;

    public FeedWall getFeedWall() {
        return feedWall;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
