/*
 * Stand-in for Umeng's Huawei push channel (HuaWeiRegister, org.android.agoo.huawei), which no
 * registry serves; not the vendor's code. No vendor push service exists here: register only
 * records that it was called.
 */
package org.android.agoo.huawei;

import android.app.Application;

public final class HuaWeiRegister {
    /** True once register has been called. */
    public static volatile boolean registered;

    private HuaWeiRegister() {
    }

    public static void register(Application application) {
        registered = true;
    }
}
