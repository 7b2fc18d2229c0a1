/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk); not the SDK's code. A plain WeChat
 * that is "installed" and answers at once through the app's own entry activities (the package
 * <application id>.wxapi), as WeChat does:
 * - SendAuth.Req: WXEntryActivity gets a SendAuth.Resp with errCode 0, a fresh sign-in code and the
 *   request's state (the stand-in server turns any code into a WeChat user);
 * - PayReq: WXPayEntryActivity gets a PayResp with errCode -2 (not paid) and the request's extData;
 *   only a test's own call to answerNextPayAsPaid() makes the next answer 0 (paid);
 * - WXLaunchMiniProgram.Req (and any other request): only recorded.
 * Every request is recorded (sent()).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class StandInWXAPI implements IWXAPI {
    private static final String KIND = "standin.wx.kind";
    private static final String ERR_CODE = "standin.wx.errCode";
    private static final String CODE = "standin.wx.code";
    private static final String STATE = "standin.wx.state";
    private static final String PREPAY_ID = "standin.wx.prepayId";
    private static final String EXT_DATA = "standin.wx.extData";

    private static final List<BaseReq> SENT = new ArrayList<>();
    private static boolean payNextAsPaid;

    private final Context context;
    private String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    /** Test hook (the app never calls it): the next PayReq is answered paid (errCode 0). */
    public static synchronized void answerNextPayAsPaid() {
        payNextAsPaid = true;
    }

    /** The requests sent so far, oldest first. */
    public static synchronized List<BaseReq> sent() {
        return new ArrayList<>(SENT);
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return appId != null && !appId.isEmpty();
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        synchronized (StandInWXAPI.class) {
            SENT.add(req);
        }
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            answer("WXEntryActivity", new Intent()
                    .putExtra(KIND, "auth")
                    .putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
                    .putExtra(CODE, "wx-" + UUID.randomUUID().toString().replace("-", ""))
                    .putExtra(STATE, auth.state));
        } else if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            int errCode;
            synchronized (StandInWXAPI.class) {
                errCode = payNextAsPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                payNextAsPaid = false;
            }
            answer("WXPayEntryActivity", new Intent()
                    .putExtra(KIND, "pay")
                    .putExtra(ERR_CODE, errCode)
                    .putExtra(PREPAY_ID, pay.prepayId)
                    .putExtra(EXT_DATA, pay.extData));
        }
        return true;
    }

    /** Starts <application id>.wxapi.<activity> with the answer, as WeChat does. */
    private void answer(String activity, Intent intent) {
        String pkg = context.getPackageName();
        intent.setClassName(pkg, pkg + ".wxapi." + activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        String kind = intent == null ? null : intent.getStringExtra(KIND);
        if (kind == null || handler == null) {
            return false;
        }
        BaseResp resp;
        if (kind.equals("auth")) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(CODE);
            auth.state = intent.getStringExtra(STATE);
            resp = auth;
        } else {
            PayResp pay = new PayResp();
            pay.prepayId = intent.getStringExtra(PREPAY_ID);
            pay.extData = intent.getStringExtra(EXT_DATA);
            resp = pay;
        }
        resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        handler.onResp(resp);
        return true;
    }
}
