package com.lorridor.network.bean;

import com.lorridor.bean.LoginInfo;
import com.lorridor.bean.UserInfo;

import java.io.Serializable;

/**
 * Answer of 518 (1/user/login): the signed-in user and the session cookie to send from now on.
 */
public class LoginResp implements Serializable {
    private UserInfo userInfo;
    private String cookieKey;
    private String cookieValue;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The session cookie as the app keeps it.
     */
    public LoginInfo getLoginInfo() {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setCookieKey(cookieKey);
        loginInfo.setCookieValue(cookieValue);
        return loginInfo;
    }
}
