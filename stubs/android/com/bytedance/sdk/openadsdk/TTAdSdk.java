/*
 * Stand-in for the Pangle/CSJ 4.x ad SDK's TTAdSdk entry point (not the vendor's code): init records
 * that the SDK is initialised and reports success on the main thread; getAdManager hands out the
 * plain ad manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import adstandin.PlainAd;

public final class TTAdSdk {
    private static volatile boolean initialised;

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new PlainAdNative(context);
        }

        @Override
        public String getSDKVersion() {
            return PlainAd.SDK_VERSION;
        }
    };

    private TTAdSdk() {}

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        initialised = true;
        if (callback != null) PlainAd.post(callback::success);
    }

    public static boolean isInitSuccess() {
        return initialised;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
