/*
 * Copies the resultStatus and result keys out of the map that Alipay's payV2 returns. A null map,
 * or a map without a key, leaves that field null.
 */
package com.welsatec.fz.http.bean;

import java.util.Map;

/**
 * 支付宝 payV2 的返回结果
 */
public class AlipayResult {

    private String resultStatus;
    private String result;

    public AlipayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
