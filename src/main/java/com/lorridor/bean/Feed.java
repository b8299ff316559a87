/*
 * Carries one entry of the feed detail list as a plain data holder. No constructor sets anything,
 * so every field stays null, 0 or false until it is filled from outside. Only comment and the
 * follow flag can be changed through the class. Every other field has a getter only and keeps the
 * value it was filled with.
 */
package com.lorridor.bean;

import com.lorridor.network.bean.FeedCommentResp;

import java.io.Serializable;
import java.util.List;

/**
 * A feed entry of the feed detail list: text, images, video, goods and comments.
 */
public class Feed implements Serializable {
    private Article article;
    private String avatar;
    private int cmtCount;
    private String cmtLink;
    /**
     * setComment swaps the whole reference and does not merge with what was there before. Anything
     * still holding the old response keeps reading the old data.
     */
    private FeedCommentResp comment;
    private String content;
    private Image image;
    private List<Image> images;
    /**
     * Stored on its own and not computed from items.size(), so getItemCount and the list's length
     * can differ and each must be read where it is meant.
     */
    private int itemCount;
    private List<Goods> items;
    private String link;
    private String mediaId;
    private String publishTime;
    private int showType;
    private String source;
    private VideoInfo video;
    /**
     * Starts false. setIsFollowed is the only way the class changes it, and isFollowed reads it
     * back unchanged.
     */
    private boolean isFollowed;

    public Article getArticle() {
        return article;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCmtCount() {
        return cmtCount;
    }

    public String getCmtLink() {
        return cmtLink;
    }

    public FeedCommentResp getComment() {
        return comment;
    }

    public void setComment(FeedCommentResp comment) {
        this.comment = comment;
    }

    public String getContent() {
        return content;
    }

    public Image getImage() {
        return image;
    }

    public List<Image> getImages() {
        return images;
    }

    public int getItemCount() {
        return itemCount;
    }

    public List<Goods> getItems() {
        return items;
    }

    public String getLink() {
        return link;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getShowType() {
        return showType;
    }

    public String getSource() {
        return source;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public boolean isFollowed() {
        return isFollowed;
    }
}
