/*
 * Stand-in for the JS bridge library (com.github.lzyzsd.jsbridge), which no registry serves here:
 * a small working replacement with the members the app calls.
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Takes the bridge's own links (BridgeWebView.SCHEME...) out of navigation and hands their message
 * to the bridge view; every other link is left to the caller.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    /**
     * True when the url was a bridge message (handled here).
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(BridgeWebView.MESSAGE_PREFIX)) {
            webView.handleMessage(BridgeWebView.decode(url.substring(BridgeWebView.MESSAGE_PREFIX.length())));
            return true;
        }
        return false;
    }
}
