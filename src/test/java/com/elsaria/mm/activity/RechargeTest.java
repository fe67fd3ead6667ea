/*
 * Tests topping up the wallet through the Alipay and WeChat payment stubs. Each test picks an
 * amount on RechargeActivity, lands on RechargementActivity, sets a stub result and pays. It then
 * checks the toast, the follow-up screens, the balance shown by BalanceActivity and the rows of
 * RecodeActivity. The After hook restores the stub results that the unpaid test expects, so a
 * successful result set in one test does not carry into the next.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RechargeTest extends AppTest {

    @After
    public void unpaid() {
        PayTask.setResultStatus("6001");
        WXAPIFactory.setPayErrCode(-2);
    }

    /**
     * pick clicks the amount button, then the recharge button. It asserts that the amount screen
     * closes itself and returns the payment screen it started.
     */
    private static RechargementActivity pick(RechargeActivity recharge, int amount) {
        click(recharge, amount);
        click(recharge, R.id.btn_recharge);
        assertTrue(recharge.isFinishing());
        return follow(recharge, RechargementActivity.class);
    }

    /**
     * weChat chooses WeChat, confirms, and polls until a launch is queued, because the payment
     * request is made asynchronously. It then starts that queued intent as WXPayEntryActivity,
     * which reports the stubbed error code.
     */
    private static WXPayEntryActivity weChat(RechargementActivity pay) {
        click(pay, R.id.ll_wechat);
        click(pay, R.id.btn_sure);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return start(WXPayEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void alipayTopUpPaidRaisesTheBalanceAndOffersMoreOrTheBalance() {
        String phone = newPhone();
        logIn(phone);
        WalletActivity wallet = WalletTest.wallet("0.00");
        click(wallet, R.id.tv_wallet_recharge);
        RechargeActivity recharge = follow(wallet, RechargeActivity.class);
        waitFor(() -> text(recharge, R.id.tv_account).equals(phone));
        assertEquals("0.00", text(recharge, R.id.tv_balance));
        // Worked example: btn_2 passes price 20, and after payment the balance goes from 0.00 to
        // 20.00元.
        RechargementActivity pay = pick(recharge, R.id.btn_2);
        assertEquals(20, pay.getIntent().getIntExtra("price", 0));
        PayTask.setResultStatus("9000");
        click(pay, R.id.btn_sure);
        awaitToast("支付成功");
        Intent next = nextStarted(pay);
        assertEquals(DialogRecharge.class.getName(), next.getComponent().getClassName());

        DialogRecharge done = start(DialogRecharge.class, next);
        // A back press does not close the dialog screen; only its two buttons do.
        done.onBackPressed();
        assertFalse(done.isFinishing());
        click(done, R.id.tv_go_chong);
        assertEquals(RechargeActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
        // The dialog's result is delivered to the payment screen by hand, and receiving it makes
        // that screen finish.
        shadowOf(pay).receiveResult(next, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertTrue(pay.isFinishing());
        // The same intent is reused to reopen the dialog, so its second button can be tested.
        DialogRecharge again = start(DialogRecharge.class, next);
        click(again, R.id.tv_look_yue);
        BalanceActivity balance = follow(again, BalanceActivity.class);
        waitFor(() -> text(balance, R.id.tv_balance_yue).equals("20.00元"));

        RechargeActivity more = start(RechargeActivity.class);
        click(more, R.id.tv_recode);
        RecodeActivity records = follow(more, RecodeActivity.class);
        ListView list = (ListView) records.findViewById(R.id.lv_recode);
        waitFor(() -> list.getAdapter() != null);
        // A single top-up produces exactly one record row, titled as an Alipay top-up.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("支付宝充值", rowText(list, 0, R.id.tv_record_title));
        assertEquals("+20.00元", rowText(list, 0, R.id.tv_record_price));
    }

    @Test
    public void weChatTopUpPaidRaisesTheBalanceByTheAmount() {
        logIn(newPhone());
        // btn_5 is the 100 option, so the balance below must read 100.00元.
        RechargementActivity pay = pick(start(RechargeActivity.class), R.id.btn_5);
        WXAPIFactory.setPayErrCode(0);
        WXPayEntryActivity answer = weChat(pay);
        awaitToast("支付成功");
        assertTrue(answer.isFinishing());
        BalanceActivity balance = start(BalanceActivity.class);
        waitFor(() -> text(balance, R.id.tv_balance_yue).equals("100.00元"));
        // The payment screen is still open, so its records link is used to reach the history.
        click(pay, R.id.tv_recode);
        RecodeActivity records = follow(pay, RecodeActivity.class);
        ListView list = (ListView) records.findViewById(R.id.lv_recode);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("微信充值", rowText(list, 0, R.id.tv_record_title));
        assertEquals("+100.00元", rowText(list, 0, R.id.tv_record_price));
    }

    @Test
    public void unpaidTopUpsLeaveTheBalanceAndTheRecordsEmpty() {
        logIn(newPhone());
        RechargementActivity pay = pick(start(RechargeActivity.class), R.id.btn_1);
        click(pay, R.id.btn_sure);
        awaitToast("支付失败");
        // A failed Alipay result shows a toast and launches nothing.
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
        WXPayEntryActivity answer = weChat(pay);
        awaitToast("支付取消");
        // A cancelled WeChat payment closes only its entry screen and leaves the payment screen
        // open for a retry.
        assertTrue(answer.isFinishing() && !pay.isFinishing());
        click(pay, R.id.tv_recode);
        RecodeActivity records = follow(pay, RecodeActivity.class);
        // With no records, the list's hint view becomes visible.
        waitFor(() -> records.findViewById(R.id.tv_recode_hint).getVisibility() == View.VISIBLE);
        BalanceActivity balance = start(BalanceActivity.class);
        waitFor(() -> text(balance, R.id.tv_balance_yue).equals("0.00元"));
    }
}
