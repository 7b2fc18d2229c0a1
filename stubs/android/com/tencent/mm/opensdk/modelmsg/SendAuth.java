/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk); not the SDK's code. Sign-in: the
 * request names a scope and a state; the answer carries a sign-in code and the request's state.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
