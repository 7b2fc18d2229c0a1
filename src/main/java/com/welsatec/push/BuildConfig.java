package com.welsatec.push;

/**
 * Build constants of the app, as the Android build would generate them.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
