package com.tencent.mm.opensdk.openapi;

// Billing stand-in for the WeChat open SDK: the app's handle to WeChat (made by WXAPIFactory).

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
