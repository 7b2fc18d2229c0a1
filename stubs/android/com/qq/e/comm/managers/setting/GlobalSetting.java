/*
 * Stand-in for the Tencent GDT ad SDK's GlobalSetting (not the vendor's code): keeps the app's
 * choice about collecting the install status; the plain stand-in collects nothing.
 */
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {
    private static volatile boolean collectAppInstallStatus = true;

    private GlobalSetting() {}

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }
}
