/*
 * Stand-in for the Pangle/CSJ 4.x ad SDK's TTAdLoadType (not the vendor's code): whether a load is
 * meant to be shown now or preloaded. The plain stand-in treats both alike.
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
