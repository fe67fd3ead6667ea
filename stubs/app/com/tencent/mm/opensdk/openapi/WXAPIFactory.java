package com.tencent.mm.opensdk.openapi;

// Billing stand-in for the WeChat open SDK: no WeChat exists here, so sendReq(PayReq) answers at
// once by starting <app package>.wxapi.WXPayEntryActivity with errCode -2 (cancelled, unpaid)
// unless a test set another with setPayErrCode; handleIntent reads that answer back into a
// PayResp for the handler.

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {
    private static final String TYPE = "_wxapi_command_type", ERR_CODE = "_wxapi_baseresp_errcode",
            PREPAY_ID = "_wxapi_payresp_prepayid";
    private static int payErrCode = -2;

    /** For tests: the errCode the next payments answer (0 paid, -1 failed, -2 cancelled). */
    public static void setPayErrCode(int errCode) {
        payErrCode = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Any request but a payment gives false here, while the real SDK sends other kinds
                // to WeChat too.
                if (!(req instanceof PayReq)) return false;
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(TYPE, req.getType())
                        .putExtra(ERR_CODE, payErrCode)
                        .putExtra(PREPAY_ID, ((PayReq) req).prepayId));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -2);
                resp.prepayId = intent.getStringExtra(PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
