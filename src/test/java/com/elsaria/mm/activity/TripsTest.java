/*
 * Exercises the passenger's trip list, the rating and appeal of finished trips, and the feedback
 * screen against the test backend. Static helpers build orders in given states through the backend
 * API and BackendServer hooks, in the order a trip takes: create, take by an owner, board, pay,
 * deliver, then confirm arrival. Screen helpers read a row once its list has filled, tap views and
 * confirm dialogs, idling the main looper after each so the UI work they post runs. The tests then
 * check row texts, toasts and how an order moves between the in-progress, finished and cancelled
 * tabs.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TripsTest extends AppTest {

    /** An approved car owner with a car on file; returns the phone. */
    static String owner() {
        // Registers the user, files the car papers, then approves them through BackendServer; the
        // row checks rely on this name, car model and plate.
        String phone = newPhone();
        post("user/owner", "user_id", register(phone), "real_name", "王师傅", "car_num", "鲁A12345", "car_type", "大众", "capacity", "4");
        BackendServer.setOwnerState(phone, 1);
        return phone;
    }

    /** The passenger's order as the booking screen posts it; returns its oid. */
    static int order(String phone, String money) {
        // Fields as the booking screen sends them, with a fixed route and start time; money is a
        // string, e.g. "35" is shown as ￥35.00 in the list.
        JsonObject a = post("api_new_order/new_order", "user_id", String.valueOf(BackendServer.userId(phone)), "fromcity", "济南市",
                "formadd", "泉城广场", "tocity", "泰安市", "toadd", "泰山", "starttime", "2030/01/01 08:00", "uname", "乘客",
                "phone", phone, "count", "1", "totalmoney", money, "istake", "0", "fromlon_lat", "36.66:117.02",
                "tolon_lat", "36.19:117.12", "foodname", "", "jieshou_name", "", "jieshou_phone", "", "cjfromaddress", "", "cftoaddress", "");
        return a.getAsJsonObject("data").get("oid").getAsInt();
    }

    /** The passenger's open order taken and boarded by a new owner, paid without coupon and delivered. */
    static int delivered(String phone, String money) {
        int oid = order(phone, money);
        // Each call registers a new owner, so every delivered order has its own driver.
        BackendServer.takeOrder(owner(), phone);
        BackendServer.boardOrder(phone);
        // Payment is notified after boarding and before delivery, and deliverOrder must return 200
        // or the helper fails.
        post("api_new_pay/notify", "oid", String.valueOf(oid));
        assertEquals(200, BackendServer.deliverOrder(phone));
        return oid;
    }

    /** A finished (arrival confirmed), paid order. */
    static int finished(String phone, String money) {
        int oid = delivered(phone, money);
        // Type 0 lists the user's orders; the coid of the first entry is sent as guanlian_id to
        // confirm arrival, so the new order is assumed to be first.
        JsonObject o = post("api_new_order/user_read_order", "user_id", String.valueOf(BackendServer.userId(phone)), "type", "0")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        post("addition/accomplishs", "oid", String.valueOf(oid), "guanlian_id", o.get("coid").getAsString());
        return oid;
    }

    /** Row pos of a list once the list shows that many rows. */
    static View row(Activity a, int list, int pos) {
        ListView lv = a.findViewById(list);
        // Waits until the list is visible and holds more than pos rows; the extra 100 ms of looper
        // time lets layout run before getChildAt, which only sees row views already attached.
        waitFor(() -> lv.isShown() && lv.getAdapter() != null && lv.getAdapter().getCount() > pos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return lv.getChildAt(pos);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void tap(View v, int id) {
        v.findViewById(id).performClick();
        // Idling afterwards runs what the click posted, such as a toast or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        Dialog d = awaitDialog();
        // The confirm dialogs are SweetAlert dialogs, so the button id comes from that library's
        // R.
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tab(MyXingActivity a, int i) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(i).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MyXingActivity myTrips() {
        HomeActivity home = start(HomeActivity.class);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Drawer item 1 opens My trips.
        drawer.performItemClick(null, 1, 0);
        return follow(home, MyXingActivity.class);
    }

    /**
     * An order taken but not yet boarded: paying and confirming arrival only give a toast, and a
     * confirmed cancel moves it to the cancelled tab (2).
     */
    @Test
    public void listsTakenTripAndCancelMovesItToCancelled() {
        String phone = newPhone();
        logIn(phone);
        order(phone, "35");
        BackendServer.takeOrder(owner(), phone);
        MyXingActivity trips = myTrips();
        View r = row(trips, R.id.lv_travel, 0);
        assertEquals("已接单", text(r, R.id.tv_travel_yjd));
        assertEquals("大众-鲁A12345", text(r, R.id.tv_travel_driver));
        assertTrue(text(r, R.id.tv_travel_phone).startsWith("王师傅-1"));
        assertEquals("￥35.00", text(r, R.id.tv_travel_price));
        assertEquals("泉城广场", text(r, R.id.tv_travel_start));
        tap(r, R.id.btn_travel_qzf);
        assertEquals("请在上车后支付费用", ShadowToast.getTextOfLatestToast());
        tap(r, R.id.btn_travel_ydd);
        assertEquals("请在司机将您送达目的地后再确认！", ShadowToast.getTextOfLatestToast());
        tap(r, R.id.btn_travel_cancel);
        confirm();
        awaitToast("订单已取消");
        // The hint shows once the in-progress list is empty after the cancel.
        waitFor(() -> trips.findViewById(R.id.tv_travel_hint).isShown());
        tab(trips, 2);
        assertEquals("泰山", text(row(trips, R.id.lv_cancel, 0), R.id.tv_xing_done_end));
    }

    @Test
    public void confirmsArrivalThenRatesAndAppealsTheFinishedTrip() {
        String phone = newPhone();
        logIn(phone);
        // This order is already delivered and paid, so the pay button is hidden and cancelling it
        // is refused.
        int oid = delivered(phone, "40");
        MyXingActivity trips = start(MyXingActivity.class);
        View r = row(trips, R.id.lv_travel, 0);
        assertEquals("￥40.00", text(r, R.id.tv_travel_price));
        assertEquals(View.GONE, r.findViewById(R.id.btn_travel_qzf).getVisibility());
        tap(r, R.id.btn_travel_cancel);
        confirm();
        awaitToast("该订单已经完成，如存在疑问请申诉");
        // The row is looked up again because the list may have been rebuilt after the refused
        // cancel.
        tap(row(trips, R.id.lv_travel, 0), R.id.btn_travel_ydd);
        confirm();
        awaitToast("确认成功，司机将收到您的乘车费用");
        waitFor(() -> trips.findViewById(R.id.tv_travel_hint).isShown());

        // On the finished tab the order shows its price and an appeal button; rating opens
        // RatedActivity with the intent the row started.
        MyXingActivity again = done();
        View d1 = row(again, R.id.lv_traveled, 0);
        assertEquals("￥40.00", text(d1, R.id.tv_xing_done_price));
        assertEquals("点击申诉", text(d1, R.id.btn_xing_done_ss));
        tap(d1, R.id.btn_xing_done_pj);
        android.content.Intent rate = nextStarted(again);
        RatedActivity rated = start(RatedActivity.class, rate);
        // Submitting with no stars is refused; once all six bars are set the rating succeeds and
        // closes the screen, and rating the same order again is refused by the backend.
        click(rated, R.id.btn_rated_sure);
        assertEquals("请给出完整的评价", ShadowToast.getTextOfLatestToast());
        rateAll(rated);
        awaitToast("评价成功");
        assertTrue(rated.isFinishing());
        rateAll(start(RatedActivity.class, rate));
        awaitToast("评价失败，该订单状态异常");

        MyXingActivity later = done();
        View d2 = row(later, R.id.lv_traveled, 0);
        // Once rated, the rate button is hidden.
        assertEquals(View.GONE, d2.findViewById(R.id.btn_xing_done_pj).getVisibility());
        tap(d2, R.id.btn_xing_done_ss);
        android.content.Intent help = nextStarted(later);
        // The appeal screen, started with the row's intent, prefills the title; empty content is
        // refused.
        FeedbackActivity appeal = start(FeedbackActivity.class, help);
        assertEquals("我未到达目的地", text(appeal, R.id.et_feedback_title));
        click(appeal, R.id.btn_feedback_send);
        assertEquals("请填写完整您要反馈的问题", ShadowToast.getTextOfLatestToast());
        type(appeal, R.id.et_feedback_content, "司机中途让我下车");
        click(appeal, R.id.btn_feedback_send);
        awaitToast("提交成功，我们会尽快处理您的问题");
        assertTrue(appeal.isFinishing());
        // A second appeal on the same order is refused.
        FeedbackActivity twice = start(FeedbackActivity.class, help);
        type(twice, R.id.et_feedback_content, "再次申诉");
        click(twice, R.id.btn_feedback_send);
        awaitToast("当前订单车主未点击完成，请稍后申诉。");

        MyXingActivity third = done();
        View d3 = row(third, R.id.lv_traveled, 0);
        assertEquals("申诉中", text(d3, R.id.btn_xing_done_ss));
        tap(d3, R.id.btn_xing_done_ss);
        assertEquals("该订单正在申诉中，请耐心等待", ShadowToast.getTextOfLatestToast());
        // After resolveAppeal returns true, the user's surplus_money reads 40.00, the full fare of
        // this order.
        assertTrue(BackendServer.resolveAppeal(oid, true));
        assertEquals("40.00", post("api_new_order/users", "user_id", String.valueOf(BackendServer.userId(phone)))
                .getAsJsonObject("data").get("surplus_money").getAsString());
    }

    /** My trips reopened on the finished tab. */
    static MyXingActivity done() {
        MyXingActivity a = start(MyXingActivity.class);
        // Tab 1 is the finished list.
        tab(a, 1);
        return a;
    }

    static void rateAll(RatedActivity a) {
        // Each of the six rating bars gets 4 stars, since the screen refuses a partial rating.
        for (int id : new int[] {R.id.rb_rated_jssd, R.id.rb_rated_cnhj, R.id.rb_rated_czfw, R.id.rb_rated_sfcz, R.id.rb_rated_sfcy, R.id.rb_rated_sfddh}) {
            ((android.widget.RatingBar) a.findViewById(id)).setRating(4);
        }
        click(a, R.id.btn_rated_sure);
    }

    @Test
    public void myTripsSurvivesBeingRecreatedOnTheCancelledTab() {
        logIn(newPhone());
        // setup() takes the screen through create, start and resume; recreate() then rebuilds it
        // with the cancelled tab (2) selected, and after switching tabs the cancelled list must
        // still load and show its empty hint.
        ActivityController<MyXingActivity> screen = Robolectric.buildActivity(MyXingActivity.class).setup();
        tab(screen.get(), 2);
        screen.recreate();
        tab(screen.get(), 0);
        tab(screen.get(), 2);
        waitFor(() -> screen.get().findViewById(R.id.tv_cancel_hint).isShown());
    }

    @Test
    public void sendsFeedbackFromTheDrawerButNotWithoutTitle() {
        logIn(newPhone());
        HomeActivity home = start(HomeActivity.class);
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 4, 0);
        FeedbackActivity f = follow(home, FeedbackActivity.class);
        type(f, R.id.et_feedback_content, "希望增加夜间班次");
        click(f, R.id.btn_feedback_send);
        assertEquals("请填写完整您要反馈的问题", ShadowToast.getTextOfLatestToast());
        type(f, R.id.et_feedback_title, "建议");
        click(f, R.id.btn_feedback_send);
        awaitToast("提交成功，我们会尽快处理您的问题");
        assertTrue(f.isFinishing());
    }
}
