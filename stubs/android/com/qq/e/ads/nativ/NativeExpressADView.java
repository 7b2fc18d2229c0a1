/*
 * Stand-in for the Tencent GDT ad SDK's NativeExpressADView (not the vendor's code): the express ad,
 * a plain ad box that the app adds to its layout. render() reports rendered and exposed; a tap
 * reports clicked; the close mark reports closed.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.pi.AdData;

import adstandin.PlainAd;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final AdData data = new AdData();
    private NativeExpressMediaListener mediaListener;
    private DownloadConfirmListener downloadConfirmListener;

    NativeExpressADView(Context context, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        FrameLayout ad = PlainAd.view(context, "优量汇 " + posId, () -> listener.onADClicked(this));
        PlainAd.mark(ad, "×", () -> listener.onADClosed(this));
        addView(ad);
    }

    public AdData getBoundData() {
        return data;
    }

    public void render() {
        PlainAd.post(() -> {
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }

    /** Plain ads are pictures: there is no video to load, so it is ready at once. */
    public void preloadVideo() {
        PlainAd.post(() -> {
            if (mediaListener != null) mediaListener.onVideoCached(this);
        });
    }

    public void destroy() {
        PlainAd.remove(this);
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
        mediaListener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }
}
