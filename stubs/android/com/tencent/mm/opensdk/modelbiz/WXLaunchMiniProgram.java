/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk); not the SDK's code. A request to open
 * a mini program (by its original id and page path); the stand-in only records it.
 */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXLaunchMiniProgram {

    private WXLaunchMiniProgram() {
    }

    public static class Req extends BaseReq {
        public static final int MINIPTOGRAM_TYPE_RELEASE = 0;

        public String userName;
        public String path;
        public int miniprogramType;
    }
}
