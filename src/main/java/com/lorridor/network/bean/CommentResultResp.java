package com.lorridor.network.bean;

import com.lorridor.bean.Comment;

import java.io.Serializable;

/**
 * Answer of 571-573 (2/comment/add, delete, report): the comment concerned.
 */
public class CommentResultResp implements Serializable {
    private Comment comment;

    public Comment getComment() {
        return comment;
    }
}
