package com.lorridor.network.bean;

import java.io.Serializable;

/**
 * The unread counts of the message centre: private chats, comments, likes and favourites, and
 * system notifications. Travels in the "new_message" broadcast, so it is Serializable.
 */
public class NewDataResp implements Serializable {
    private int chatCount;
    private int cmtCount;
    private int favLikeCount;
    private int sysMsgCount;

    public int getChatCount() {
        return chatCount;
    }

    public int getCmtCount() {
        return cmtCount;
    }

    public int getFavLikeCount() {
        return favLikeCount;
    }

    public int getSysMsgCount() {
        return sysMsgCount;
    }
}
