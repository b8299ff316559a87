/*
 * Carries a media account's profile and counters. Follow state and follower count are the only
 * fields with setters, so a follow change can be shown locally by updating both together. The
 * class does not link the two.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * A media account (writer): profile, counters and follow state.
 */
public class MediaInfo implements Serializable {
    private String avatar;
    private String chatLink;
    /**
     * The counters here are strings, not ints, so they are shown as given and any arithmetic needs
     * parsing first.
     */
    private String count;
    private String desc;
    /**
     * Settable as text only. After a follow toggle the caller must build the new string itself,
     * for example turning "12" into "13".
     */
    private String followerCount;
    private String likeCount;
    private String link;
    private String mediaId;
    private int mediaRole;
    private String name;
    private String reason;
    /**
     * Changed only through setFollowed. It does not touch followerCount.
     */
    private boolean followed;

    public String getAvatar() {
        return avatar;
    }

    public String getChatLink() {
        return chatLink;
    }

    public String getCount() {
        return count;
    }

    public String getDesc() {
        return desc;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getLink() {
        return link;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getMediaRole() {
        return mediaRole;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
