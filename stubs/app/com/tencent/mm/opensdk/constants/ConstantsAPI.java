package com.tencent.mm.opensdk.constants;

// Billing stand-in for the WeChat open SDK: the command type of a payment.

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;
}
