package com.lorridor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorridor.R;

/**
 * The action dialog of a private message row (long press): one row, "delete" unless another text
 * is set, which hands the row's position to the {@link DeleteCallback} and closes.
 */
public class PrivateMsgActionDialog extends Dialog {

    /**
     * Told which list position the user chose to delete.
     */
    public interface DeleteCallback {
        void deleteCallBack(int position);
    }

    private String text;

    private int position;

    private DeleteCallback callback;

    public PrivateMsgActionDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_private_msg_action);
        setCanceledOnTouchOutside(true);
        TextView textView = (TextView) findViewById(R.id.tv_private_msg_action);
        if (text != null) {
            textView.setText(text);
        }
        findViewById(R.id.rl_private_msg_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.deleteCallBack(position);
                }
                dismiss();
            }
        });
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDeleteCallback(DeleteCallback callback) {
        this.callback = callback;
    }
}
