/*
 * Tests withdrawing from the wallet balance against the backend replacement, going through the
 * balance screen, the withdrawal form, its confirm dialog and the record list. The server's clock
 * is fixed to a chosen weekday, because the Wednesday case expects the refusal that names Tuesdays
 * and Fridays as the only withdrawal days.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;
import com.elsaria.mm.view.DetailWebView;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CashTest extends AppTest {

    /**
     * Runs after each test so that a fixed weekday does not carry into later tests that use the
     * same server.
     */
    @After
    public void systemClock() {
        BackendServer.setClock(null);
    }

    private static void onNext(java.time.DayOfWeek day) {
        // TemporalAdjusters.next always moves forward: run on a Tuesday, next(TUESDAY) is seven
        // days ahead, never today.
        LocalDate date = LocalDate.now().with(TemporalAdjusters.next(day));
        // Freezes the server's clock at 10:00 on that date, in the system zone.
        BackendServer.setClock(Clock.fixed(date.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
    }

    /** Fills the withdrawal form of a new CashActivity, confirms in the dialog and waits for both to close. */
    private static void withdraw(CashActivity cash, String money, String account, String toast) {
        // The account is typed twice because the form refuses two entries that differ, as the
        // refusal test shows.
        type(cash, R.id.et_cash_money, money);
        type(cash, R.id.et_cash_number, account);
        type(cash, R.id.et_cash_again, account);
        click(cash, R.id.btn_cash_next);
        DialogCashActivity dialog = follow(cash, DialogCashActivity.class);
        assertEquals(account, text(dialog, R.id.tv_dialog_cash_account));
        click(dialog, R.id.tv_dialog_cash);
        awaitToast(toast);
        // Every outcome, success or refusal, is expected to close both the dialog and the form.
        assertTrue(dialog.isFinishing() && cash.isFinishing());
    }

    @Test
    public void withdrawFromTheBalanceToAlipayAndSeeTheRecord() {
        String phone = newPhone();
        WalletTest.topUp(logIn(phone), "20");
        // State 1 marks the account as verified; without it the server answers with the real-name
        // refusal, as the refusal test shows.
        BackendServer.setRealState(phone, 1);
        onNext(java.time.DayOfWeek.TUESDAY);
        WalletActivity wallet = WalletTest.wallet("20.00");
        click(wallet, R.id.tv_wallet_balance);
        // The controller is kept so the screen can be paused and resumed later, after which it is
        // expected to show the new balance.
        ActivityController<BalanceActivity> shown = Robolectric.buildActivity(BalanceActivity.class, nextStarted(wallet)).setup();
        BalanceActivity balance = shown.get();
        waitFor(() -> text(balance, R.id.tv_balance_yue).equals("20.00元"));
        // The help icon opens the withdrawal notes page in DetailWebView.
        click(balance, R.id.iv_help);
        DetailWebView help = follow(balance, DetailWebView.class);
        assertTrue(shadowOf((WebView) help.findViewById(R.id.wv_detail)).getLastLoadedUrl().endsWith("tixianshuoming.html"));

        click(balance, R.id.btn_yue_cash);
        withdraw(follow(balance, CashActivity.class), "7.5", "pay@example.com", "提交成功，请在提现账户中查收");
        shown.pause().resume();
        // 20.00 less 7.5 leaves 12.50.
        waitFor(() -> text(balance, R.id.tv_balance_yue).equals("12.50元"));
        click(balance, R.id.btn_yue_cash);
        CashActivity cash = follow(balance, CashActivity.class);
        click(cash, R.id.tv_cash_history);
        CashHistoryActivity history = follow(cash, CashHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.lv_cash_history);
        waitFor(() -> list.getAdapter() != null);
        // Exactly one record, for the 7.5 withdrawal, shown with two decimals.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("提现至支付宝", rowText(list, 0, R.id.tv_cash_history_title));
        assertEquals("-￥7.50", rowText(list, 0, R.id.tv_cash_history_cash));
    }

    @Test
    public void refusalsShowTheirMessagesAndLeaveTheBalance() {
        String phone = newPhone();
        WalletTest.topUp(logIn(phone), "5");
        CashActivity cash = start(CashActivity.class);
        // The form is started directly, and its own checks answer with toasts before any screen
        // starts.
        type(cash, R.id.et_cash_number, "a@example.com");
        type(cash, R.id.et_cash_again, "b@example.com");
        click(cash, R.id.btn_cash_next);
        awaitToast("两次输入的账号不一致！");
        type(cash, R.id.et_cash_again, "a@example.com");
        click(cash, R.id.btn_cash_next);
        awaitToast("请填写完整的信息");
        // The WeChat icon is refused outright and starts nothing.
        click(cash, R.id.iv_cash_wechat);
        awaitToast("暂不支持提现到微信账户");
        assertEquals(null, shadowOf(cash).getNextStartedActivity());

        onNext(java.time.DayOfWeek.FRIDAY);
        // Each refusal below leaves the balance at 5: an unverified account, an amount under the
        // 0.10 minimum, an amount above the 5.00 balance, then a Wednesday.
        withdraw(start(CashActivity.class), "1", "a@example.com", "为了您的资金安全，请先进行实名认证！");
        BackendServer.setRealState(phone, 1);
        withdraw(start(CashActivity.class), "0.05", "a@example.com", "单笔提现金额不得少于0.10元");
        withdraw(start(CashActivity.class), "5.01", "a@example.com", "账户余额不足，提现失败");
        onNext(java.time.DayOfWeek.WEDNESDAY);
        withdraw(start(CashActivity.class), "1", "a@example.com", "提现功能只有周二、周五可以使用");

        BalanceActivity balance = start(BalanceActivity.class);
        waitFor(() -> text(balance, R.id.tv_balance_yue).equals("5.00元"));
        CashHistoryActivity history = start(CashHistoryActivity.class);
        // The empty-list hint shows that no refusal left a record.
        waitFor(() -> history.findViewById(R.id.tv_hint).getVisibility() == View.VISIBLE);
    }
}
