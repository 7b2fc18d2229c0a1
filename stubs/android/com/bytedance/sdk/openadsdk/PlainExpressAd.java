/*
 * Stand-in for a Pangle/CSJ 4.x express ad (not the vendor's code). Its view is the plain ad box.
 * render() reports render success and, for feed and draw ads, shown; an interstitial one is shown
 * over the activity by showInteractionExpressAd. A tap reports clicked; the close mark reports
 * closed (onAdDismiss for interstitials, otherwise the dislike callback's choice).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import adstandin.PlainAd;

final class PlainExpressAd implements TTNativeExpressAd {
    /** The interaction type reported with show and click: a landing page. */
    static final int TYPE = 3;

    private final FrameLayout view;
    private final AdSlot slot;
    private final boolean interstitial;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;

    PlainExpressAd(Context context, AdSlot slot, boolean interstitial) {
        this.slot = slot;
        this.interstitial = interstitial;
        view = PlainAd.view(context, "穿山甲 " + slot.getCodeId(), this::click);
        PlainAd.mark(view, "×", this::close);
    }

    private void click() {
        if (listener != null) listener.onAdClicked(view, TYPE);
    }

    private void close() {
        PlainAd.remove(view);
        if (listener instanceof AdInteractionListener) {
            ((AdInteractionListener) listener).onAdDismiss();
        } else if (dislike != null) {
            dislike.onShow();
            dislike.onSelected(0, "不感兴趣", false);
        }
    }

    @Override
    public View getExpressAdView() {
        return view;
    }

    @Override
    public void render() {
        PlainAd.post(() -> {
            if (listener == null) return;
            listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
            if (!interstitial) listener.onAdShow(view, TYPE);
        });
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    @Override
    public void showInteractionExpressAd(Activity activity) {
        PlainAd.overlay(activity, view);
        PlainAd.post(() -> {
            if (listener != null) listener.onAdShow(view, TYPE);
        });
    }
}
