package com.lorridor.ijkplayer.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The last play position of each video, kept per URL on the device, so a video resumes where it
 * was left.
 */
public class RecentMediaStorage {
    private static final String PREFS = "recent_media";
    private static RecentMediaStorage instance;
    private final Context context;

    private RecentMediaStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RecentMediaStorage getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RecentMediaStorage(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The saved position (ms) of the url, 0 when there is none.
     */
    public int getProgressByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        return prefs().getInt(url, 0);
    }

    public void saveUrl(String url, int position) {
        if (!TextUtils.isEmpty(url)) {
            prefs().edit().putInt(url, Math.max(position, 0)).apply();
        }
    }
}
