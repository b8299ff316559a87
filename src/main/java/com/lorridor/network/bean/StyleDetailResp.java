/*
 * Holds a style detail: images, grouped goods, description, share link, first comments with a flag
 * for their end, and the comment and favourite counts. The two counts and the favourite flag have
 * setters, so a caller can change them in place while the lists stay as received.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.Comment;
import com.lorridor.bean.StyleGroupItem;
import com.lorridor.bean.StyleImageInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 537 (1/style/detail): a style detail with images, goods and comments.
 */
public class StyleDetailResp implements Serializable {
    /**
     * Stored apart from comments, so changing the list does not change this count; setCommentCount
     * must keep it in step.
     */
    private int commentCount;
    private List<Comment> comments;
    private String description;
    private int favCount;
    private List<StyleGroupItem> itemsGroup;
    private String shareLink;
    private String styleId;
    private List<StyleImageInfo> styleImageInfos;
    /**
     * Belongs to the comments list as end does in the page holders; there is no cursor field here.
     */
    private boolean cmtIsEnd;
    private boolean isFavorited;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public String getDescription() {
        return description;
    }

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public List<StyleGroupItem> getItemsGroup() {
        return itemsGroup;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getStyleId() {
        return styleId;
    }

    public List<StyleImageInfo> getStyleImageInfos() {
        return styleImageInfos;
    }

    public boolean isCmtIsEnd() {
        return cmtIsEnd;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public boolean isFavorited() {
        return isFavorited;
    }
}
