/*
 * Stand-in for the Tencent GDT ad SDK's SDKStatus (not the vendor's code): the SDK version.
 */
package com.qq.e.comm.managers.status;

import adstandin.PlainAd;

public final class SDKStatus {
    private SDKStatus() {}

    public static String getIntegrationSDKVersion() {
        return PlainAd.SDK_VERSION;
    }
}
