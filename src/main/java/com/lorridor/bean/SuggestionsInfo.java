/*
 * Holds one feedback message. Both fields have setters, so an instance can be filled in code as
 * well as read.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * One message of the feedback conversation.
 */
public class SuggestionsInfo implements Serializable {
    private String content;
    /**
     * An int kind code, stored and returned unchanged.
     */
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
