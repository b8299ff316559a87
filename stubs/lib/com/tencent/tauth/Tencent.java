/*
 * Stand-in for the QQ SDK's Tencent entry point (QQ sign-in is a service that is not rebuilt here,
 * and no registry serves the SDK). Only what the app calls: an instance per app id, and logout.
 * Since nobody signs in through QQ in this build, there is never a QQ session: logout has nothing
 * to end.
 */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Ends the QQ session of this app id; there is none to end here.
     */
    public void logout(Context context) {
    }
}
