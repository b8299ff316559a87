package com.lorridor.network.bean;

import com.lorridor.bean.Comment;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 570 (2/comment/list): one page of comments with the paging cursor.
 */
public class AllCommentsResp implements Serializable {
    private List<Comment> comments;
    private String wp;
    private boolean end;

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
