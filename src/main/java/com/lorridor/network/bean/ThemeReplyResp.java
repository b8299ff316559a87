package com.lorridor.network.bean;

import com.lorridor.bean.ReplyItem;

import java.io.Serializable;

/**
 * Answer of a theme reply: the reply created.
 */
public class ThemeReplyResp implements Serializable {
    private ReplyItem replyItem;

    public ReplyItem getReplyItem() {
        return replyItem;
    }
}
