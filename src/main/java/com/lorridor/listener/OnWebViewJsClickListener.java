package com.lorridor.listener;

/**
 * A web screen that opens its reply box when the page's comment is tapped; item is the comment's
 * JSON (name, userId, commentId).
 */
public interface OnWebViewJsClickListener {
    void onJsClick(String item);
}
