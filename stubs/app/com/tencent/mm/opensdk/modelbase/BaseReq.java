package com.tencent.mm.opensdk.modelbase;

// Billing stand-in for the WeChat open SDK: a request to WeChat.

public abstract class BaseReq {
    public abstract int getType();
}
