/*
 * Binds a phone number to the account. The user types a number and taps the send tip to request an
 * SMS captcha, which also starts a once-per-second countdown in BlindMobileHandler; the user then
 * enters the captcha and a password and taps bind. doBlind posts phone, captcha and password; if
 * the reply's body names an account, a dialog asks for confirmation, and confirm posts a second
 * request. Either successful path stores the number in the app's user info, shows a toast,
 * broadcasts "bind_mobile_success" and closes the screen. TextWatchers mirror the inputs into the
 * mobile, verify and pwd fields that the checks and requests read.
 */
package com.lorridor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.BlindMobileCallback;
import com.lorridor.constants.CommonConstants;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.GetCaptchaResp;
import com.lorridor.network.bean.MessageHead;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.TipDialog;

import java.lang.ref.WeakReference;

/**
 * 绑定手机号
 */

public class BlindMobileActivity extends BaseActivity
{

    /**
     * Kept in step with et_mobile by its TextWatcher; null until the field is first edited.
     */
    private String mobile;

    private String verify;

    /**
     * Message code for one countdown tick; the only message the handler acts on.
     */
    public static final int HANDLE_TIME_COUNT = 0x1001;

    private BlindMobileHandler mHandler;

    /**
     * Error text set by checkMobile and checkPwd and shown by the caller when a check fails; it is
     * empty after a passing check.
     */
    private String msg;

    public EditText et_mobile;

    public EditText et_verify;

    public TextView tv_verify;

    public TextView tv_skip;

    private String bindType;

    private Button btn_blind;

    public EditText etPwd;

    private String pwd;

