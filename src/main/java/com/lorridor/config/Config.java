package com.lorridor.config;

import android.text.TextUtils;

/**
 * Run-time settings. The server setting ("xsj.server", e.g. http://127.0.0.1:8080) points every
 * request that would go to one of the app's hosts at that server instead; unset, requests go to
 * the hosts that NetworkApi names.
 */
public class Config {
    public static final String SERVER_PROPERTY = "xsj.server";

    private static Config instance;

    private boolean debugMode;

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * The server every app host is pointed at, or null for the real hosts.
     */
    public String getServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        return TextUtils.isEmpty(server) ? null : server;
    }
}
