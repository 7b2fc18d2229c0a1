/*
 * Stand-in for the Tencent GDT ad SDK's NativeADEventListener (not the vendor's code): what a native
 * ad reports once the app has bound it to its views.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
