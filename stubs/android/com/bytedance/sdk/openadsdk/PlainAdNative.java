/*
 * Stand-in for the Pangle/CSJ 4.x ad SDK's ad loader (not the vendor's code): every load answers on
 * the main thread with plain ads (as many as the slot asks, at least one) and never fails.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adstandin.PlainAd;

final class PlainAdNative implements TTAdNative {
    private final Context context;

    PlainAdNative(Context context) {
        this.context = context;
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener, boolean interstitial) {
        PlainAd.post(() -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(new PlainExpressAd(context, slot, interstitial));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    @Override
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    @Override
    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    @Override
    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, true);
    }

    /**
     * The timeout argument is ignored here, and the load never fails or times out, unlike the
     * Pangle SDK, which can report an error or a timeout to the listener.
     */
    @Override
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        PlainAd.post(() -> listener.onSplashAdLoad(new PlainSplashAd(context)));
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        PlainAd.post(() -> {
            PlainVideoAd ad = new PlainVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        PlainAd.post(() -> {
            PlainVideoAd ad = new PlainVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }
}
