/*
 * Binds one row of a media list from a MediaInfo and lets the user follow or unfollow it in place.
 * bindData paints the name, description, avatar, role badge and follow button, then wires the
 * button. A row that is not followed calls followMedia after a login check; a followed row asks
 * for confirmation and then calls cancelFollowMedia. On success, both requests update the same
 * MediaInfo and button on the UI thread, so a later bindData with that info shows the new state.
 * The context must be a BaseActivity, since the dialog, toasts and runOnUiThread all go through
 * that cast.
 */
package com.lorridor.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.MediaInfo;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.widget.TipDialog;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.UIHelper;

public class FansViewHolder extends BaseViewHolder {

    private TextView tvUserDesc;
    private TextView tvUserName;
    private TextView tvFollow;
    private ImageView ivMediaRole;
    private SimpleDraweeView sdvUserAvatar;

    public FansViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.recycle_item_fans);
        tvUserDesc = (TextView) itemView.findViewById(R.id.tv_user_desc);
        tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
        tvFollow = (TextView) itemView.findViewById(R.id.tv_follow);
        ivMediaRole = (ImageView) itemView.findViewById(R.id.iv_media_role);
        sdvUserAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
    }

    /**
     * Sets all five views on each call and replaces both click listeners, which capture this info.
     */
    public void bindData(final MediaInfo info) {
        tvUserDesc.setText(info.getDesc());
        tvUserName.setText(info.getName());
        FrescoUtils.loadSimpleDraweeView(info.getAvatar(), sdvUserAvatar);
        // A followed item shows the already-followed text in text_color_3 with no icon; otherwise
        // it shows the follow text in text_color_2 with a leading plus drawable. followMedia and
        // cancelFollowMedia apply these same two looks.
        if (info.isFollowed()) {
            tvFollow.setText(context.getResources().getString(R.string.follow_already));
            tvFollow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvFollow.setTextColor(context.getResources().getColor(R.color.text_color_3));
        } else {
            tvFollow.setText(context.getResources().getString(R.string.follow));
            tvFollow.setTextColor(context.getResources().getColor(R.color.text_color_2));
            tvFollow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_plus_color_two),
                    null, null, null);
        }
        // Roles 1, 2 and 4 each show their own badge; 0, 3 and any other value hide it, so a new
        // role needs its own case to appear.
        switch (info.getMediaRole()) {
            case 0:
            case 3:
                ivMediaRole.setVisibility(View.GONE);
                break;
            case 1:
                ivMediaRole.setVisibility(View.VISIBLE);
                ivMediaRole.setImageResource(R.drawable.ic_media_role_02_1);
                break;
            case 2:
                ivMediaRole.setVisibility(View.VISIBLE);
                ivMediaRole.setImageResource(R.drawable.ic_media_role_02_2);
                break;
            case 4:
                ivMediaRole.setVisibility(View.VISIBLE);
                ivMediaRole.setImageResource(R.drawable.ic_media_role_02_4);
                break;
            default:
                ivMediaRole.setVisibility(View.GONE);
                break;
        }
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag at click time rather than at bind time, so a follow that
                // succeeded since binding leads straight to the unfollow dialog.
                if (info.isFollowed()) {
                    // The dialog is three quarters of the display width wide and three quarters of
                    // that high, using integer division: a width of 1080 gives 810 by 606
                    // (810/4=202, times 3).
                    new TipDialog.Builder(context, R.style.reportdialog
                            , ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3,
                            ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3 / 4 * 3)
                            .cancelable(true)
                            .tip(context.getString(R.string.unfollow_tip))
                            .tipColor(context.getResources().getColor(R.color.text_color_1))
                            .leftText(context.getString(R.string.cancel))
                            .leftTextColor(context.getResources().getColor(R.color.text_color_3))
                            .onClickLeftCallback(new TipDialog.OnClickLeftCallback() {
                                @Override
                                public void callback(TipDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .rightText(context.getString(R.string.confirm))
                            .rightTextColor(context.getResources().getColor(R.color.colorPrimary))
                            .onClickRightCallback(new TipDialog.OnClickRightCallback() {
                                @Override
                                public void callback(TipDialog dialog) {
                                    // Only the confirm button unfollows; the left button only
                                    // dismisses.
                                    cancelFollowMedia(info, tvFollow, info.getMediaId());
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Following needs a logged-in user; otherwise the user is sent to login and no
                    // request is made, so nothing is followed until they tap again.
                    if (XsjApp.getInstance().isLogin()) {
                        followMedia(info, tvFollow, info.getMediaId());
                    } else {
                        UIHelper.jumpToLoginIndex(((BaseActivity) context));
                    }
                }
            }
        });
        // Taps on tvFollow are handled by its own listener; a tap on the rest of the row opens the
        // item's link.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startActivity(context, info.getLink());
            }
        });
    }

    /**
     * Records the follow tap for statistics before the request, so it is counted whether or not
     * the request succeeds, then posts mediaId to MEDIA_FOLLOW.
     */
    private void followMedia(final MediaInfo media, final TextView textView, final String mediaId) {
        StatisticsUtils.mediaDeteilClickFollow(context, mediaId);
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_FOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Updating the MediaInfo keeps the followed state when the row is
                            // rebound, and the follow_action broadcast carries the id under
                            // bundle_media_id for any receiver.
                            media.setFollowed(true);
                            textView.setSelected(true);
                            textView.setTextColor(context.getResources().getColor(R.color.text_color_3));
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            textView.setText(context.getResources().getString(R.string.follow_already));
                            context.sendBroadcast(new Intent("follow_action").putExtra("bundle_media_id", mediaId));
                            ((BaseActivity) context).showToast(context.getString(R.string.follow_success));
                        }
                    });
                } else {
                    ((BaseActivity) context).showToast(msgOrBean.toString());
                }
            }
        }, new BasicNameValuePair("mediaId", mediaId));
    }

    /**
     * Sends request 600 with mediaId. On success it reverts the flag, selection, text, colour and icon,
     * and shows no toast.
     */
    private void cancelFollowMedia(final MediaInfo media, final TextView textView, final String mediaId) {
        // Works like followMedia but against MEDIA_UNFOLLOW, with no statistics call.
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_UNFOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Restores the not-followed look that bindData uses and broadcasts
                            // unfollow_action with the same bundle_media_id extra.
                            media.setFollowed(false);
                            textView.setSelected(false);
                            textView.setText(context.getString(R.string.follow));
                            textView.setTextColor(context.getResources().getColor(R.color.text_color_2));
                            textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
                                    R.drawable.ic_plus_color_two), null, null, null);
                            context.sendBroadcast(new Intent("unfollow_action").putExtra("bundle_media_id", mediaId));
                        }
                    });
                } else {
                    ((BaseActivity) context).showToast(msgOrBean.toString());
                }
            }
        }, new BasicNameValuePair("mediaId", mediaId));
    }
}
