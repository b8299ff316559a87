package com.lorridor.statistics;

import android.content.Context;

import com.lorridor.utils.Logger;

/**
 * Uploads the kept analytics events: nothing is sent anywhere, the call is only logged.
 */
public class XsjStatHelper {
    public static void uploadAllToServer(Context context) {
        Logger.i("Statistics", "upload");
    }
}
