/*
 * Holds one page of notifications from the message index; wp is the cursor for the next page and
 * end marks the last page.
 */
package com.lorridor.network.bean;

import com.lorridor.bean.Message;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 588 (3/message/index): a page of notifications.
 */
public class MyMessageResp implements Serializable {
    private List<Message> messages;
    private String wp;
    private boolean end;

    public List<Message> getMessages() {
        return messages;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