    private ImageView ivEye;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            bindType = getIntent().getExtras().getString("bundle_third_login_type");
        }
    }

    @Override
    protected void init(Bundle savedInstanceState)
    {
        super.init(savedInstanceState);
        // The handler must exist before the send tip can be tapped, because that click starts the
        // countdown through it.
        mHandler = new BlindMobileHandler(BlindMobileActivity.this);
        setTextTitle(getResources().getString(R.string.blind_mobile_number));
        et_mobile = (EditText)findViewById(R.id.et_mobile);
        et_verify = (EditText)findViewById(R.id.et_verify);
        tv_skip = (TextView)findViewById(R.id.tv_skip);
        tv_verify = (TextView)findViewById(R.id.tv_sms_send_tip);
        btn_blind = (Button)findViewById(R.id.btn_blind_mobile);
        etPwd = (EditText)findViewById(R.id.et_pwd);
        ivEye = (ImageView)findViewById(R.id.iv_pwd_eye);

        et_mobile.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int
                    after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int
                    count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                mobile = et_mobile.getText().toString();
            }
        });


        etPwd.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                pwd = etPwd.getText().toString();
            }
        });

        et_verify.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int
                    after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int
                    count)
            {
                // Any edit clears an error marker shown on the captcha field.
                et_verify.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                verify = et_verify.getText().toString();
            }
        });





        ivEye.setOnClickListener(new View.OnClickListener()
                                 {
                                     @Override
                                     public void onClick(View view)
                                     {
                                         // The cursor position is taken before the switch so it
                                         // can be put back at the end of the text; an untyped
                                         // password (null pwd) gives 0.
                                         final int selection = !TextUtils.isEmpty(pwd)?pwd.length():0;
                                         // The eye's selected state tracks visibility: unselected
                                         // means masked, so a tap on an unselected eye reveals the
                                         // text and the next tap masks it again.
                                         if (!ivEye.isSelected())
                                         {
                                             etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                             ivEye.setSelected(true);
                                         } else
                                         {
                                             etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                             ivEye.setSelected(false);
                                         }
                                         etPwd.setSelection(selection);
                                     }
                                 }

        );

        btn_blind.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Checks run in order: captcha present, then password present, then checkPwd's
                // length rule. The first failure shows its toast and no request is sent. The
                // mobile number is not rechecked here.
                if (!TextUtils.isEmpty(verify))
                {
                    if (!TextUtils.isEmpty(pwd))
                    {
                        if(checkPwd())
                        {
                            doBlind();
                        }else
                        {
                            showToast(msg);
                        }
                    } else
                    {
                        showToast(getString(R.string.input_pwd_tip));
                    }
                } else
                {
                    showToast(getString(R.string.et_verify));
                }
            }


        });

        tv_verify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (checkMobile())
                {
                    // The countdown is reset to its full value before the first tick is posted, so
                    // a round started after the resend text appears begins again at
                    // TIME_COUNT_DOWN.
                    sendCaptchaReq();
                    mHandler.resetTimeCount();
                    mHandler.sendEmptyMessage(HANDLE_TIME_COUNT);
                } else
                {
                    showToast(msg);
                }
            }
        });

        tv_skip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    public boolean hasToolbar()
    {
        return true;
    }

    @Override
    protected BackButtonStyle getBackButton()
    {
        return BackButtonStyle.DARK;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_blind_mobile;
    }

    @Override
    protected String getTag()
    {
        return this.getClass().getSimpleName();
    }

    private boolean checkMobile()
    {
        // Only emptiness is checked; any non-empty text passes as a number.
        if (TextUtils.isEmpty(mobile))
        {
            msg = getString(R.string.input_mobile_tip);
            return false;
        }

        msg = "";
        return true;
    }

    private boolean checkPwd()
    {
        // Re-reads the field instead of using the watcher-fed value, so pwd is current even if no
        // edit event fired.
        pwd = etPwd.getText().toString();
        if (TextUtils.isEmpty(pwd))
        {
            msg = getString(R.string.input_pwd_tip);

            return false;
        }
        // Length is counted in chars; a password shorter than PWD_MIN_LENGTH fails with
        // error_pwd_tip.
        if (pwd.length() < CommonConstants.PWD_MIN_LENGTH)
        {
            msg = getString(R.string.error_pwd_tip);

            return false;
        }

        msg = "";
        return true;
    }

    /**
     * 绑定手机号
     */
    private void doBlind()
    {
        BaseReq baseReq = new BaseReq();
        baseReq.addContent("phone", mobile);
        baseReq.addContent("captcha", verify);
        baseReq.addContent("pwd", pwd);
        // The reply is handled three ways. A failure shows the returned message. A MessageHead
        // whose body is a BlindMobileCallback with a non-empty name opens the confirm dialog, and
        // a MessageHead with any other body does nothing. Any other successful reply counts as
        // bound.
        HttpConnection.getInstance().sendPostReq(NetworkApi.BIND_MOBILE, HttpType.POST, BlindMobileCallback.class, new NetworkCallback()
        {
            @Override
            public void onResponse(boolean result, Object msgOrBean)
            {
                if (result)
                {
                    if (msgOrBean instanceof MessageHead)
                    {
                        MessageHead head = (MessageHead)msgOrBean;
                        if (head.getBody() instanceof BlindMobileCallback)
                        {
                            BlindMobileCallback blindMobileCallback = (BlindMobileCallback)head.getBody();
                            if (!TextUtils.isEmpty(blindMobileCallback.getName()))
                            {
                                final String name = blindMobileCallback.getName();
                                // The dialog is three quarters of the display width wide and three
                                // quarters of that high, with integer division: on a 1080-pixel
                                // display the width is 810 and the height 810 / 4 * 3 = 606.
                                TipDialog.Builder builder = new TipDialog.
                                        Builder(BlindMobileActivity.this, R.style.reportdialog,
                                        getWindowManager().getDefaultDisplay().getWidth() / 4 * 3, getWindowManager().getDefaultDisplay().getWidth() / 4 * 3 / 4 * 3).
                                        cancelable(true).tip(getString(R.string.bind_repeat_tip_1) + name + getString(R.string.bind_repeat_tip_2) + name + getString(R.string.bind_repeat_tip_3)).tipColor(getResources().getColor(R.color.text_color_1)).leftText(getString(R.string.cancel)).leftTextColor(getResources().getColor(R.color.text_color_3)).onClickLeftCallback(new TipDialog.OnClickLeftCallback()
                                {
                                    @Override
                                    public void callback(TipDialog tipDialog)
                                    {
                                        // Cancelling closes both the dialog and the screen without
                                        // binding.
                                        tipDialog.dismiss();
                                        finish();
                                    }
                                }).rightText(getString(R.string.confirm)).rightTextColor(getResources().getColor(R.color.colorPrimary)).onClickRightCallback(new TipDialog.OnClickRightCallback()
                                {
                                    @Override
                                    public void callback(TipDialog tipDialog)
                                    {
                                        // Confirming starts the follow-up request before
                                        // dismissing the dialog; the screen stays open until that
                                        // request's reply arrives.
                                        confirm();
                                        tipDialog.dismiss();
                                    }
                                });
                                builder.show();
                            }

                        }

                    } else
                    {
                        // The local user record is updated only after the server accepts, and the
                        // broadcast announces the change to any receiver registered for that
                        // action.
                        XsjApp.getInstance().getUserInfo().setMobile(mobile);
                        showToast(getString(R.string.bind_success_tip));
                        sendBroadcast(new Intent("bind_mobile_success"));
                        finish();
                    }
                } else
                {
                    showToast(msgOrBean.toString());
                }
            }
        }, baseReq.getContent());
    }

    private void confirm()
    {
        BaseReq baseReq = new BaseReq();
        // The follow-up sends only the confirm flag and the password; the phone and captcha from
        // doBlind are not repeated.
        baseReq.addContent("isConfirm", "y");
        baseReq.addContent("pwd", pwd);
        HttpConnection.getInstance().sendPostReq(NetworkApi.CONFIRM_CHANGE, HttpType.POST, BlindMobileCallback.class, new NetworkCallback()
        {
            @Override
            public void onResponse(boolean result, Object msgOrBean)
            {
                if (result)
                {
                    XsjApp.getInstance().getUserInfo().setMobile(mobile);
                    showToast(getString(R.string.bind_success_tip));
                    sendBroadcast(new Intent("bind_mobile_success"));
                    finish();
                }else {
                    showToast(msgOrBean.toString());
                }
            }
        }, baseReq.getContent());
    }

    // 发送验证码
    private void sendCaptchaReq()
    {
        // The progress indicator is hidden in the callback whether or not the request succeeded.
        showProgress();
        // The phone is read straight from the field instead of from mobile, though both hold the
        // same text after any edit.
        BasicNameValuePair nv[] = new BasicNameValuePair[]{
                new BasicNameValuePair("phone", et_mobile.getText().toString()),
                new BasicNameValuePair("type", "type")
        };

        HttpConnection.getInstance().sendReq(NetworkApi.GET_CAPTCHA, GetCaptchaResp.class, new NetworkCallback()
        {
            @Override
            public void onResponse(boolean result, Object msgOrBean)
            {
                if (!result)
                {
                    // Only failures are reported; on success the countdown that is already running
                    // is the only feedback.
                    showToast(msgOrBean.toString());
                }
                hideProgress();
            }
        }, nv);
    }

    /**
     * Static and holding the activity weakly, so delayed countdown messages do not keep a finished
     * activity alive; once the activity is gone, a tick posts no further messages.
     */
    static class BlindMobileHandler extends Handler
    {

        WeakReference<BlindMobileActivity> blindMobileActivity;

        /**
         * Seconds left to show; decremented once per tick and reset by resetTimeCount.
         */
        int timeCount = CommonConstants.TIME_COUNT_DOWN;

        BlindMobileHandler(BlindMobileActivity activity)
        {
            blindMobileActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            BlindMobileActivity activity = blindMobileActivity.get();
            switch (msg.what)
            {
                case HANDLE_TIME_COUNT:

                    if (activity != null && activity.tv_verify != null)
                    {
                        // Each tick shows the remaining count, decrements it and posts the next
                        // tick one second later. Starting from 3, the text shows 3, 2 and 1 a
                        // second apart, and the fourth tick, three seconds in, restores the resend
                        // text and makes it clickable again.
                        if (timeCount > 0)
                        {
                            activity.tv_verify.setText(String.format(activity.getString(R.string.time_count_down_tip), timeCount));
                            timeCount--;
                            sendEmptyMessageDelayed(HANDLE_TIME_COUNT, 1000);
                            // The send tip is marked not clickable for the whole countdown.
                            activity.tv_verify.setClickable(false);
                        } else
                        {
                            activity.tv_verify.setClickable(true);
                            activity.tv_verify.setText(R.string.resend_verify_code);
                        }
                    }
                    break;
            }
        }

        /**
         * Called before each new countdown so it starts at the full value; it does not cancel a
         * tick already queued.
         */
        public void resetTimeCount()
        {
            timeCount = CommonConstants.TIME_COUNT_DOWN;
        }
    }
}
