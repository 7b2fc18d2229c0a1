/*
 * Stand-in for a Pangle/CSJ 4.x splash ad (not the vendor's code). Its view is the plain ad box with a
 * skip mark: once the app takes the view it reports shown, and after PlainAd.SPLASH_MS time over;
 * a tap reports clicked, the skip mark skipped.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import adstandin.PlainAd;

final class PlainSplashAd implements TTSplashAd {
    private final FrameLayout view;
    private AdInteractionListener listener;
    private boolean shown;
    private boolean ended;
    private final Runnable timeOver = () -> end(false);

    PlainSplashAd(Context context) {
        view = PlainAd.view(context, "穿山甲开屏", this::click);
        PlainAd.mark(view, "跳过", () -> end(true));
    }

    private void click() {
        if (listener != null && !ended) listener.onAdClicked(view, PlainExpressAd.TYPE);
    }

    private void end(boolean skipped) {
        if (ended) return;
        ended = true;
        PlainAd.cancel(timeOver);
        if (listener == null) return;
        if (skipped) listener.onAdSkip();
        else listener.onAdTimeOver();
    }

    @Override
    public View getSplashView() {
        if (!shown) {
            shown = true;
            PlainAd.post(() -> {
                if (listener != null) listener.onAdShow(view, PlainExpressAd.TYPE);
            });
            PlainAd.postDelayed(timeOver, PlainAd.SPLASH_MS);
        }
        return view;
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
