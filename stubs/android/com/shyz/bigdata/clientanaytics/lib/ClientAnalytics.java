/*
 * Stand-in for shyz ClientAnalytics (com.shyz.bigdata.clientanaytics.lib), a private DAU reporter
 * that no registry serves; not the vendor's code. init sends the daily-active report ("active"), and
 * each AnalyticsHelper call one event. A report POSTs the event name, the started-activity count and
 * every value of the ParamsProvider as one JSON object to report/<event> under the server URL on a
 * background thread; the OnHandleListener (send, success, fail) and the OnErrorListener are told on
 * the main thread.
 */
package com.shyz.bigdata.clientanaytics.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ClientAnalytics {
    /** The device and app values sent with every report. */
    public interface ParamsProvider {
        String getVersionName();
        String getVersionCode();
        String getCoid();
        String getAndroidId();
        String getFirstLinkTime();
        String getModel();
        String getDeviceId();
        String getMacAddress();
        String getInstallTime();
        int getNetworkType();
        String getResolution();
        String getDensity();
        String getSdkVersion();
        String getSourceChannel();
        String getAppPackageName();
        String getUpdateTime();
        String getSystemVersion();
        String getImei();
        String getNcoid();
        String getChannel();
        String getBrand();
        String getWifi();
        String getOaid();
        String getIccid();
        String getImsi();
        String getUtdid();
        String getInstallChannel();
        String getUmid();
        String getUnionId();
    }

    /** Answers the number of started activities at the time of a report. */
    public interface ActivityCounter {
        int getActivityCount();
    }

    private static final String TAG = "ClientAnalytics";
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private static volatile String serverUrl;
    private static volatile ParamsProvider params;
    private static volatile ActivityCounter counter;
    private static volatile OnErrorListener errorListener;
    private static volatile OnHandleListener handleListener;
    private static volatile boolean debug;
    private static Handler main;

    private ClientAnalytics() {
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void init(Context context, ParamsProvider provider, ActivityCounter activityCounter) {
        params = provider;
        counter = activityCounter;
        report("active");
    }

    public static void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public static void setOnHandleListener(OnHandleListener listener) {
        handleListener = listener;
    }

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    /** Sends one event; does nothing before init and setServerUrl. */
    static void report(String event) {
        final String url = serverUrl;
        final ParamsProvider p = params;
        if (url == null || p == null) return;
        final int activities = counter == null ? 0 : counter.getActivityCount();
        synchronized (ClientAnalytics.class) {
            if (main == null) main = new Handler(Looper.getMainLooper());
        }
        SENDER.execute(() -> send(url, event, activities, p));
    }

    private static void send(String url, String event, int activities, ParamsProvider p) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject()
                    .put("event", event).put("activityCount", activities)
                    .put("versionName", p.getVersionName()).put("versionCode", p.getVersionCode())
                    .put("coid", p.getCoid()).put("ncoid", p.getNcoid()).put("androidId", p.getAndroidId())
                    .put("deviceId", p.getDeviceId()).put("imei", p.getImei()).put("oaid", p.getOaid())
                    .put("utdid", p.getUtdid()).put("umid", p.getUmid()).put("unionId", p.getUnionId())
                    .put("macAddress", p.getMacAddress()).put("iccid", p.getIccid()).put("imsi", p.getImsi())
                    .put("model", p.getModel()).put("brand", p.getBrand()).put("resolution", p.getResolution())
                    .put("density", p.getDensity()).put("sdkVersion", p.getSdkVersion())
                    .put("systemVersion", p.getSystemVersion()).put("networkType", p.getNetworkType())
                    .put("wifi", p.getWifi()).put("channel", p.getChannel())
                    .put("sourceChannel", p.getSourceChannel()).put("installChannel", p.getInstallChannel())
                    .put("packageName", p.getAppPackageName()).put("firstLinkTime", p.getFirstLinkTime())
                    .put("installTime", p.getInstallTime()).put("updateTime", p.getUpdateTime());
            if (debug) Log.d(TAG, "report " + body);
            conn = (HttpURLConnection) new URL((url.endsWith("/") ? url : url + "/") + "report/" + event).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            tell(0, 0, null);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            tell(code >= 200 && code < 300 ? 1 : 2, code, null);
        } catch (Exception e) {
            tell(2, 0, e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** On the main thread: state 0 sent, 1 succeeded, 2 failed (with the HTTP code or the error). */
    private static void tell(int state, int code, Throwable t) {
        main.post(() -> {
            OnHandleListener handle = handleListener;
            OnErrorListener error = errorListener;
            if (state == 2 && error != null) {
                if (t != null) error.onError(t);
                else error.onErrorCode(code);
            }
            if (handle == null) return;
            if (state == 0) handle.onRequestSend();
            else if (state == 1) handle.onRequestSuccess();
            else handle.onRequestFail();
        });
    }
}
