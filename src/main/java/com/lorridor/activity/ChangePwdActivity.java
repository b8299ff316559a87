/*
 * Screen that changes the password: save checks that the old password is not empty and the new one
 * reaches PWD_MIN_LENGTH, then posts both and closes only after a successful answer. A failed
 * answer shows the returned message and leaves the screen open with both fields as typed, so the
 * user can retry.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.constants.CommonConstants;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;

/**
 * Changes the signed-in user's password (524): the old one and a new one of at least
 * PWD_MIN_LENGTH characters.
 */
public class ChangePwdActivity extends BaseActivity {
    private EditText etOldPwd;
    private EditText etNewPwd;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTextTitle(getString(R.string.change_pwd));
        etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        findViewById(R.id.btn_save_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Neither field is trimmed, so leading and trailing spaces count as characters and are
        // sent.
        String oldPwd = etOldPwd.getText().toString();
        String newPwd = etNewPwd.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast(R.string.input_pwd_tip);
            return;
        }
        // Only the new password's length is checked here; nothing compares it with the old one.
        if (newPwd.length() < CommonConstants.PWD_MIN_LENGTH) {
            showToast(R.string.error_pwd_tip);
            return;
        }
        showProgress();
        HttpConnection.getInstance().sendPostReq(NetworkApi.USER_CHANGE_PASSWORD, HttpType.POST, BaseResp.class,
                new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        // The progress shown before the request is hidden whichever way the
                        // request ends.
                        hideProgress();
                        if (!result) {
                            showToast(String.valueOf(msgOrBean));
                            return;
                        }
                        showToast(R.string.change_pwd_success);
                        finish();
                    }
                }, new BasicNameValuePair("oldPassword", oldPwd), new BasicNameValuePair("newPassword", newPwd));
    }
}
