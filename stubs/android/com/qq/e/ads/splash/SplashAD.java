/*
 * Stand-in for the Tencent GDT ad SDK's SplashAD (not the vendor's code). fetchAndShowIn reports the
 * ad loaded, puts the plain ad box (with a skip mark) into the container and reports it presented;
 * after PlainAd.SPLASH_MS, or on skip, it reports dismissed. A tap reports clicked.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;

import adstandin.PlainAd;

public class SplashAD {
    private final Context context;
    private final SplashADListener listener;
    private DownloadConfirmListener downloadConfirmListener;
    private boolean ended;
    private final Runnable timeOver = this::dismiss;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        PlainAd.post(() -> {
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
            FrameLayout view = PlainAd.view(context, "优量汇开屏", () -> {
                if (!ended) listener.onADClicked();
            });
            PlainAd.mark(view, "跳过", this::dismiss);
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            listener.onADTick(PlainAd.SPLASH_MS);
            PlainAd.postDelayed(timeOver, PlainAd.SPLASH_MS);
        });
    }

    private void dismiss() {
        if (ended) return;
        ended = true;
        PlainAd.cancel(timeOver);
        listener.onADDismissed();
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }
}
