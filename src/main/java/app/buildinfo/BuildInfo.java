/*
 * Holds fixed build constants: a debug flag, application identifier, build type, time and number,
 * plus a placeholder string for unknown values.
 */
package app.buildinfo;

/**
 * 构建信息
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.github.gzuliyujiang.wheelview";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_TIME = "2021-09-01 06:09";
    public static final String UNKNOWN_VALUE = "unknown";
    public static final String BUILD_NUMBER = "4026924";
}
