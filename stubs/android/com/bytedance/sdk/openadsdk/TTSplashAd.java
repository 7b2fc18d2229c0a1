/*
 * Stand-in for the Pangle/CSJ 4.x ad SDK's TTSplashAd (not the vendor's code): a splash ad whose view
 * the app places itself. The plain stand-in is PlainSplashAd.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
