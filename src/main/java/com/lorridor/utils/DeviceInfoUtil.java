package com.lorridor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lorridor.constants.CommonConstants;

/**
 * Facts about the device the app runs on: network type and the channel it was packaged for.
 */
public class DeviceInfoUtil {

    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_MOBILE = 1;
    private static final int NETWORK_WIFI = 2;

    /**
     * @return {@link #NETWORK_WIFI} (2) on Wi-Fi or Ethernet, {@link #NETWORK_MOBILE} (1) on any
     * other connected network, {@link #NETWORK_NONE} (0) when offline
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }

    /**
     * The channel id from the application's meta-data (key XSJ_CHANNEL_ID), or "" when there is
     * none.
     */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null && meta.get(CommonConstants.CHANNEL_ID_METADATA_KEY) != null) {
                return String.valueOf(meta.get(CommonConstants.CHANNEL_ID_METADATA_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.p(e);
        }
        return "";
    }
}
