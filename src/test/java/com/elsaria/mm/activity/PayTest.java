/*
 * Checks paying for a boarded trip from OrderPayActivity, with or without a coupon, through WeChat
 * or Alipay. An order is marked paid only when the payment SDK reports success.
 * WXAPIFactory.setPayErrCode and PayTask.setResultStatus choose the answer the SDK classes report.
 * Tests that change them restore -2 and "6001" in finally blocks, which give the cancelled and
 * failed answers the other steps expect. The last test cancels the order between payment and the
 * app's status check, and counts how often the app asks again.
 */
package com.elsaria.mm.activity;

import static com.elsaria.mm.activity.TripsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {

    /** A logged-in passenger whose order an owner took and boarded; the pay screen opened from my trips. */
    static OrderPayActivity payScreen(String phone, String money) {
        // The order must be taken by an owner and then boarded before the trip row offers its pay
        // button.
        logIn(phone);
        TripsTest.order(phone, money);
        BackendServer.takeOrder(TripsTest.owner(), phone);
        BackendServer.boardOrder(phone);
        MyXingActivity trips = start(MyXingActivity.class);
        TripsTest.tap(row(trips, R.id.lv_travel, 0), R.id.btn_travel_qzf);
        OrderPayActivity pay = follow(trips, OrderPayActivity.class);
        // The price shows two decimals: money "50" is shown as ￥50.00.
        assertEquals("￥" + money + ".00", text(pay, R.id.tv_order_pay_price));
        assertEquals("泉城广场-泰山", text(pay, R.id.tv_order_pay_way));
        return pay;
    }

    /** Opens the coupon list from the pay screen and hands its answer back. */
    static DiscountActivity coupons(OrderPayActivity pay, boolean pick) {
        // With pick true, the first coupon is tapped; otherwise the list is left by the back
        // button. Either way DiscountActivity must finish, and its result code and intent are
        // handed to the pay screen by hand.
        click(pay, R.id.ll_order_pay_yhq);
        Intent it = nextStarted(pay);
        DiscountActivity d = start(DiscountActivity.class, it);
        if (pick) {
            ((ListView) d.findViewById(R.id.lv_discount)).performItemClick(row(d, R.id.lv_discount, 0), 0, 0);
        } else {
            click(d, R.id.iv_back);
        }
        assertTrue(d.isFinishing());
        shadowOf(pay).receiveResult(it, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        return d;
    }

    static JsonObject trip(String phone) {
        // Reads the passenger's first open order by user id, which is how each test sees
        // orderstate, paymoney and youhui.
        return post("api_new_order/user_read_order", "user_id", String.valueOf(BackendServer.userId(phone)), "type", "0")
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    static Activity weChat(OrderPayActivity pay) {
        click(pay, R.id.btn_order_pay);
        // The payment answer arrives as a started WXPayEntryActivity; this waits until the app has
        // started it, then runs it with that intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.elsaria.mm.wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
        return start(com.elsaria.mm.wxapi.WXPayEntryActivity.class, answer);
    }

    @Test
    public void paysByWeChatWithTheCouponOnlyWhenWeChatSaysPaid() {
        String phone = newPhone();
        OrderPayActivity pay = payScreen(phone, "50");
        coupons(pay, true);
        assertEquals("95折", text(pay, R.id.tv_order_pay_count));
        // The 95折 coupon takes 50 to 50 × 0.95 = 47.50.
        assertEquals("确认支付：￥47.50", text(pay, R.id.btn_order_pay));
        Activity cancelled = weChat(pay);
        awaitToast("支付取消");
        assertTrue(cancelled.isFinishing());
        // A cancelled WeChat payment leaves the order unpaid (orderstate 0).
        assertEquals(0, trip(phone).get("orderstate").getAsInt());
        WXAPIFactory.setPayErrCode(0);
        try {
            weChat(pay);
            awaitToast("支付成功");
        } finally {
            WXAPIFactory.setPayErrCode(-2);
        }
        assertTrue(pay.isFinishing());
        JsonObject t = trip(phone);
        assertEquals(1, t.get("orderstate").getAsInt());
        assertEquals("47.50", t.get("paymoney").getAsString());
        assertEquals("1", t.get("youhui").getAsString());
        // After paying with the coupon, the user's coupon count is 0, so the coupon was used up.
        assertEquals(0, post("user/selyhj", "user_id", String.valueOf(BackendServer.userId(phone))).getAsJsonObject("data").get("sum").getAsInt());
    }

    @Test
    public void paysByAlipayWithoutCouponOnlyWhenAlipaySaysPaid() {
        String phone = newPhone();
        OrderPayActivity pay = payScreen(phone, "60");
        coupons(pay, false);
        assertEquals("无", text(pay, R.id.tv_order_pay_count));
        assertEquals("确认支付：￥60.00", text(pay, R.id.btn_order_pay));
        // Tapping the Alipay icon switches the payment method before paying.
        click(pay, R.id.iv_order_pay_alipay);
        click(pay, R.id.btn_order_pay);
        awaitToast("支付失败");
        // Without a coupon, the amount sent to Alipay is the full 60.00.
        assertTrue(PayTask.lastOrderInfo().contains("&total_amount=60.00&"));
        assertEquals(0, trip(phone).get("orderstate").getAsInt());
        PayTask.setResultStatus("9000");
        try {
            click(pay, R.id.btn_order_pay);
            awaitToast("支付成功");
        } finally {
            PayTask.setResultStatus("6001");
        }
        assertTrue(pay.isFinishing());
        JsonObject t = trip(phone);
        assertEquals(1, t.get("orderstate").getAsInt());
        assertEquals("60.00", t.get("paymoney").getAsString());
        assertEquals("0", t.get("youhui").getAsString());
    }

    /** The answer after toasts was asked for again only 2 s later, five times in all, each answer toasted. */
    static void askedFiveTimes(int toasts, String toast) {
        for (int i = 1; i <= 6; i++) {
            // For rounds 1 to 5 one new toast is expected each round; round 6 expects the same
            // total as round 5, which proves there is no sixth ask. For example, toasts = 3 gives
            // 4, 5, 6, 7, 8, 8.
            int n = toasts + Math.min(i, 5);
            waitFor(() -> ShadowToast.shownToastCount() >= n);
            // Lets 300 ms of wall time pass, so an extra toast would show up and fail the exact
            // count below.
            long end = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(n, ShadowToast.shownToastCount());
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            // Moves the main looper clock on 2 s, releasing the next delayed status query.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    @Test
    public void aPaidOrderThatWasCancelledMeanwhileIsAskedForFiveTimesTwoSecondsApart() {
        String phone = newPhone();
        OrderPayActivity pay = payScreen(phone, "40");
        WXAPIFactory.setPayErrCode(0);
        Intent answer;
        // Captures WeChat's success answer without starting it, so the order can be cancelled
        // before the app sees the answer.
        try {
            click(pay, R.id.btn_order_pay);
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } finally {
            WXAPIFactory.setPayErrCode(-2);
        }
        // Cancelling on the server means the status check after payment gets -1, which the app
        // toasts and asks again.
        post("api_new_order/cancellation_of_order", "oid", trip(phone).get("oid").getAsString());
        int toasts = ShadowToast.shownToastCount();
        start(com.elsaria.mm.wxapi.WXPayEntryActivity.class, answer);
        askedFiveTimes(toasts, "订单状态异常：-1");

        phone = newPhone();
        pay = payScreen(phone, "40");
        click(pay, R.id.iv_order_pay_alipay);
        String no = trip(phone).get("ordernum").getAsString();
        // The second half repeats the case through Alipay, where the answer comes from a task on
        // the main looper.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        PayTask.setResultStatus("9000");
        try {
            // one task at a time until Alipay has paid, so its answer waits while the order is cancelled
            pay.findViewById(R.id.btn_order_pay).performClick();
            long end = System.currentTimeMillis() + 10000;
            // Runs main-looper tasks one at a time until the Alipay order info for this order
            // number appears, meaning payment has been requested. It stops there, so the success
            // answer is still queued while the order is cancelled. While the looper is idle it
            // spins, waiting for background work to post, and it gives up after 10 s of wall time.
            while (System.currentTimeMillis() < end) {
                if (!main.isIdle()) {
                    // String.valueOf keeps this check working while no order info has been
                    // recorded yet.
                    if (String.valueOf(PayTask.lastOrderInfo()).contains(no)) {
                        break;
                    }
                    main.runOneTask();
                }
            }
            post("api_new_order/cancellation_of_order", "oid", trip(phone).get("oid").getAsString());
            toasts = ShadowToast.shownToastCount();
            askedFiveTimes(toasts, "订单状态异常：-1");
        } finally {
            PayTask.setResultStatus("6001");
        }
    }
}
