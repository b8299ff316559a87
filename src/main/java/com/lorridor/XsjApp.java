package com.lorridor;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorridor.bean.UserInfo;
import com.lorridor.database.dao.UserDao;
import com.lorridor.network.bean.InitResp;
import com.lorridor.network.bean.NewDataResp;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: image loaders at start, the signed-in user, and the answers that several
 * screens share (init config, unread counts, the index tab's tag titles).
 */
public class XsjApp extends Application {
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static XsjApp instance;

    /**
     * The signed-in user; null when nobody is signed in.
     */
    public UserInfo userInfo;
    /**
     * How many times in a row a screen has retried a failed request.
     */
    public int retryCount;
    /**
     * Set once the user agreed to play video without wifi.
     */
    public boolean isNoWifiPlayVideoConfirm;

    private String loginType = "";
    private InitResp initResp;
    private NewDataResp newDataResp;
    private List<String> indexTags = new ArrayList<>();
    private Picasso picasso;
    private Tencent tencent;

    public static XsjApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        picasso = new Picasso.Builder(this).build();
        // The user signed in on an earlier run stays signed in, with the request sign restored.
        UserDao.getInstance().restoreLogin();
    }

    public boolean isLogin() {
        return userInfo != null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The signed-in user's id, or "" when nobody is signed in.
     */
    public String getUserIdIfisLogin() {
        return isLogin() ? userInfo.getUserId() : "";
    }

    public String getLoginType() {
        return loginType;
    }

    public InitResp getInitResp() {
        return initResp;
    }

    public void setInitResp(InitResp initResp) {
        this.initResp = initResp;
    }

    public NewDataResp getNewDataResp() {
        return newDataResp;
    }

    public void setNewDataResp(NewDataResp newDataResp) {
        this.newDataResp = newDataResp;
    }

    public List<String> getIndexTags() {
        return indexTags;
    }

    public void setIndexTags(List<String> indexTags) {
        this.indexTags = indexTags;
    }

    public Picasso getPicasso() {
        return picasso;
    }

    /**
     * The QQ SDK's entry point (QQ sign-in itself is a service this app does not rebuild).
     */
    public Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        }
        return tencent;
    }
}
