/*
 * Holds one page of chat messages for both the chat list and chat detail answers; wp is the cursor
 * for the next page and end marks the last one.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.PrivateMessage;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 625/627 (3/chat/list, 3/chat/detail): a page of chat messages.
 */
public class ChatListResp implements Serializable {
    private List<PrivateMessage> messages;
    private String wp;
    private boolean end;

    public List<PrivateMessage> getMessages() {
        return messages;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
