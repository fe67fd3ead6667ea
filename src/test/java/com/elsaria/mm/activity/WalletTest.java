/*
 * Robolectric tests of the wallet flow against the test backend. Each test logs in a new phone
 * number and reaches the wallet through Home's drawer with wallet(...), then checks where the
 * wallet's rows lead, the coupon list, or the payment-method switches. topUp puts money on the
 * account through two backend calls before any screen opens, so Home and the wallet load the
 * credited balance. The coupon test moves the backend clock and must put it back in its finally
 * block, because the clock is static state that later tests also read.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;

import java.time.Clock;
import java.time.Duration;

import org.junit.Test;

public class WalletTest extends AppTest {

    /** Home's drawer row "我的钱包" opens the wallet, which shows the balance once it has loaded. */
    static WalletActivity wallet(String balance) {
        HomeActivity home = start(HomeActivity.class);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // The drawer's first row also shows the balance, so waiting for it here means the account
        // data has loaded before the row is clicked.
        waitFor(() -> rowText(drawer, 0, R.id.tv_textview3).equals(balance));
        assertEquals("我的钱包", rowText(drawer, 0, R.id.tv_textview1));
        drawer.performItemClick(null, 0, 0);
        WalletActivity wallet = follow(home, WalletActivity.class);
        // Loops until getNextStartedActivity answers null, emptying Home's queue of started
        // intents.
        while (shadowOf(home).getNextStartedActivity() != null) { } // Home's permission request
        // The wallet adds "元" to the same text that the drawer shows, e.g. "12.50" becomes
        // "12.50元".
        waitFor(() -> text(wallet, R.id.tv_wallet_yue).equals(balance + "元"));
        return wallet;
    }

    /** Credits the balance as a paid Alipay top-up from another device would. */
    static void topUp(String userID, String money) {
        // The order number from top_up's data object is sent to sel_top_up, and the test fails
        // unless that call answers code 200.
        String order = post("dingdan/top_up", "user_id", userID, "pay_money", money).getAsJsonObject("data").get("order").getAsString();
        assertEquals(200, post("dingdan/sel_top_up", "order", order).get("code").getAsInt());
    }

    @Test
    public void walletShowsTheBalanceAndOpensItsRows() {
        // A top-up of "12.5" is expected to show as "12.50", with two decimals, in both the drawer
        // and the wallet.
        topUp(logIn(newPhone()), "12.5");
        WalletActivity wallet = wallet("12.50");
        // Each pair is a row's view id and the activity its click must start.
        Object[][] rows = {{R.id.tv_wallet_balance, BalanceActivity.class}, {R.id.tv_wallet_recharge, RechargeActivity.class},
                {R.id.tv_wallet_discount, DiscountActivity.class}, {R.id.tv_wallet_payment, PaymentActivity.class}};
        for (Object[] row : rows) {
            click(wallet, (Integer) row[0]);
            // Each click's intent is taken off the queue here, so the next row's check sees only
            // the intent its own click started.
            Intent next = shadowOf(wallet).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
        click(wallet, R.id.iv_back);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void couponsListTheUsersUsableCouponsAndBackCloses() {
        // No top-up here, so the balance is "0.00". A new account is expected to hold exactly one
        // usable coupon, a 95折 one.
        logIn(newPhone());
        WalletActivity wallet = wallet("0.00");
        click(wallet, R.id.tv_wallet_discount);
        DiscountActivity coupons = follow(wallet, DiscountActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.lv_discount);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("95折", rowText(list, 0, R.id.tv_discount_type));
        // Tapping a coupon is expected to start MyXingActivity.
        list.performItemClick(null, 0, 0);
        assertEquals(MyXingActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
        click(coupons, R.id.iv_back);
        assertTrue(coupons.isFinishing());
        try {
            // With the backend clock 31 days ahead, the coupon must no longer be listed: the list
            // is hidden and the hint is shown instead.
            BackendServer.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(31)));
            DiscountActivity later = start(DiscountActivity.class, new Intent(wallet, DiscountActivity.class).putExtra("biao", "1"));
            waitFor(() -> later.findViewById(R.id.tv_discount_hint).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, later.findViewById(R.id.lv_discount).getVisibility());
        } finally {
            // Passing null puts the server back on its normal clock even when an assertion above
            // fails.
            BackendServer.setClock(null);
        }
    }

    @Test
    public void paymentMethodsTurnOnAndStayOn() {
        logIn(newPhone());
        WalletActivity wallet = wallet("0.00");
        click(wallet, R.id.tv_wallet_payment);
        PaymentActivity payment = follow(wallet, PaymentActivity.class);
        // Before a method is turned on, its "已开通" label is hidden. A tap swaps the icon for the
        // label.
        assertEquals(View.GONE, payment.findViewById(R.id.tv_kt_alipay).getVisibility());
        click(payment, R.id.iv_kt_alipay);
        awaitToast("添加成功");
        waitFor(() -> payment.findViewById(R.id.tv_kt_alipay).getVisibility() == View.VISIBLE);
        assertEquals("已开通", text(payment, R.id.tv_kt_alipay));
        assertEquals(View.GONE, payment.findViewById(R.id.iv_kt_alipay).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.tv_kt_wechat).getVisibility());
        click(payment, R.id.iv_kt_wechat);
        waitFor(() -> payment.findViewById(R.id.tv_kt_wechat).getVisibility() == View.VISIBLE);

        // A fresh PaymentActivity must load both methods as turned on, which shows the choice was
        // saved and not just shown on the first screen.
        PaymentActivity again = start(PaymentActivity.class);
        waitFor(() -> again.findViewById(R.id.tv_kt_alipay).getVisibility() == View.VISIBLE
                && again.findViewById(R.id.tv_kt_wechat).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.iv_kt_wechat).getVisibility());
    }
}
