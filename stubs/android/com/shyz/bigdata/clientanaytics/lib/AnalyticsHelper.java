/*
 * Stand-in for shyz ClientAnalytics' AnalyticsHelper (not the vendor's code): each call reports one
 * event, named after the method, to the server set with ClientAnalytics.setServerUrl.
 */
package com.shyz.bigdata.clientanaytics.lib;

import android.content.Context;

public final class AnalyticsHelper {
    private AnalyticsHelper() {
    }

    public static void onDesktopIconStart(Context context) {
        ClientAnalytics.report("desktop_icon_start");
    }

    public static void onDesktopIconStartExtra(Context context) {
        ClientAnalytics.report("desktop_icon_start_extra");
    }

    public static void onNotificationClickStart(Context context) {
        ClientAnalytics.report("notification_click_start");
    }

    public static void onAfferPermission(Context context) {
        ClientAnalytics.report("affer_permission");
    }

    public static void onAfferPermissionNotGranted(Context context) {
        ClientAnalytics.report("affer_permission_not_granted");
    }

    public static void onAfferGetUnionId(Context context) {
        ClientAnalytics.report("affer_get_union_id");
    }

    public static void onUnionIdRequest(Context context) {
        ClientAnalytics.report("union_id_request");
    }

    public static void onUnionIdGranted(Context context) {
        ClientAnalytics.report("union_id_granted");
    }

    public static void onPermissionGranted(Context context) {
        ClientAnalytics.report("permission_granted");
    }

    public static void onPermissionDenied(Context context) {
        ClientAnalytics.report("permission_denied");
    }
}
