/*
 * Shows a message centre with four entries: comments, likes and favourites, system notifications
 * and private chats, each with an unread-count badge. onCreate registers a receiver for the
 * "new_message" broadcast, then fills the badges from the NewDataResp cached in XsjApp. The
 * receiver refreshes the badges from the NewDataResp carried by later broadcasts, and onDestroy
 * unregisters it. init must run before any badge update, because init is where the four badge
 * TextViews are looked up. Tapping an entry opens its screen by URI and hides its badge. Users who
 * are not logged in are sent to login instead for comments, likes and chats.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.network.bean.NewDataResp;
import com.lorridor.utils.DeviceInfoUtil;
import com.lorridor.utils.UIHelper;

public class MessageIndexActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Unread-count badges, assigned in init; each shows its count when that count is above zero
     * and is hidden otherwise.
     */
    private TextView tvCmtCount;
    private TextView tvLikeFavCount;
    private TextView tvSystemNoti;
    private TextView tvPrivateMsgCount;

    private MessageCountReceiver receiver;
    /**
     * Taps on the toolbar title since the last reset; reset on each resume and after the toast is
     * shown.
     */
    private int count = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_messages_index;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new MessageCountReceiver();
        // The same action string is checked again in MessageCountReceiver.onReceive before the
        // extra is read.
        registerReceiver(receiver, new IntentFilter("new_message"));

        // When no counts are cached yet, the badges keep their layout state until a broadcast
        // arrives.
        if (XsjApp.getInstance().getNewDataResp() != null) {
            NewDataResp resp = XsjApp.getInstance().getNewDataResp();
            if (resp.getChatCount() > 0) {
                tvPrivateMsgCount.setText(String.valueOf(resp.getChatCount()));
                tvPrivateMsgCount.setVisibility(View.VISIBLE);
            } else {
                tvPrivateMsgCount.setVisibility(View.GONE);
            }

            if (resp.getCmtCount() > 0) {
                tvCmtCount.setText(String.valueOf(resp.getCmtCount()));
                tvCmtCount.setVisibility(View.VISIBLE);
            } else {
                tvCmtCount.setVisibility(View.GONE);
            }

            if (resp.getFavLikeCount() > 0) {
                tvLikeFavCount.setText(String.valueOf(resp.getFavLikeCount()));
                tvLikeFavCount.setVisibility(View.VISIBLE);
            } else {
                tvLikeFavCount.setVisibility(View.GONE);
            }

            if (resp.getSysMsgCount() > 0) {
                tvSystemNoti.setText(String.valueOf(resp.getSysMsgCount()));
                tvSystemNoti.setVisibility(View.VISIBLE);
            } else {
                tvSystemNoti.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver writes to this activity's views,
        // so it must not outlive the activity.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaving the screen and returning restarts the title tap sequence.
        count = 0;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText(getString(R.string.mine_message));
        // repeated taps on the title show the version and channel
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first five taps only raise count from 0 to 5. The sixth tap shows the toast
                // and resets count to 0, so each toast needs six taps without an intervening
                // resume.
                if (count < 5) {
                    count++;
                } else {
                    count = 0;
                    showToast("1.7.3.0-"+ DeviceInfoUtil.getChannelId(MessageIndexActivity.this.getApplicationContext()));
                }
            }
        });

        // All four entry rows share this activity's onClick, which switches on the view id.
        findViewById(R.id.ll_comment).setOnClickListener(this);
        findViewById(R.id.ll_like_or_fav).setOnClickListener(this);
        findViewById(R.id.ll_system_noti).setOnClickListener(this);
        findViewById(R.id.ll_private_message).setOnClickListener(this);

        // The badge views are found here, so onCreate and the receiver can only touch them after
        // init has run.
        tvCmtCount = (TextView) findViewById(R.id.tv_cmt_count);
        tvLikeFavCount = (TextView) findViewById(R.id.tv_like_count);
        tvSystemNoti = (TextView) findViewById(R.id.tv_system_noti_count);
        tvPrivateMsgCount = (TextView) findViewById(R.id.tv_private_msg_count);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_comment:
                // Hiding the badge only changes this screen; nothing here updates the counts
                // cached in XsjApp, so reopening the screen redraws the badge from that cached
                // response.
                if (XsjApp.getInstance().isLogin()) {
                    UIHelper.jumpByUri(MessageIndexActivity.this, "xsj://msg_comment");
                    tvCmtCount.setVisibility(View.GONE);
                } else {
                    UIHelper.jumpToLogin(MessageIndexActivity.this);
                }
                break;
            case R.id.ll_like_or_fav:
                if (XsjApp.getInstance().isLogin()) {
                    UIHelper.jumpByUri(MessageIndexActivity.this, "xsj://msg_like");
                    tvLikeFavCount.setVisibility(View.GONE);
                } else {
                    UIHelper.jumpToLogin(MessageIndexActivity.this);
                }

                break;
            // System notifications open without a login check, unlike the other three entries.
            case R.id.ll_system_noti:
                UIHelper.jumpByUri(MessageIndexActivity.this, "xsj://msg_sys_notification");
                tvSystemNoti.setVisibility(View.GONE);
                break;
            case R.id.ll_private_message:
                if (XsjApp.getInstance().isLogin()) {
                    UIHelper.jumpByUri(MessageIndexActivity.this, "xsj://chat_list");
                    tvPrivateMsgCount.setVisibility(View.GONE);
                } else {
                    UIHelper.jumpToLogin(MessageIndexActivity.this);
                }
                break;
        }
    }

    /**
     * Updates the badges from a NewDataResp sent as a Serializable extra under the key
     * "bundle_resp_message".
     */
    class MessageCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("new_message".equals(intent.getAction())) {
                NewDataResp resp = (NewDataResp) intent.getSerializableExtra("bundle_resp_message");
                // Ignores a broadcast that carries no counts, and one that arrives while the
                // activity is finishing.
                if (resp != null && !isFinishing()) {
                    // Uses the same rule as onCreate: a count of 0 hides the badge, and a count of
                    // 3 shows "3".
                    if (resp.getChatCount() > 0) {
                        tvPrivateMsgCount.setText(String.valueOf(resp.getChatCount()));
                        tvPrivateMsgCount.setVisibility(View.VISIBLE);
                    } else {
                        tvPrivateMsgCount.setVisibility(View.GONE);
                    }
                    if (resp.getCmtCount() > 0) {
                        tvCmtCount.setText(String.valueOf(resp.getCmtCount()));
                        tvCmtCount.setVisibility(View.VISIBLE);
                    } else {
                        tvCmtCount.setVisibility(View.GONE);
                    }

                    if (resp.getFavLikeCount() > 0) {
                        tvLikeFavCount.setText(String.valueOf(resp.getFavLikeCount()));
                        tvLikeFavCount.setVisibility(View.VISIBLE);
                    } else {
                        tvLikeFavCount.setVisibility(View.GONE);
                    }

                    if (resp.getSysMsgCount() > 0) {
                        tvSystemNoti.setText(String.valueOf(resp.getSysMsgCount()));
                        tvSystemNoti.setVisibility(View.VISIBLE);
                    } else {
                        tvSystemNoti.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
