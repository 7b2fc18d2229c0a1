/*
 * Stand-in for Umeng's vivo push channel (VivoRegister, org.android.agoo.vivo), which no registry
 * serves; not the vendor's code. No vendor push service exists here: register only records that it
 * was called.
 */
package org.android.agoo.vivo;

import android.content.Context;

public final class VivoRegister {
    /** True once register has been called. */
    public static volatile boolean registered;

    private VivoRegister() {
    }

    public static void register(Context context) {
        registered = true;
    }
}
