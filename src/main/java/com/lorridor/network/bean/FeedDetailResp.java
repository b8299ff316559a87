/*
 * Holds a feed detail page: author avatar and media link, title, time and source, cover image or
 * video, content modules, goods groups, tags, like and comment counts, a first page of comments,
 * more feeds and share info. It extends BaseItem, whose favourite flag it sets through
 * setIsFavorited, while the follow flag lives here with its own setter. Of the counters and flags,
 * only the favourite and follow state can be changed after filling; the like count, liked flag and
 * comment count have no setters.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.BaseItem;
import com.lorridor.bean.FeedDetailModule;
import com.lorridor.bean.FeedItem;
import com.lorridor.bean.FeedItemTag;
import com.lorridor.bean.GoodsGroup;
import com.lorridor.bean.Image;
import com.lorridor.bean.ShareInfo;
import com.lorridor.bean.VideoInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 614 (2/feed/detail): a feed detail page.
 */
public class FeedDetailResp extends BaseItem {
    private String avatar;
    private int cmtCount;
    private String cmtLink;
    private String commentObjId;
    private int commentType;
    /**
     * Nested page holder with its own wp and end; cmtCount is a separate total and is not updated
     * from it.
     */
    private FeedCommentResp comments;
    private Image coverImage;
    private List<GoodsGroup> itemGroup;
    private int likeCount;
    private String mediaId;
    private String mediaLink;
    private int mediaRole;
    private List<FeedDetailModule> modules;
    private List<FeedItem> more;
    private ShareInfo shareInfo;
    private String source;
    private List<FeedItemTag> tags;
    private String time;
    private String title;
    private VideoInfo video;
    private boolean liked;
    /**
     * Read by isFollowed() and written by setIsFollowed(); a primitive, so false unless set.
     */
    private boolean isFollowed;

    public String getAvatar() {
        return avatar;
    }

    public int getCmtCount() {
        return cmtCount;
    }

    public String getCmtLink() {
        return cmtLink;
    }

    public String getCommentObjId() {
        return commentObjId;
    }

    public int getCommentType() {
        return commentType;
    }

    public FeedCommentResp getComments() {
        return comments;
    }

    public Image getCoverImage() {
        return coverImage;
    }

    public List<GoodsGroup> getItemGroup() {
        return itemGroup;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaLink() {
        return mediaLink;
    }

    public int getMediaRole() {
        return mediaRole;
    }

    public List<FeedDetailModule> getModules() {
        return modules;
    }

    public List<FeedItem> getMore() {
        return more;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public String getSource() {
        return source;
    }

    public List<FeedItemTag> getTags() {
        return tags;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Keeps the favourite flag in BaseItem through its setFavorited rather than in a field of this
     * class.
     */
    public void setIsFavorited(boolean isFavorited) {
        setFavorited(isFavorited);
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public boolean isFollowed() {
        return isFollowed;
    }
}
