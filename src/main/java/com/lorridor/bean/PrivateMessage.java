/*
 * Carries one private chat message or one chat-list entry. Setters exist for avatar, content,
 * receiver, status, time, user id, cId and mId. Those are enough to build an outgoing message in
 * code and then update it. The error text, unread count, user name, links and media role have
 * getters only and come from filled data.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A private chat message, also used as an entry of the chat list.
 */
public class PrivateMessage implements Serializable {
    private String avatar;
    private String chatLink;
    private String content;
    /**
     * Read-only. The class never fills it when status is set, so the two can be out of step.
     */
    private String errorMsg;
    private String link;
    private int mediaRole;
    private String receiverId;
    /**
     * An int that can be changed after creation, so one message object can move from one send
     * state to another. The class gives the values no meaning.
     */
    private int status;
    private String time;
    /**
     * A stored count with no setter. Clearing unread state locally is not possible through this
     * class.
     */
    private int unReadCount;
    private String userId;
    private String userName;
    /**
     * Accessed as getcId/setcId and getmId/setmId, names formed from the short field names as they
     * stand.
     */
    private String cId;
    private String mId;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getChatLink() {
        return chatLink;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getLink() {
        return link;
    }

    public int getMediaRole() {
        return mediaRole;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }
}
