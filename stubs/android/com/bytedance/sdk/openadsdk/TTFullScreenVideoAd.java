/*
 * Stand-in for the Pangle/CSJ 4.x ad SDK's TTFullScreenVideoAd (not the vendor's code): a
 * full-screen video and its listener. The plain stand-in is PlainVideoAd.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
