/*
 * Shows a one-button dialog whose click deletes a comment, opens the report screen or deletes a
 * theme reply for the held object id, depending on the action code set beforehand. Callers
 * configure it through the setters and then show it. onCreate reads the label text once, while the
 * click reads objId, action and reportType when it happens. Both delete paths POST the id and, on
 * success, pass position and objId back through DeleteCallback.
 */
package com.lorridor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.bean.CommentResultResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

public class CommentActionDialog extends Dialog {

    /**
     * Action codes for setAction. Any other value, including the initial -1, makes a click only
     * dismiss the dialog.
     */
    public static final int COMMENT_ACTION_REPORT = 1;
    public static final int COMMENT_ACTION_DEL = 0;
    public static final int THEME_REPLY_ACTION_DEL = 2;

    private Context context;

    private String text;

    private int position;

    /**
     * Must be non-empty for a click to do anything. It is posted as commentId or replyId depending
     * on the action.
     */
    private String objId;//comment or reply id

    private String reportType;//objtype

    private int action = -1;

    private DeleteCallback callback;

    public CommentActionDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CommentActionDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        TextView textview = (TextView) findViewById(R.id.report_dialog_text);
        // Concatenating with an empty string shows a null text as the word "null". Text set after
        // the dialog is first created never reaches the view, because onCreate runs only once.
        textview.setText("" + text);
        findViewById(R.id.rl_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty id the click is ignored and the dialog stays open. Otherwise it is
                // dismissed whatever the action, without waiting for any network reply.
                if (!TextUtils.isEmpty(objId)) {
                    switch (action) {
                        case COMMENT_ACTION_DEL:
                            BaseReq req = new BaseReq();
                            req.addContent("commentId", objId);
                            HttpConnection.getInstance().sendPostReq(
                                    NetworkApi.TOPIC_COMMENT_DEL, HttpType.POST,
                                    CommentResultResp.class, new NetworkCallback() {
                                @Override
                                public void onResponse(boolean result, Object msgOrBean) {
                                    // position and objId are read when the reply arrives, not when
                                    // the request was sent. Setters called on this dialog in the
                                    // meantime change what the callback receives.
                                    if (result) {
                                        if (callback != null) {
                                            callback.deleteCallBack(position, objId);
                                        }
                                    } else {
                                        Logger.e("delete_comment", "failed:" + msgOrBean.toString());
                                    }
                                }
                            }, req.getContent());
                            break;
                        case COMMENT_ACTION_REPORT:
                            String uri = "xsj://report";
                            Bundle bundle = new Bundle();
                            bundle.putString("objId", objId);
                            // reportType is null here if setReportType was never called.
                            bundle.putString("type", reportType);
                            UIHelper.startActivity(context, uri, bundle);
                            break;
                        case THEME_REPLY_ACTION_DEL:
                            deleteThemeReply();
                            break;
                        default:
                            break;
                    }

                    dismiss();
                }
            }
        });
    }

    /**
     * Posts replyId to the theme-reply endpoint and parses the reply as BaseResp. Success and
     * failure are handled exactly as on the comment-delete path.
     */
    private void deleteThemeReply() {
        BaseReq req = new BaseReq();
        req.addContent("replyId", objId);
        HttpConnection.getInstance().sendPostReq(
                NetworkApi.THEME_REPLY_DEL, HttpType.POST,
                BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    if (callback != null) {
                        callback.deleteCallBack(position, objId);
                    }
                } else {
                    Logger.e("delete_comment", "failed:" + msgOrBean.toString());
                }
            }
        }, req.getContent());
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setReportType(String reportType){
        this.reportType = reportType;
    }

    public void setObjId(String objId){
        this.objId = objId;
    }

    public void setDeleteCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    /**
     * Called only after a successful delete, with the position and id that are set on the dialog
     * when the reply comes in.
     */
    public interface DeleteCallback {
        void deleteCallBack(int position, String objId);
    }
}
