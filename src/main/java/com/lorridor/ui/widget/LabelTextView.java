package com.lorridor.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorridor.R;

/**
 * A TextView that can put a small label (e.g. a tag or "置顶") in front of its text, drawn in white
 * on the app's pink.
 */
public class LabelTextView extends TextView {

    public LabelTextView(Context context) {
        super(context);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the label (skipped when empty) followed by the content.
     */
    public void setLabelAndContent(String label, String content) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(label)) {
            String shown = " " + label + " ";
            sb.append(shown);
            sb.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                    0, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(' ');
        }
        if (content != null) {
            sb.append(content);
        }
        setText(sb);
    }

    /**
     * Drops the label and the text, so a recycled view can be given plain text.
     */
    public void clearText() {
        setText("");
    }
}
