/*
 * Stand-in for a Kuaishou rewarded video, full-screen video or interstitial (not the vendor's code).
 * Showing lays the plain ad box over the activity and reports the play started. A rewarded video
 * then reports the play ended, the reward verified, and the page dismissed. A full-screen video or
 * interstitial reports the play ended and, when its close mark is tapped, closed. A tap on the ad
 * reports clicked.
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.widget.FrameLayout;

import adstandin.PlainAd;

final class PlainKsVideoAd implements KsRewardVideoAd, KsFullScreenVideoAd, KsInterstitialAd {
    private RewardAdInteractionListener reward;
    private FullScreenVideoAdInteractionListener fullScreen;
    private AdInteractionListener interstitial;
    private FrameLayout view;

    private void click() {
        if (reward != null) reward.onAdClicked();
        if (fullScreen != null) fullScreen.onAdClicked();
        if (interstitial != null) interstitial.onAdClicked();
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        reward = listener;
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        fullScreen = listener;
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener listener) {
        interstitial = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        view = PlainAd.view(activity, "快手激励视频", this::click);
        PlainAd.overlay(activity, view);
        PlainAd.post(() -> {
            if (reward != null) reward.onVideoPlayStart();
            PlainAd.post(() -> {
                PlainAd.remove(view);
                if (reward == null) return;
                reward.onVideoPlayEnd();
                reward.onRewardVerify();
                reward.onPageDismiss();
            });
        });
    }

    @Override
    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        view = PlainAd.view(activity, "快手全屏视频", this::click);
        PlainAd.mark(view, "×", () -> {
            PlainAd.remove(view);
            if (fullScreen != null) fullScreen.onPageDismiss();
        });
        PlainAd.overlay(activity, view);
        PlainAd.post(() -> {
            if (fullScreen == null) return;
            fullScreen.onVideoPlayStart();
            fullScreen.onVideoPlayEnd();
        });
    }

    @Override
    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        view = PlainAd.view(activity, "快手插屏", this::click);
        PlainAd.mark(view, "×", () -> {
            PlainAd.remove(view);
            if (interstitial == null) return;
            interstitial.onAdClosed();
            interstitial.onPageDismiss();
        });
        PlainAd.overlay(activity, view);
        PlainAd.post(() -> {
            if (interstitial == null) return;
            interstitial.onAdShow();
            interstitial.onVideoPlayStart();
            interstitial.onVideoPlayEnd();
        });
    }
}
