/*
 * Stand-in for a Kuaishou splash ad (not the vendor's code). getView gives the plain ad box with a
 * skip mark and reports the show started; after PlainAd.SPLASH_MS it reports the show ended, on skip
 * skipped. A tap reports clicked.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import adstandin.PlainAd;

final class PlainKsSplashAd implements KsSplashScreenAd {
    private SplashScreenAdInteractionListener listener;
    private boolean ended;
    private final Runnable showEnd = () -> end(false);

    private void end(boolean skipped) {
        if (ended) return;
        ended = true;
        PlainAd.cancel(showEnd);
        if (skipped) listener.onSkippedAd();
        else listener.onAdShowEnd();
    }

    @Override
    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        this.listener = listener;
        FrameLayout view = PlainAd.view(context, "快手开屏", () -> {
            if (!ended) listener.onAdClicked();
        });
        PlainAd.mark(view, "跳过", () -> end(true));
        PlainAd.post(listener::onAdShowStart);
        PlainAd.postDelayed(showEnd, PlainAd.SPLASH_MS);
        return view;
    }
}
