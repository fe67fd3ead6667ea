package com.tencent.mm.opensdk.modelbase;

// Billing stand-in for the WeChat open SDK: WeChat's answer (errCode 0 paid, -1 failed, -2
// cancelled).

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
