package com.lorridor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.LoginInfo;
import com.lorridor.constants.CommonConstants;
import com.lorridor.database.dao.UserDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.LoginResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;

/**
 * Sign-in with phone and password (518). On success the session and the user are kept, requests
 * carry the session, user_login_action is broadcast and the screen answers LOGIN_RESULT_SUCCESS
 * with the user; a refusal shows the server's message and keeps the screen.
 */
public class LoginActivity extends BaseActivity {
    public static final String EXTRA_USER_INFO = "user_info";

    private EditText etPhone;
    private EditText etPwd;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.login_title);
        etPhone = (EditText) findViewById(R.id.et_login_phone);
        etPwd = (EditText) findViewById(R.id.et_login_pwd);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        showProgress();
        HttpConnection.getInstance().sendPostReq(NetworkApi.USER_LOGIN, HttpType.POST, LoginResp.class,
                new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        hideProgress();
                        if (result && msgOrBean instanceof LoginResp) {
                            onLogin((LoginResp) msgOrBean);
                        } else {
                            showToast(String.valueOf(msgOrBean));
                        }
                    }
                },
                new BasicNameValuePair("mobile", etPhone.getText().toString().trim()),
                new BasicNameValuePair("password", etPwd.getText().toString()));
    }

    private void onLogin(LoginResp resp) {
        LoginInfo loginInfo = resp.getLoginInfo();
        UserDao.getInstance().saveLoginInfo(loginInfo, resp.getUserInfo());
        XsjApp.getInstance().setUserInfo(resp.getUserInfo());
        HttpConnection.getInstance().setSign(loginInfo.getCookieKey() + "=" + loginInfo.getCookieValue());
        sendBroadcast(new Intent(CommonConstants.USER_LOGIN_ACTION));
        Intent data = new Intent();
        data.putExtra(EXTRA_USER_INFO, resp.getUserInfo());
        setResult(CommonConstants.LOGIN_RESULT_SUCCESS, data);
        finish();
    }
}
