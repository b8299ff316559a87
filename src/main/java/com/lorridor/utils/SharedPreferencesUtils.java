/*
 * Reads and writes one private preferences file, opened on each call through the context from
 * XsjApp.getContext(), so callers need no context of their own.
 */
package com.lorridor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorridor.XsjApp;

/**
 * The app's settings file.
 */
public class SharedPreferencesUtils {
    private static final String NAME = "xsj_settings";

    private static SharedPreferences prefs() {
        return XsjApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, but the new value is returned by reads in this
        // process at once.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
