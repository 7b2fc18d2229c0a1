/*
 * Stand-in for Umeng's Xiaomi push channel (MiPushRegistar, org.android.agoo.xiaomi), which no
 * registry serves; not the vendor's code. No vendor push service exists here: register only
 * records that it was called.
 */
package org.android.agoo.xiaomi;

import android.content.Context;

public final class MiPushRegistar {
    /** True once register has been called. */
    public static volatile boolean registered;

    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
        registered = true;
    }
}
