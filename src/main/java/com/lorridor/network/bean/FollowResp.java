package com.lorridor.network.bean;

import com.lorridor.bean.FeedWall;
import com.lorridor.bean.MediaInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 618 (2/timeline/follow): followed feeds and recommended media.
 */
public class FollowResp implements Serializable {
    private FeedWall list;
    private Media media;

    public FeedWall getList() {
        return list;
    }

    public Media getMedia() {
        return media;
    }

    /**
     * The recommended media block and how to show it.
     */
    public static class Media implements Serializable {
        private List<MediaInfo> medias;
        private int showType;

        public List<MediaInfo> getMedias() {
            return medias;
        }

        public int getShowType() {
            return showType;
        }
    }
}
