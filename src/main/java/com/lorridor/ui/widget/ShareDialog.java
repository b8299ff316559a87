/*
 * Builds a bottom-anchored share sheet on the first dialogShow and reuses that same dialog on
 * every later call. The click listeners read the share fields when a button is tapped, not when
 * the sheet is built, so setter calls made after the first show still take effect. Each channel
 * button records a statistics event with the screen name, channel string and link, shows a toast
 * and closes the sheet. The copy button puts the title and link on the clipboard, records the
 * event under "copy_link" and closes the sheet.
 */
package com.lorridor.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorridor.R;
import com.lorridor.statistics.StatisticsUtils;

/**
 * The share sheet of a feed, topic or style: WeChat friends, WeChat moments, QQ and Weibo (their
 * SDKs are not part of this build, so those channels only say so), and copying the link to the
 * clipboard. `from` names the screen for the statistics.
 */
public class ShareDialog {
    private final Activity activity;
    private final String from;
    private String shareImgUrl;
    private String shareLink;
    private String shareTitle;
    private String shareDes;
    private Dialog dialog;

    public ShareDialog(Activity activity, String from) {
        this.activity = activity;
        this.from = from;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareDes(String shareDes) {
        this.shareDes = shareDes;
    }

    /**
     * Shows the sheet at the bottom of the screen.
     */
    public void dialogShow() {
        // Creation and listener binding happen only once per ShareDialog; later calls skip
        // straight to show.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.reportdialog);
            dialog.setContentView(R.layout.dialog_share);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                // Full width with wrap-content height makes the sheet span the screen and take
                // only its content's height; if the window is null the theme's layout is kept.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            // These lookups depend on setContentView above having installed the layout that holds
            // these ids.
            bindChannel(R.id.tv_share_wechat, "wechat");
            bindChannel(R.id.tv_share_moments, "wechat_moments");
            bindChannel(R.id.tv_share_qq, "qq");
            bindChannel(R.id.tv_share_weibo, "weibo");
            dialog.findViewById(R.id.tv_share_copy_link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyLink();
                    // The sheet closes even when no clipboard service was found and nothing was
                    // copied.
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    public boolean isShowing() {
        // False before the first dialogShow, because the dialog does not exist until then.
        return dialog != null && dialog.isShowing();
    }

    /**
     * The statistics call runs before the toast and dismiss; shareLink is passed as it stands, so
     * it is null if setShareLink was never called.
     */
    private void bindChannel(int viewId, final String channel) {
        dialog.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.shareToChannel(activity, from, channel, shareLink);
                Toast.makeText(activity, R.string.share_channel_unavailable, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    private void copyLink() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The title becomes the clip's label and the link its text; the statistics event and
            // the toast happen only when the clipboard service exists.
            clipboard.setPrimaryClip(ClipData.newPlainText(shareTitle, shareLink));
            StatisticsUtils.shareToChannel(activity, from, "copy_link", shareLink);
            Toast.makeText(activity, R.string.share_link_copied, Toast.LENGTH_SHORT).show();
        }
    }
}
