/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk); not the SDK's code. What the app's
 * entry activities implement to receive an answer from IWXAPI.handleIntent.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
