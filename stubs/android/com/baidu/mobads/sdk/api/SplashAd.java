/*
 * Stand-in for the Baidu ad SDK's SplashAd (not the vendor's code). loadAndShow reports the ad loaded
 * and cached, puts the plain ad box (with a skip mark) into the container and reports it presented;
 * after PlainAd.SPLASH_MS, or on skip, it reports dismissed. A tap reports clicked and, as there is
 * no landing page, the landing page closed.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import adstandin.PlainAd;

public class SplashAd {
    private final Context context;
    private final SplashInteractionListener listener;
    private boolean ended;
    private final Runnable timeOver = this::dismiss;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters,
                    SplashInteractionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAndShow(ViewGroup container) {
        PlainAd.post(() -> {
            listener.onADLoaded();
            listener.onAdCacheSuccess();
            FrameLayout view = PlainAd.view(context, "百度开屏", this::click);
            PlainAd.mark(view, "跳过", this::dismiss);
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdPresent();
            PlainAd.postDelayed(timeOver, PlainAd.SPLASH_MS);
        });
    }

    private void click() {
        if (ended) return;
        listener.onAdClick();
        PlainAd.post(listener::onLpClosed);
    }

    private void dismiss() {
        if (ended) return;
        ended = true;
        PlainAd.cancel(timeOver);
        listener.onAdDismissed();
    }
}
