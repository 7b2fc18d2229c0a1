/*
 * Stand-in for the Kuaishou ad SDK's KsAdSDK entry point (not the vendor's code): init records that
 * the SDK is initialised; getLoadManager hands out the plain loader (PlainKsLoadManager).
 */
package com.kwad.sdk.api;

import android.content.Context;

import adstandin.PlainAd;

public final class KsAdSDK {
    private static volatile SdkConfig config;
    private static final KsLoadManager LOAD_MANAGER = new PlainKsLoadManager();

    private KsAdSDK() {}

    public static boolean init(Context context, SdkConfig config) {
        KsAdSDK.config = config;
        return true;
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    public static String getSDKVersion() {
        return PlainAd.SDK_VERSION;
    }
}
