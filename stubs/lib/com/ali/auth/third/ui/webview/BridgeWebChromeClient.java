/*
 * Stand-in for the Alibaba auth SDK's web chrome client (com.ali.auth.third.ui.webview), which no
 * registry serves here: a plain stand-in with the members the app calls; the SDK's own page bridge
 * is not rebuilt.
 */
package com.ali.auth.third.ui.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * A WebChromeClient with the old file-chooser hook that pages of the SDK call.
 */
public class BridgeWebChromeClient extends WebChromeClient {
    /**
     * The file chooser of pages on Android 4.1-4.4; nothing chosen by default.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
