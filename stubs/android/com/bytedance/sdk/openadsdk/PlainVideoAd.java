/*
 * Stand-in for a Pangle/CSJ 4.x rewarded or full-screen video (not the vendor's code). Showing lays
 * the plain ad box over the activity and reports shown. A rewarded video then reports the video
 * complete, the reward verified and arrived, and closes. A full-screen video reports the video
 * complete and closes when its close mark is tapped. A tap on the ad reports clicked.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import adstandin.PlainAd;

final class PlainVideoAd implements TTRewardVideoAd, TTFullScreenVideoAd {
    private RewardAdInteractionListener reward;
    private FullScreenVideoAdInteractionListener fullScreen;
    private FrameLayout view;

    private void clicked() {
        if (reward != null) reward.onAdVideoBarClick();
        if (fullScreen != null) fullScreen.onAdVideoBarClick();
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
    public void showRewardVideoAd(Activity activity) {
        view = PlainAd.view(activity, "穿山甲激励视频", this::clicked);
        PlainAd.overlay(activity, view);
        PlainAd.post(() -> {
            if (reward != null) reward.onAdShow();
            PlainAd.post(() -> {
                PlainAd.remove(view);
                if (reward == null) return;
                reward.onVideoComplete();
                reward.onRewardVerify(true, 1, "reward", 0, "");
                reward.onRewardArrived(true, 0, new Bundle());
                reward.onAdClose();
            });
        });
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        view = PlainAd.view(activity, "穿山甲全屏视频", this::clicked);
        PlainAd.mark(view, "×", () -> {
            PlainAd.remove(view);
            if (fullScreen != null) fullScreen.onAdClose();
        });
        PlainAd.overlay(activity, view);
        PlainAd.post(() -> {
            if (fullScreen == null) return;
            fullScreen.onAdShow();
            fullScreen.onVideoComplete();
        });
    }
}
