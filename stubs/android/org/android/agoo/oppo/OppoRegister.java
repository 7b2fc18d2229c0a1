/*
 * Stand-in for Umeng's OPPO push channel (OppoRegister, org.android.agoo.oppo), which no registry
 * serves; not the vendor's code. No vendor push service exists here: register only records that it
 * was called.
 */
package org.android.agoo.oppo;

import android.content.Context;

public final class OppoRegister {
    /** True once register has been called. */
    public static volatile boolean registered;

    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
        registered = true;
    }
}
