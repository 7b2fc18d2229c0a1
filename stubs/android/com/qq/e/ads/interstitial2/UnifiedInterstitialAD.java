/*
 * Stand-in for the Tencent GDT ad SDK's UnifiedInterstitialAD (not the vendor's code). loadAD and
 * loadFullScreenAD report the ad received, cached and rendered; show and showFullScreenAD lay the
 * plain ad box over the activity and report opened and exposed. A tap reports clicked; the close
 * mark or close() reports closed.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import adstandin.PlainAd;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private FrameLayout view;
    private VideoOption videoOption;
    private UnifiedInterstitialMediaListener mediaListener;
    private DownloadConfirmListener downloadConfirmListener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        PlainAd.post(() -> {
            listener.onADReceive();
            listener.onVideoCached();
            listener.onRenderSuccess();
        });
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    public void show() {
        showFullScreenAD(activity);
    }

    public void showFullScreenAD(Activity activity) {
        if (view != null) return;
        view = PlainAd.view(activity, "优量汇插屏", listener::onADClicked);
        PlainAd.mark(view, "×", this::close);
        PlainAd.overlay(activity, view);
        PlainAd.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
        });
    }

    /** Closes the ad if it is showing, which the listener hears as closed. */
    public void close() {
        if (view == null) return;
        PlainAd.remove(view);
        view = null;
        listener.onADClosed();
    }

    public void destroy() {
        PlainAd.remove(view);
        view = null;
    }

    /** 1: a picture (2 would be a video). */
    public int getAdPatternType() {
        return 1;
    }

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        mediaListener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }
}
