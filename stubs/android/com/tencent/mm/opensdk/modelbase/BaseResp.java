/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk); not the SDK's code. The answer to a
 * request, handed to the app's entry activity through IWXAPI.handleIntent.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    /** The answer codes the app tells apart. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
