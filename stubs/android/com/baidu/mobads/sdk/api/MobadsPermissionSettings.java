/*
 * Stand-in for the Baidu ad SDK's MobadsPermissionSettings (not the vendor's code): keeps what the
 * app allows the SDK to read; the plain stand-in reads nothing.
 */
package com.baidu.mobads.sdk.api;

public final class MobadsPermissionSettings {
    private static volatile boolean readDeviceId;
    private static volatile boolean appList;
    private static volatile boolean location;
    private static volatile boolean storage;

    private MobadsPermissionSettings() {}

    public static void setPermissionReadDeviceID(boolean allowed) {
        readDeviceId = allowed;
    }

    public static void setPermissionAppList(boolean allowed) {
        appList = allowed;
    }

    public static void setPermissionLocation(boolean allowed) {
        location = allowed;
    }

    public static void setPermissionStorage(boolean allowed) {
        storage = allowed;
    }
}
