/*
 * Stand-in for the Tencent GDT ad SDK's RewardVideoAD (not the vendor's code). loadAD reports the ad
 * loaded and cached; showAD lays the plain ad box over the activity, reports shown and exposed,
 * then the video complete, the reward, and closed. A tap reports clicked.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.HashMap;
import java.util.Map;

import adstandin.PlainAd;

public class RewardVideoAD {
    private final RewardVideoADListener listener;
    private DownloadConfirmListener downloadConfirmListener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        PlainAd.post(() -> {
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        FrameLayout view = PlainAd.view(activity, "优量汇激励视频", listener::onADClick);
        PlainAd.overlay(activity, view);
        PlainAd.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            PlainAd.post(() -> {
                PlainAd.remove(view);
                listener.onVideoComplete();
                Map<String, Object> reward = new HashMap<>();
                reward.put("transId", "stand-in");
                listener.onReward(reward);
                listener.onADClose();
            });
        });
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }
}
