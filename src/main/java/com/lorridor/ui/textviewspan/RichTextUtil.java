package com.lorridor.ui.textviewspan;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.lorridor.utils.UIHelper;

/**
 * Builds spans for feed text: HTML links in a view's text become clickable spans that open their
 * link inside the app (xsj:// links by their screen, web links in the web screen).
 */
public class RichTextUtil {

    /**
     * Reads the view's current text as HTML and puts it back with each {@code <a href>} turned into
     * a clickable span; other tags are dropped to their text.
     */
    public static void attachHtmlLink(final TextView textView) {
        Spanned html = Html.fromHtml(textView.getText().toString());
        SpannableStringBuilder sb = new SpannableStringBuilder(html);
        URLSpan[] urls = sb.getSpans(0, sb.length(), URLSpan.class);
        for (URLSpan span : urls) {
            final String link = span.getURL();
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            int flags = sb.getSpanFlags(span);
            sb.removeSpan(span);
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    UIHelper.jumpByUri(widget.getContext(), link);
                }
            }, start, end, flags);
        }
        textView.setText(sb);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
