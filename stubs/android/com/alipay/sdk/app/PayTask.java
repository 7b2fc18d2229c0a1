/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk), which needs the Alipay app and its
 * servers; not the SDK's code. payV2 answers at once, as a user who leaves the payment would:
 * resultStatus "6001" (not paid). Only a test's own call to answerNextPayAsPaid() makes the next
 * answer "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean payNextAsPaid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook (the app never calls it): the next payV2 answers "9000". */
    public static synchronized void answerNextPayAsPaid() {
        payNextAsPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = payNextAsPaid;
        payNextAsPaid = false;
        return paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean paid = orderInfo != null && !orderInfo.isEmpty() && takePaid();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "支付未完成");
        result.put("result", "");
        return result;
    }
}
