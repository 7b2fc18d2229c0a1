/*
 * Stand-in for the Baidu ad SDK's AdSettings (not the vendor's code): the SDK version.
 */
package com.baidu.mobads.sdk.api;

import adstandin.PlainAd;

public final class AdSettings {
    private AdSettings() {}

    public static String getSDKVersion() {
        return PlainAd.SDK_VERSION;
    }
}
