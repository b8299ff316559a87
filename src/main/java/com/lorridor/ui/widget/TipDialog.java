/*
 * Builder gathers the tip, button texts, colours, callbacks and window size, and Builder.show
 * creates the dialog with the builder's context and theme, applies the cancelable flag and shows
 * it. Showing triggers onCreate, which inflates the layout, sizes the window, overwrites only the
 * texts and colours that were set, and wires both buttons. The dialog keeps a reference to its
 * Builder rather than copying values, so the callbacks are read from it at click time. A button
 * without a callback dismisses the dialog itself; with a callback the dialog stays open unless the
 * callback dismisses it.
 */
package com.lorridor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorridor.R;

/**
 * A dialog with a tip and a left and a right button (typically cancel / confirm), built through
 * {@link Builder}. Each button calls its callback with the dialog; the callback decides whether to
 * dismiss it.
 */
public class TipDialog extends Dialog {

    /**
     * Called when the left button is clicked.
     */
    public interface OnClickLeftCallback {
        void callback(TipDialog dialog);
    }

    /**
     * Called when the right button is clicked.
     */
    public interface OnClickRightCallback {
        void callback(TipDialog dialog);
    }

    private final Builder builder;

    private TipDialog(Builder builder) {
        super(builder.context, builder.theme);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only positive sizes are used as pixels: width 600 gives 600 px, while 0 gives wrap
            // content. MATCH_PARENT (-1) is not positive either, so passing it also yields wrap
            // content.
            lp.width = builder.width > 0 ? builder.width : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = builder.height > 0 ? builder.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        TextView tvTip = (TextView) findViewById(R.id.tv_tip_dialog_tip);
        TextView tvLeft = (TextView) findViewById(R.id.tv_tip_dialog_left);
        TextView tvRight = (TextView) findViewById(R.id.tv_tip_dialog_right);
        // A null tip keeps the layout's own text, but an empty string is still applied and clears
        // it; the button texts below instead skip both null and empty.
        if (builder.tip != null) {
            tvTip.setText(builder.tip);
        }
        // The boxed Integer lets null mean "not set", so an explicit colour value of 0 is still
        // applied.
        if (builder.tipColor != null) {
            tvTip.setTextColor(builder.tipColor);
        }
        if (!TextUtils.isEmpty(builder.leftText)) {
            tvLeft.setText(builder.leftText);
        }
        if (builder.leftTextColor != null) {
            tvLeft.setTextColor(builder.leftTextColor);
        }
        if (!TextUtils.isEmpty(builder.rightText)) {
            tvRight.setText(builder.rightText);
        }
        if (builder.rightTextColor != null) {
            tvRight.setTextColor(builder.rightTextColor);
        }
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is looked up at click time, and it receives the dialog so it can
                // dismiss it.
                if (builder.leftCallback != null) {
                    builder.leftCallback.callback(TipDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.rightCallback != null) {
                    builder.rightCallback.callback(TipDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Collects the dialog's texts, colours and callbacks; {@link #show()} builds and shows it.
     */
    public static class Builder {
        private final Context context;
        private final int theme;
        private final int width;
        private final int height;
        /**
         * Defaults to true, so the back key and outside taps close the dialog unless
         * cancelable(false) is called.
         */
        private boolean cancelable = true;
        private String tip;
        /**
         * Boxed so that a colour left unset (null) leaves the layout's colour untouched.
         */
        private Integer tipColor;
        private String leftText;
        private Integer leftTextColor;
        private String rightText;
        private Integer rightTextColor;
        private OnClickLeftCallback leftCallback;
        private OnClickRightCallback rightCallback;

        /**
         * @param width  window width in px, 0 or less for wrap-content
         * @param height window height in px, 0 or less for wrap-content
         */
        public Builder(Context context, int theme, int width, int height) {
            this.context = context;
            this.theme = theme;
            this.width = width;
            this.height = height;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder tip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder tipColor(int color) {
            this.tipColor = color;
            return this;
        }

        public Builder leftText(String text) {
            this.leftText = text;
            return this;
        }

        public Builder leftTextColor(int color) {
            this.leftTextColor = color;
            return this;
        }

        public Builder rightText(String text) {
            this.rightText = text;
            return this;
        }

        public Builder rightTextColor(int color) {
            this.rightTextColor = color;
            return this;
        }

        public Builder onClickLeftCallback(OnClickLeftCallback callback) {
            this.leftCallback = callback;
            return this;
        }

        public Builder onClickRightCallback(OnClickRightCallback callback) {
            this.rightCallback = callback;
            return this;
        }

        /**
         * Builds the dialog, shows it and returns it.
         */
        public TipDialog show() {
            TipDialog dialog = new TipDialog(this);
            // One flag drives both the back key (setCancelable) and taps outside the window
            // (setCanceledOnTouchOutside).
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            // The first show runs onCreate, so every builder value must be set before this call;
            // later builder changes, other than the callbacks, do not reach the views.
            dialog.show();
            return dialog;
        }
    }
}
