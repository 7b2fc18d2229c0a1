/*
 * Stand-in for a Tencent GDT native ad (not the vendor's code). Binding it puts a plain "广告" box into
 * the app's container and reports exposed; a tap on one of the app's click views reports clicked.
 * It has no picture (empty image URL) and no video.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.List;

import adstandin.PlainAd;

final class PlainUnifiedData implements NativeUnifiedADData {
    private NativeADEventListener listener;
    private DownloadConfirmListener downloadConfirmListener;
    private View logo;

    @Override
    public String getTitle() {
        return "广告";
    }

    @Override
    public String getDesc() {
        return "A plain stand-in ad";
    }

    @Override
    public String getImgUrl() {
        return "";
    }

    @Override
    public int getAdPatternType() {
        return 1;
    }

    private void click() {
        if (listener != null) listener.onADClicked();
    }

    @Override
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews) {
        if (container != null) {
            PlainAd.remove(logo);
            logo = PlainAd.view(context, "优量汇", this::click);
            container.addView(logo, logoParams != null ? logoParams : new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END));
        }
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v != null) v.setOnClickListener(x -> click());
            }
        }
        PlainAd.post(() -> {
            if (listener != null) listener.onADExposed();
        });
    }

    /**
     * The video option and media listener are ignored here: a plain box goes into the media view,
     * no video plays and no video event is reported, whereas the SDK plays the ad's video in the
     * media view and reports its progress to that listener.
     */
    @Override
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        mediaView.removeAllViews();
        mediaView.addView(PlainAd.view(mediaView.getContext(), "优量汇", this::click));
    }

    @Override
    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        PlainAd.remove(logo);
        listener = null;
    }
}
