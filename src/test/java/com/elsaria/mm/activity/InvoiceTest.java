/*
 * Drives the invoice flow through Robolectric screens against the test backend: picking trips in
 * my trips, filling the invoice details, paying the postage and reading the invoice history. The
 * static helpers details and postage walk the first two steps, so a test can start straight at the
 * postage screen. Each test logs in a fresh phone and creates its own finished trips, so list
 * positions and totals depend only on that user's orders. Tests that move the backend clock or the
 * Alipay result put them back in finally blocks, so later tests see the usual values.
 */
package com.elsaria.mm.activity;

import static com.elsaria.mm.activity.TripsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;
import com.elsaria.mm.view.DetailWebView;

import java.time.Clock;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InvoiceTest extends AppTest {

    /** The invoice details screen for all of the passenger's un-invoiced orders, from my trips. */
    static FaPiaoInfoActivity details(String total) {
        MyXingActivity trips = start(MyXingActivity.class);
        click(trips, R.id.tv_fapiao);
        FaPiaoActivity fp = follow(trips, FaPiaoActivity.class);
        ((ListView) fp.findViewById(R.id.lv_fp)).performItemClick(row(fp, R.id.lv_fp, 0), 0, 0);
        // Only row 0, the newest trip, is picked, so total must be that trip's amount with two
        // decimals, e.g. "25.00" when the newest trip cost 25.
        assertEquals(total, text(fp, R.id.tv_fp_all_price));
        click(fp, R.id.btn_fp_next);
        return follow(fp, FaPiaoInfoActivity.class);
    }

    /**
     * Fills every required field, clicks tv_fp_info_gr and the given pay icon, then submits; no
     * taxpayer number is typed here, unlike the company title in the first test.
     */
    static PostageActivity postage(FaPiaoInfoActivity info, int payIcon) {
        type(info, R.id.et_fp_info_tt, "张三");
        type(info, R.id.et_fp_info_sjr, "张三");
        type(info, R.id.et_fp_info_phone, "13800000000");
        type(info, R.id.et_fp_info_place, "济南市历下区泉城路1号");
        click(info, R.id.tv_fp_info_gr);
        click(info, payIcon);
        click(info, R.id.btn_fp_info_submit);
        return follow(info, PostageActivity.class);
    }

    @Test
    public void picksOrdersAndPaysThePostageFromTheBalanceThenShowsTheHistory() {
        String phone = newPhone();
        String uid = logIn(phone);
        // Trip a is created before b, so b is the newer one and is listed first.
        int a = TripsTest.finished(phone, "30");
        int b = TripsTest.finished(phone, "20.5");
        MyXingActivity trips = start(MyXingActivity.class);
        click(trips, R.id.tv_fapiao);
        FaPiaoActivity fp = follow(trips, FaPiaoActivity.class);
        ListView lv = (ListView) fp.findViewById(R.id.lv_fp);
        View newest = row(fp, R.id.lv_fp, 0);
        // Row 0 shows 20.50, which is trip b, so the list runs newest first.
        assertEquals("20.50", TripsTest.text(newest, R.id.tv_fp_price));
        click(fp, R.id.btn_fp_next);
        // With nothing picked, next only toasts and the screen stays put.
        assertEquals("请选择要开发票的订单", ShadowToast.getTextOfLatestToast());
        lv.performItemClick(newest, 0, 0);
        lv.performItemClick(row(fp, R.id.lv_fp, 1), 1, 0);
        // The total adds the picked rows: 20.50 + 30.00 = 50.50; a second tap on row 1 drops it
        // (20.50), and a third picks it again.
        assertEquals("50.50", text(fp, R.id.tv_fp_all_price));
        lv.performItemClick(row(fp, R.id.lv_fp, 1), 1, 0);
        assertEquals("20.50", text(fp, R.id.tv_fp_all_price));
        lv.performItemClick(row(fp, R.id.lv_fp, 1), 1, 0);
        click(fp, R.id.btn_fp_next);
        FaPiaoInfoActivity info = follow(fp, FaPiaoInfoActivity.class);
        // Picked order ids go into the extra in list order, each after a colon, so b comes before
        // a.
        assertEquals(":" + b + ":" + a, info.getIntent().getStringExtra("orderList"));
        assertEquals("50.50 元", text(info, R.id.tv_fp_info_price));

        click(info, R.id.tv_fp_info_detail);
        DetailWebView web = follow(info, DetailWebView.class);
        // The detail page loads exactly the url it was handed as an extra.
        assertEquals(web.getIntent().getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.wv_detail)).getLastLoadedUrl());
        click(info, R.id.btn_fp_info_submit);
        // An empty form is refused at once, before anything is sent.
        assertEquals("请填写完整的信息", ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_fp_info_tt, "某某公司");
        type(info, R.id.et_fp_info_sjr, "张三");
        type(info, R.id.et_fp_info_phone, "13800000000");
        type(info, R.id.et_fp_info_place, "济南市历下区泉城路1号");
        click(info, R.id.btn_fp_info_submit);
        // A company title without a taxpayer number is refused; once the number is typed and
        // iv_fp_info_pt is picked, submitting reaches the postage screen at 5.00.
        assertEquals("该类型发票必须填写纳税人识别号", ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_fp_info_sbh, "91370100MA3C000000");
        click(info, R.id.iv_fp_info_pt);
        click(info, R.id.btn_fp_info_submit);
        PostageActivity pg = follow(info, PostageActivity.class);
        assertEquals("￥5.00", text(pg, R.id.tv_postage_price));
        // postage orders that Alipay left unpaid (other tests) expire after 10 minutes
        BackendServer.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(11)));
        try {
            click(pg, R.id.btn_postage_pay);
            // The new user has no balance yet, so paying fails; a top-up of 8 is then created and
            // confirmed through the two backend calls.
            awaitToast("余额不足，请选择其他支付方式");
            String no = post("dingdan/top_up", "user_id", uid, "pay_money", "8").getAsJsonObject("data").get("order").getAsString();
            post("dingdan/sel_top_up", "order", no);
            click(pg, R.id.btn_postage_pay);
            awaitToast("开票成功，我们会尽快为您寄出");
        } finally {
            BackendServer.setClock(null);
        }
        assertTrue(pg.isFinishing());
        // The balance left is the top-up minus the postage: 8 - 5 = 3.00.
        assertEquals("3.00", post("api_new_order/users", "user_id", uid).getAsJsonObject("data").get("surplus_money").getAsString());

        click(info, R.id.tv_fp_info_history);
        FaPiaoHistory history = follow(info, FaPiaoHistory.class);
        View bill = row(history, R.id.lv_fapiao_history, 0);
        // The new invoice is listed as under review with both trips' total; its detail row 1 is
        // trip a at 30.00.
        assertEquals("审核中", TripsTest.text(bill, R.id.tv_fp_history_state));
        assertEquals("￥50.50 元", TripsTest.text(bill, R.id.tv_fp_history_price));
        ((ListView) history.findViewById(R.id.lv_fapiao_history)).performItemClick(bill, 0, 0);
        FaPiaoDetailActivity detail = follow(history, FaPiaoDetailActivity.class);
        assertEquals("￥30.00", TripsTest.text(row(detail, R.id.lv_fp_detail, 1), R.id.tv_fp_detail_price));
        FaPiaoActivity again = start(FaPiaoActivity.class);
        // Both trips are invoiced now, so the selection screen shows its hint instead of rows.
        waitFor(() -> again.findViewById(R.id.tv_fp_hint).isShown());
    }

    @Test
    public void postageByAlipayMakesTheInvoiceOnlyWhenPaidAndWeChatIsNotOpenAndOlderTripsStayListed() {
        String phone = newPhone();
        logIn(phone);
        TripsTest.finished(phone, "15");
        TripsTest.finished(phone, "25");
        // Only the newer 25 trip is picked, and this path charges 10.00 postage.
        PostageActivity wx = postage(details("25.00"), R.id.iv_fp_info_wechat);
        assertEquals("￥10.00", text(wx, R.id.tv_postage_price));
        click(wx, R.id.btn_postage_pay);
        assertEquals("微信支付暂未开通", ShadowToast.getTextOfLatestToast());
        PostageActivity ali = postage(details("25.00"), R.id.iv_fp_info_alipay);
        click(ali, R.id.btn_postage_pay);
        // With the Alipay result left at 6001 the payment fails, and the backend has no bill for
        // the user (code -102).
        awaitToast("支付失败");
        String uid = String.valueOf(BackendServer.userId(phone));
        assertEquals(-102, post("user/bill", "user_id", uid).get("code").getAsInt());
        // The result 9000 is what the screen treats as paid; 6001 is put back afterwards for the
        // other tests.
        PayTask.setResultStatus("9000");
        try {
            click(ali, R.id.btn_postage_pay);
            awaitToast("支付成功");
        } finally {
            PayTask.setResultStatus("6001");
        }
        assertTrue(ali.isFinishing());
        // The recorded bill carries the postage of 10.
        assertEquals("10", post("user/bill", "user_id", uid).getAsJsonArray("data").get(0).getAsJsonObject().get("postage").getAsString());
        FaPiaoActivity again = start(FaPiaoActivity.class);
        ListView older = (ListView) again.findViewById(R.id.lv_fp);
        waitFor(() -> older.getAdapter() != null);
        assertTrue(older.isShown() && !again.findViewById(R.id.tv_fp_hint).isShown());
        // Only the 25 trip was invoiced, so the 15 trip is the single row still listed.
        assertEquals(1, older.getAdapter().getCount());
        assertEquals("15.00", TripsTest.text(row(again, R.id.lv_fp, 0), R.id.tv_fp_price));
    }

    @Test
    public void postagePaidForAnOrderInvoicedMeanwhileIsAskedForFiveTimesTwoSecondsApart() {
        String phone = newPhone();
        String uid = logIn(phone);
        int a = TripsTest.finished(phone, "15");
        int b = TripsTest.finished(phone, "25");
        PostageActivity ali = postage(details("25.00"), R.id.iv_fp_info_alipay);
        // both orders are invoiced from another device, the postage from the balance
        String no = post("dingdan/top_up", "user_id", uid, "pay_money", "5").getAsJsonObject("data").get("order").getAsString();
        post("dingdan/sel_top_up", "order", no);
        // The invoice covers both orders, 15 + 25 = 40.00, so neither is free any more when this
        // screen's Alipay payment is reported.
        assertEquals(200, post("user/invoice", "user_id", uid, "type_head", "1", "head", "张三", "money", "40.00", "put_name", "张三",
                "put_phone", "13800000000", "address", "济南", "orders", ":" + b + ":" + a).get("code").getAsInt());
        // The toast count before the click is the baseline for counting the repeated error toasts.
        int toasts = ShadowToast.shownToastCount();
        PayTask.setResultStatus("9000");
        try {
            click(ali, R.id.btn_postage_pay);
            PayTest.askedFiveTimes(toasts, "订单状态异常：-2");
        } finally {
            PayTask.setResultStatus("6001");
        }
    }
}
