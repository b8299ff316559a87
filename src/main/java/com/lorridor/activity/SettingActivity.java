/*
 * Shows the signed-in user's settings: avatar, nickname and a masked phone number, with a bind
 * button or a change-password entry depending on whether a phone exists. onCreate registers a
 * receiver for nickname-change and phone-bind broadcasts and unregisters it in onDestroy. Tapping
 * the avatar opens a picture picker, whose result is compressed and uploaded, then written to
 * memory and the user store and rebroadcast. Logout goes through a confirm dialog and a server
 * request, after which local session data is cleared whatever the server answered.
 */
package com.lorridor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.LoginInfo;
import com.lorridor.bean.UserInfo;
import com.lorridor.constants.CommonConstants;
import com.lorridor.database.dao.CommonKVDao;
import com.lorridor.database.dao.UserDao;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.TipDialog;
import com.lorridor.utils.BitmapHelper;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

public class SettingActivity extends BaseActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy; it updates the nickname and phone rows
     * from broadcasts.
     */
    private SettingReceiver receiver;

    private RelativeLayout rlUserAvatar;

    private SimpleDraweeView ivUserAvatar;

    private TextView tvNickName;

    private Button btnBind;

    private ProgressDialog progressDialog;

    private Transformation transformation;

    private TextView tvPhone;

    private LinearLayout llPhone;

    private TextView tvChangePwd;

    /**
     * Captured from the application when the activity is constructed. initData and the avatar
     * upload read this reference, while the receiver reads the application's current user info.
     */
    private UserInfo userInfo = XsjApp.getInstance().userInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting_index;
    }

    /**
     * Path of the chosen picture. toUploadFile replaces it with the path of the compressed copy.
     */
    private String picPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are handled in SettingReceiver.onReceive.
        intentFilter.addAction("change_nick_name_action");
        intentFilter.addAction("bind_mobile_success");
        receiver = new SettingReceiver();
        // Registered here and unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);
        setTitle(R.string.setting);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        rlUserAvatar = (RelativeLayout) findViewById(R.id.rl_user_avatar);
        rlUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this,
                        SelectPicActivity.class);
                // The picked path comes back through onActivityResult under the same request code.
                startActivityForResult(intent, CommonConstants.TO_SELECT_PHOTO);
            }
        });

        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        ivUserAvatar = (SimpleDraweeView) findViewById(R.id.iv_user_avatar);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        btnBind = (Button) findViewById(R.id.btn_bind);
        Button btnLogout = (Button) findViewById(R.id.btn_logout);
        tvChangePwd = (TextView) findViewById(R.id.ll_change_pwd);
        tvChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.jumpToChangePwd(SettingActivity.this);
            }
        });

        final LinearLayout llNickName = (LinearLayout) findViewById(R.id.ll_nickname);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is three quarters of the display width wide, and its height is three
                // quarters of that width. Example: a 1080 px width gives 1080 / 4 * 3 = 810 wide
                // and 810 / 4 * 3 = 202 * 3 = 606 high, with integer division.
                new TipDialog.Builder(SettingActivity.this, R.style.reportdialog, getWindowManager().getDefaultDisplay().getWidth() / 4 * 3,
                        (getWindowManager().getDefaultDisplay().getWidth() / 4 * 3) / 4 * 3).cancelable(true).tip(SettingActivity.this.getString(R.string.login_out_tip))
                        .tipColor(getResources().getColor(R.color.text_color_1))
                        .leftText(SettingActivity.this.getString(R.string.cancel))
                        .leftTextColor(getResources().getColor(R.color.text_color_3))
                        .onClickLeftCallback(new TipDialog.OnClickLeftCallback() {
                            @Override
                            public void callback(TipDialog dialog) {
                                dialog.dismiss();
                            }
                        }).rightText(SettingActivity.this.getString(R.string.confirm))
                        .rightTextColor(getResources().getColor(R.color.colorPrimary))
                        .onClickRightCallback(new TipDialog.OnClickRightCallback() {
                            @Override
                            public void callback(TipDialog dialog) {
                                dialog.dismiss();
                                doLogout();
                            }
                        }).show();
            }
        });
        llNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.jumpToChangeNickName(SettingActivity.this);
            }
        });
        // Used only by the avatar upload, separately from the base showProgress indicator.
        progressDialog = new ProgressDialog(this);
    }

    @Override
    public void initData() {
        // With no user info, the views keep their layout defaults and no listeners are set.
        if (userInfo != null) {
            String phone = userInfo.getMobile();
            if (!TextUtils.isEmpty(phone)) {
                llPhone.setVisibility(View.VISIBLE);
                // Keeps the first three and last four characters. Example: 13812345678 becomes
                // 138****5678.
                phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
                tvPhone.setText(phone);
                btnBind.setVisibility(View.GONE);
                tvChangePwd.setVisibility(View.VISIBLE);
            } else {
                llPhone.setVisibility(View.GONE);
                btnBind.setVisibility(View.VISIBLE);
                tvChangePwd.setVisibility(View.GONE);
                // The bind listener is attached only when no phone is present.
                btnBind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String uri = "xsj://blind_mobile";
                        Bundle bundle = new Bundle();
                        // Passes the current login type to the bind screen in the bundle.
                        bundle.putString("bundle_third_login_type", XsjApp.getInstance().getLoginType());
                        UIHelper.startActivity(SettingActivity.this, uri, bundle);
                    }
                });
            }

            tvNickName.setText(userInfo.getName());
            // An empty avatar string leaves the view's default image.
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                FrescoUtils.loadSimpleDraweeViewByTag(ivUserAvatar, userInfo.getAvatar());
            }
        }
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result with the photo request code triggers an upload, reading
        // the path from the photo_path extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CommonConstants.TO_SELECT_PHOTO) {
                picPath = data.getStringExtra("photo_path");
                Logger.i(getTag(), "最终选择的图片=" + picPath);
                toUploadFile();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void doLogout() {
        showProgress();
        HttpConnection.getInstance().sendReq(NetworkApi.USER_LOGOUT,
                BaseResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        // Local logout runs on both success and failure. It clears the stored
                        // user, the in-memory user and the request sign, then tells listeners
                        // through user_login_action.
                        UserDao.getInstance().clearUserInfo();
                        XsjApp.getInstance().userInfo = null;
                        HttpConnection.getInstance().setSign("");
                        sendBroadcast(new Intent("user_login_action"));
                        showToast(getResources().getString(R.string.logout_success));
                        // 退出qq
                        XsjApp.getInstance().getTencent().logout(getApplicationContext());
                        // Removes the stored third-party login keys along with the QQ logout.
                        CommonKVDao.getInstance().deleteValueByKey("openid");
                        CommonKVDao.getInstance().deleteValueByKey("access_token");
                        CommonKVDao.getInstance().deleteValueByKey("expires_in");
                        // A failed server logout still completes locally; only its message is
                        // added as a toast.
                        if (!result) {
                            showToast(msgOrBean.toString());
                        }
                        hideProgress();
                        // Closes settings once the session is cleared.
                        finish();
                    }
                }, getUriParams());
    }

    private void toUploadFile() {
        progressDialog.setMessage(getString(R.string.uploading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String fileKey = "avatar";
        LoginInfo loginInfo = UserDao.getInstance().getLoginInfo();
        // Compresses the picked image to fit within 400x400 before upload and keeps the returned
        // path.
        picPath = BitmapHelper.compressBitmap(this, picPath, 400, 400, false);
        // Without stored login info, no request is sent and the dialog is simply closed.
        if (loginInfo != null) {
            String url = "http://upload.app.example/api/1/user/changeAvatar";
            HttpConnection.getInstance().postFile(fileKey, picPath, UserInfo.class,
                    url, new NetworkCallback() {
                        @Override
                        public void onResponse(boolean result, final Object msgOrBean) {
                            // Success applies the new avatar on the UI thread. The dialog is
                            // dismissed after either branch.
                            if (result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserInfo info = (UserInfo) msgOrBean;
                                        FrescoUtils.loadSimpleDraweeViewByTag(ivUserAvatar, info.getAvatar());
                                        // Updates the in-memory user and the stored avatar, then
                                        // broadcasts user_avatar_change_action so other screens
                                        // can refresh.
                                        userInfo.setAvatar(info.getAvatar());
                                        UserDao.getInstance().setUserAvatar(info.getAvatar());
                                        sendBroadcast(new Intent("user_avatar_change_action"));
                                        showToast(getString(R.string.upload_success));
                                    }
                                });
                            } else {
                                showToast(msgOrBean.toString());
                            }
                            progressDialog.dismiss();
                        }

                    }, null);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles nickname changes by setting the text from the bundle_nick_name extra. Handles phone
     * binding by showing the masked number and the change-password entry.
     */
    class SettingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("change_nick_name_action".equals(action)) {
                    String name = intent.getStringExtra("bundle_nick_name");
                    if (tvNickName != null) {
                        tvNickName.setText(name);
                    }
                } else if ("bind_mobile_success".equals(action)) {
                    // Reads the application's current user info rather than the userInfo field. If
                    // the mobile is still empty, the rows are left unchanged.
                    if(!TextUtils.isEmpty(XsjApp.getInstance().getUserInfo().getMobile())) {
                        String phone = XsjApp.getInstance().getUserInfo().getMobile();
                        llPhone.setVisibility(View.VISIBLE);
                        // Same three-and-four masking as initData, e.g. 13812345678 becomes
                        // 138****5678.
                        phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
                        tvPhone.setText(phone);
                        btnBind.setVisibility(View.GONE);
                        tvChangePwd.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    @Override
    protected String getTag() {
        return "SettingActivity";
    }
}
