/*
 * Shows a one-button dialog whose label also decides its action. When the label equals the report
 * string, a click opens the report screen for the comment. When it equals the delete string, a
 * click POSTs a comment delete and, on success, passes the row position back. Callers set the
 * text, comment id and position before showing, and onCreate copies the text to the view only
 * once.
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
import com.lorridor.network.bean.CommentResultResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

public class ReportDialog extends Dialog {
    private TextView textview;
    private Context context;
    private String text;
    private String commentId;
    private int position;
    private DeleteCallback callback;

    public ReportDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ReportDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        textview = (TextView) findViewById(R.id.report_dialog_text);
        // Concatenating with an empty string shows a null text as the word "null".
        textview.setText("" + text);
        findViewById(R.id.rl_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without both a label and a comment id, the click is ignored and the dialog stays
                // open. A label that matches neither string just dismisses the dialog.
                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(commentId)) {
                    // The action depends on the label exactly equal to the localized resource
                    // string, so any other label selects no action.
                    if (context.getResources().getString(R.string.report).equals(text)) {
                        String uri = "xsj://report";
                        Bundle bundle = new Bundle();
                        // The comment id goes under "objId", the key the report screen reads; no
                        // object type is sent.
                        bundle.putString("objId", commentId);
                        UIHelper.startActivity(context, uri, bundle);
                    } else if (context.getResources().getString(R.string.delete).equals(text)) {
                        BaseReq req = new BaseReq();
                        req.addContent("commentId", commentId);
                        HttpConnection.getInstance().sendPostReq(
                                NetworkApi.TOPIC_COMMENT_DEL, HttpType.POST,
                                CommentResultResp.class, new NetworkCallback() {
                            @Override
                            public void onResponse(boolean result, Object msgOrBean) {
                                // position is read when the reply arrives, not when the delete was
                                // sent.
                                if (result) {
                                    if (callback != null) {
                                        callback.callBack(position);
                                    }
                                } else {
                                    Logger.e("delete_comment", "failed:" + msgOrBean.toString());
                                }
                            }
                        }, req.getContent());
                    }
                    // The dialog is dismissed at once, before any delete reply arrives.
                    dismiss();
                }
            }
        });
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDeleteCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    /**
     * Called only after a successful delete, with the position set on the dialog.
     */
    public interface DeleteCallback {
        void callBack(int position);
    }
}
