/*
 * Stand-in for the Baidu ad SDK's SplashInteractionListener (not the vendor's code): what a splash ad
 * reports to the app.
 */
package com.baidu.mobads.sdk.api;

public interface SplashInteractionListener {
    void onADLoaded();

    void onAdFailed(String error);

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onLpClosed();

    void onAdCacheSuccess();

    void onAdCacheFailed();
}
