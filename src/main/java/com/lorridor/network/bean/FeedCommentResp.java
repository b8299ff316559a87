/*
 * Holds a page of feed comments nested in FeedDetailResp; its comment list can be swapped through
 * setComments while wp and end stay as received.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.Comment;

import java.io.Serializable;
import java.util.List;

/**
 * A page of feed comments with the paging cursor.
 */
public class FeedCommentResp implements Serializable {
    private List<Comment> comments;
    private String wp;
    private boolean end;

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
