/*
 * Holds the signed-in user's id, name, avatar and mobile. Unlike the other beans, every field has
 * a setter, so the values can be replaced one at a time.
 */
package com.lorridor.bean;

import java.io.Serializable;

/**
 * The signed-in user as the server describes them.
 */
public class UserInfo implements Serializable {
    /**
     * Each field is null until it is set.
     */
    private String userId;
    private String name;
    private String avatar;
    private String mobile;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
