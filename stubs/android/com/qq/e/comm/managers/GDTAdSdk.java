/*
 * Stand-in for the Tencent GDT ad SDK's GDTAdSdk entry point (not the vendor's code): init records
 * that the SDK is initialised and the app id.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private static volatile String appId;

    private GDTAdSdk() {}

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }
}
