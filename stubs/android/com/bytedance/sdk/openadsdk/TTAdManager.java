/*
 * Stand-in for the Pangle/CSJ 4.x ad SDK's TTAdManager (not the vendor's code): hands out ad loaders
 * (plain ones, PlainAdNative) and the SDK version.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);

    String getSDKVersion();
}
