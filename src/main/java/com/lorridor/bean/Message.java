/*
 * Holds one message-center notification read-only. Nothing here changes a field after it is
 * filled, including the read flag.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A notification of the message center (comment, like or system message).
 */
public class Message implements Serializable {
    private String avatar;
    private String link;
    private int mediaRole;
    private String msgId;
    private String name;
    private String sourceImage;
    private String sourceText;
    private String text;
    /**
     * Time is text, shown as given, and not usable for ordering without parsing.
     */
    private String time;
    /**
     * An int kind code. The class only stores and returns it, and callers choose how to render
     * each value.
     */
    private int type;
    /**
     * Has no setter, so marking a message read locally cannot be done through this class.
     */
    private boolean read;

    public String getAvatar() {
        return avatar;
    }

    public String getLink() {
        return link;
    }

    public int getMediaRole() {
        return mediaRole;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public String getSourceImage() {
        return sourceImage;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public boolean isRead() {
        return read;
    }
}
