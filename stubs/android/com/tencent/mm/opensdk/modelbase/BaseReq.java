/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which WeChat sign-in and pay need and
 * which cannot work here (no WeChat app, no WeChat servers); not the SDK's code. A request the app
 * hands to IWXAPI.sendReq.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
