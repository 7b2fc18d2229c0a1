/*
 * Stand-in for the Tencent GDT ad SDK's NativeUnifiedAD loader (not the vendor's code): loadData
 * answers on the main thread with as many plain native ads as asked (at least one), never failing.
 */
package com.qq.e.ads.nativ;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adstandin.PlainAd;

public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void loadData(int count) {
        PlainAd.post(() -> {
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new PlainUnifiedData());
            listener.onADLoaded(ads);
        });
    }
}
