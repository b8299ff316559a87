/*
 * Screen that edits the nickname: init fills the field from the signed-in user and wires the save
 * button to save. save checks the trimmed length, posts the name, and only after a successful
 * answer updates the in-memory user, stores it through UserDao and broadcasts the change before
 * closing. A failed answer leaves the user unchanged, shows the returned message and keeps the
 * screen open.
 */
package com.lorridor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.UserInfo;
import com.lorridor.constants.BundleConstants;
import com.lorridor.constants.CommonConstants;
import com.lorridor.database.dao.UserDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;

/**
 * Changes the signed-in user's nickname (522, 2 to 10 characters); the new name is kept and
 * broadcast under change_nick_name_action with bundle_nick_name.
 */
public class ChangeNickNameActivity extends BaseActivity {
    private EditText etNickName;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_nick_name;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTextTitle(getString(R.string.change_nick_name));
        etNickName = (EditText) findViewById(R.id.et_nick_name);
        // Null when nobody is signed in; the field then starts empty.
        UserInfo userInfo = XsjApp.getInstance().getUserInfo();
        if (userInfo != null) {
            etNickName.setText(userInfo.getName());
        }
        findViewById(R.id.btn_save_nick_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Trimmed, so spaces around the name neither count toward its length nor get sent.
        final String name = etNickName.getText().toString().trim();
        // Both bounds are inclusive: a name of exactly the minimum or maximum length passes.
        if (name.length() < CommonConstants.NICKNAME_MIN_LENGTH || name.length() > CommonConstants.NICKNAME_MAX_LENGTH) {
            showToast(R.string.nick_name_length_tip);
            return;
        }
        showProgress();
        HttpConnection.getInstance().sendPostReq(NetworkApi.REGISTER_CHANGE_NICKNAME, HttpType.POST, UserInfo.class,
                new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        // The progress shown before the request is hidden on both the failure and
                        // the success path.
                        hideProgress();
                        if (!result) {
                            // On failure msgOrBean carries the message, shown as text.
                            showToast(String.valueOf(msgOrBean));
                            return;
                        }
                        // The user is read again when the answer arrives; if it is null by then,
                        // only the broadcast is sent.
                        UserInfo userInfo = XsjApp.getInstance().getUserInfo();
                        if (userInfo != null) {
                            userInfo.setName(name);
                            UserDao.getInstance().saveUserInfo(userInfo);
                        }
                        Intent intent = new Intent(CommonConstants.CHANGE_NICK_NAME_ACTION);
                        // The broadcast carries the new name so other screens can show it without
                        // reloading the user.
                        intent.putExtra(BundleConstants.BUNDLE_NICK_NAME, name);
                        sendBroadcast(intent);
                        showToast(R.string.change_nick_name_success);
                        finish();
                    }
                }, new BasicNameValuePair("name", name));
    }
}
