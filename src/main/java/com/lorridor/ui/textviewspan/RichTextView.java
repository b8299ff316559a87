package com.lorridor.ui.textviewspan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView for feed text, which may carry clickable link spans (see RichTextUtil).
 */
public class RichTextView extends TextView {

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
