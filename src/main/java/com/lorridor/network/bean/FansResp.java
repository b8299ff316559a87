/*
 * Holds one page of followers as media entries; wp is the cursor to ask for the next page and end
 * marks the last page.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.MediaInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 624 (3/media/myFollower): a page of followers.
 */
public class FansResp implements Serializable {
    private List<MediaInfo> medias;
    private String wp;
    private boolean end;

    public List<MediaInfo> getMedias() {
        return medias;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
