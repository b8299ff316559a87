/*
 * Holds the body shared by the feed stream answers: theme banners, slide banners, a tag banner and
 * tag cover, tab bars, a goods wall, a feed wall and a headline block. One class serves several
 * endpoints, so any part an answer does not fill stays null; callers check the part they need
 * before use.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.BannerInfo;
import com.lorridor.bean.FeedItemTag;
import com.lorridor.bean.FeedTagCover;
import com.lorridor.bean.FeedWall;
import com.lorridor.bean.TagBar;
import com.lorridor.bean.ThemeInfo;
import com.lorridor.bean.Wall;
import com.lorridor.bean.XsjTouTiao;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the feed stream requests (3/timeline/index, 2/feed/tag, 2/feed/style, ...).
 */
public class IndexResp implements Serializable {
    /**
     * Theme banners, a separate list from slideBanners, which use BannerInfo.
     */
    private List<ThemeInfo> banners;
    private FeedTagCover feedTagCover;
    private FeedWall feedWall;
    private List<BannerInfo> slideBanners;
    private List<FeedItemTag> tagBanner;
    private List<TagBar> tagBars;
    private Wall wall;
    private XsjTouTiao xsjTouTiao;

    public List<ThemeInfo> getBanners() {
        return banners;
    }

    public FeedTagCover getFeedTagCover() {
        return feedTagCover;
    }

    public FeedWall getFeedWall() {
        return feedWall;
    }

    public List<BannerInfo> getSlideBanners() {
        return slideBanners;
    }

    public List<FeedItemTag> getTagBanner() {
        return tagBanner;
    }

    public List<TagBar> getTagBars() {
        return tagBars;
    }

    public Wall getWall() {
        return wall;
    }

    public XsjTouTiao getXsjTouTiao() {
        return xsjTouTiao;
    }
}
