/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk); not the SDK's code. A WeChat Pay
 * request built from the order the app's server made; extData comes back in the answer.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
