/*
 * Writes to android.util.Log, joining "Xsj" in front of each given tag, so "UIHelper" logs as
 * "XsjUIHelper". Messages pass through String.valueOf, so a null message logs as "null".
 */
package com.lorridor.utils;

import android.util.Log;

/**
 * The app's log lines, all under one tag prefix.
 */
public class Logger {
    private static final String TAG = "Xsj";

    public static void i(String tag, String msg) {
        Log.i(TAG + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(TAG + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG + tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Logs the throwable's stack trace under the bare tag with an empty message.
     */
    public static void p(Throwable e) {
        Log.e(TAG, "", e);
    }
}
