package com.lorridor.ui.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.lorridor.R;

/**
 * A goods title TextView whose optional prefix (e.g. "包邮") is shown on a coloured background in
 * front of the title.
 */
public class BgTextView extends TextView {

    public BgTextView(Context context) {
        super(context);
    }

    public BgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the prefix (skipped when empty) on a background, then the title.
     */
    public void setText(String prefix, String title) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(prefix)) {
            String shown = " " + prefix + " ";
            sb.append(shown);
            sb.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                    0, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(' ');
        }
        if (title != null) {
            sb.append(title);
        }
        setText(sb);
    }

    /**
     * Sets the text size in pixels.
     */
    public void setCustomeTextSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
