package com.alipay.sdk.app;

// Billing stand-in for Alipay's payment: no payment can be made here, so payV2 answers unpaid
// (resultStatus 6001, cancelled by the user) unless a test set another answer with
// setResultStatus.

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";
    private static String lastOrderInfo;

    /** For tests: the resultStatus that payV2 answers ("9000" paid, "6001" cancelled). */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** For tests: the order string that payV2 was last asked to pay. */
    public static String lastOrderInfo() {
        return lastOrderInfo;
    }

    public PayTask(Activity activity) {
    }

    /**
     * This answers at once and never shows Alipay's payment page.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "6001".equals(resultStatus) ? "用户中途取消" : "");
        return result;
    }
}
