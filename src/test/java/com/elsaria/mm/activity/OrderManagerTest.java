/*
 * Tests the car owner's side: route publishing and switching, order management, a route's
 * passenger list, order detail, the route map and the call list, all against the shared test
 * backend. publish and book create a route and a booking through API posts, openOrder reads a
 * passenger's open order back, and the list helpers render adapter rows with getView, so rows off
 * screen can be read and tapped too. Rows are located by text, mostly a booking's start time,
 * since other tests' bookings share the backend. Taps and dialog confirms idle the main looper so
 * the work they post runs before the next assertion.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OrderManagerTest extends AppTest {

    /** The owner's route Jinan to Qingdao via Zibo, 3 seats and parcels, at 08:00 (state 0) or all day (1); returns its coid. */
    static String publish(String ownerId, String state) {
        // State "1" sends a start time of "0", which the task list shows as all day; any other
        // state sends 08:00. tjdjw adds the Zibo station stop shown between start and end in the
        // route detail.
        return post("api_new_order/release_a_task_two", "user_id", ownerId, "fromcity", "济南市", "formadd", "泉城广场",
                "tocity", "青岛市", "toadd", "五四广场", "starttime", state.equals("1") ? "0" : "08:00", "allcount", "3",
                "istake", "1", "fromlon", "36.66163", "fromlat", "117.01826", "tolon", "36.0621", "tolat", "120.3847",
                "tjdjw", "-淄博站,36.8018,118.0543,淄博市", "state", state).getAsJsonObject("data").get("coid").getAsString();
    }

    /** On a second device a user books one seat (or sends a parcel) Jinan to Qingdao for 100 yuan; returns the start time shown. */
    static String book(String phone, boolean parcel) {
        String id = register(phone);
        // The phone's digits from index 5 on seed the booking's start time.
        int n = Integer.parseInt(phone.substring(5));
        // Month is 1 + n % 12, day 1 + n / 12 % 28, hour n / 336 % 24; e.g. n = 123456 gives 0, 12
        // and 7, so "2031/01/13 07:00". Phones whose n differ by less than 12 * 28 * 24 = 8064 get
        // different times, which lets row find each booking by its time.
        String time = String.format("2031/%02d/%02d %02d:00", 1 + n % 12, 1 + n / 12 % 28, n / 336 % 24);
        post("api_new_order/new_order", "user_id", id, "fromcity", "济南市", "formadd", "泉城广场", "tocity", "青岛市",
                "toadd", "五四广场", "starttime", time, "uname", "乘客" + phone.substring(7), "phone", phone, "count", "1",
                "totalmoney", "100", "istake", parcel ? "1" : "0", "fromlon_lat", "36.66163:117.01826", "tolon_lat", "36.0621:120.3847",
                "foodname", parcel ? "文件" : "", "jieshou_name", parcel ? "收件人" : "", "jieshou_phone", parcel ? "13800000000" : "", "cjfromaddress", "济南市泉城广场", "cftoaddress", "青岛市五四广场");
        return time;
    }

    static JsonObject openOrder(String phone) {
        // The first open order (type 0) of the user the phone belongs to.
        return post("api_new_order/user_read_order", "user_id", "" + BackendServer.userId(phone), "type", "0")
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    static ListView list(Activity screen, int id) {
        ListView list = (ListView) screen.findViewById(id);
        // Waits until at least one row exists, so a list that stays empty never passes this point.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The position of the row whose text view shows the text. */
    static int row(ListView list, int id, String text) {
        // Linear scan that returns the first row whose view shows the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(text(list, i, id))) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static String text(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so any position can be read,
        // though it is not the view on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static void tap(ListView list, int position, int id) {
        // The click goes to a freshly built row, so this relies on the adapter wiring listeners
        // into every view it returns.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        // Waits for the SweetAlert dialog and presses its confirm button.
        awaitDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Flips the first route's switch, waits for the toast and the reloaded list. */
    static ListView flipRoute(Activity tasks, String toast) {
        ListView list = list(tasks, R.id.lv_task_list);
        // The reload after a switch is spotted by a new adapter object, so the current one is kept
        // for comparison.
        Object old = list.getAdapter();
        ((SwitchButton) list.getAdapter().getView(0, null, list).findViewById(R.id.sb_task_open)).toggle();
        // One second of looper time lets the delayed work from the toggle run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitToast(toast);
        waitFor(() -> list.getAdapter() != old);
        return list;
    }

    /** Opens the passengers of the first route in order management. */
    static PassengerActivity passengers(OrderManagerActivity manager) {
        // The row's sure button launches the passenger screen; starting it with that very intent
        // keeps the extras the manager put in.
        tap(list(manager, R.id.lv_order_do), 0, R.id.btn_order_sure);
        return start(PassengerActivity.class, nextStarted(manager));
    }

    @Test
    public void hubOpensEarningsAndRoutesWhichSwitchOffAndOnAndDeleteOnlyWhenOff() {
        String id = ReleaseTest.owner();
        HomeCarActivity hub = start(HomeCarActivity.class);
        click(hub, R.id.ll_hc_rz);
        // The owner is already certified, so the certify entry only toasts.
        awaitToast("您已通过车主认证，无需再次提交");
        click(hub, R.id.ll_hc_sy);
        IncomeHistoryActivity income = follow(hub, IncomeHistoryActivity.class);
        waitFor(() -> income.findViewById(R.id.tv_income_hint).getVisibility() == View.VISIBLE);
        click(hub, R.id.ll_hc_gl);
        OrderManagerActivity manager = follow(hub, OrderManagerActivity.class);
        // No route is published yet, so the manager shows its empty hint.
        waitFor(() -> manager.findViewById(R.id.tv_do_hint).getVisibility() == View.VISIBLE);

        publish(id, "1");
        click(manager, R.id.tv_order_manager_task);
        TaskActivity tasks = follow(manager, TaskActivity.class);
        ListView l = list(tasks, R.id.lv_task_list);
        assertEquals("济南市-青岛市", text(l, 0, R.id.tv_task_way));
        assertEquals("泉城广场-淄博站-五四广场", text(l, 0, R.id.tv_task_detail_way));
        assertEquals("车辆出发时间：全天", text(l, 0, R.id.tv_task_sj));
        // A long press asks to delete; an open route is refused.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
        confirm();
        awaitToast("该路线处于开启状态，不能删除");
        flipRoute(tasks, "任务已关闭");
        flipRoute(tasks, "任务已开启");
        // Off, on, off: each flip reloads the list, and only the closed route can then be deleted.
        l = flipRoute(tasks, "任务已关闭");
        l.getOnItemLongClickListener().onItemLongClick(l, null, 0, 0);
        confirm();
        awaitToast("删除成功");
        waitFor(() -> tasks.findViewById(R.id.tv_hint).getVisibility() == View.VISIBLE);
        click(tasks, R.id.tv_task_add);
        assertEquals(ReleaseActivity.class.getName(), nextStarted(tasks).getComponent().getClassName());
    }

    @Test
    public void ownerTakesCallsBoardsAndFinishesAnOrderThenSeesItDoneAndEarnsByDay() {
        String passenger = newPhone();
        String time = book(passenger, false);
        String coid = publish(ReleaseTest.owner(), "0");
        ActivityController<OrderManagerActivity> screen = Robolectric.buildActivity(OrderManagerActivity.class).setup();
        OrderManagerActivity manager = screen.get();
        ListView routes = list(manager, R.id.lv_order_do);
        assertEquals("济南市-青岛市", text(routes, 0, R.id.tv_order_way));
        assertEquals("时间：08:00", text(routes, 0, R.id.tv_order_sj));
        assertEquals("人数：3", text(routes, 0, R.id.tv_order_rs));
        // A booking on this route is waiting, so the row shows its red point.
        assertEquals(View.VISIBLE, routes.getAdapter().getView(0, null, routes).findViewById(R.id.btn_red_point).getVisibility());

        PassengerActivity p = passengers(manager);
        ListView l = list(p, R.id.lv_passenger);
        int i = row(l, R.id.tv_passenger_sj, time);
        // The 100 yuan booking shows ￥90.00 to the owner.
        assertEquals("￥90.00", text(l, i, R.id.tv_passenger_xh));
        assertEquals("济南市-青岛市", text(l, i, R.id.tv_passenger_jdm));
        assertEquals("抢单", text(l, i, R.id.btn_passenger_jd));
        // Grabbing turns the buttons into call and board-and-collect.
        tap(l, i, R.id.btn_passenger_jd);
        confirm();
        awaitToast("接单成功");
        assertEquals("拨打电话", text(l, i, R.id.btn_passenger_jd));
        assertEquals("上车收款", text(l, i, R.id.btn_passenger_wc));
        tap(l, i, R.id.btn_passenger_jd);
        confirm();
        // Calling opens the dialer with the passenger's number rather than placing the call.
        Intent dial = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + passenger, dial.getDataString());

        tap(routes, 0, R.id.btn_order_cancel);
        confirm();
        // The route cannot close while it still has an undelivered order.
        awaitToast("当前线路存在未送达订单，无法关闭");

        tap(l, i, R.id.btn_passenger_wc);
        // Pressed without idling, so the check below sees the state right after the click, before
        // the request's answer.
        awaitDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(p.isFinishing() && ShadowDialog.getLatestDialog().isShowing());
        awaitToast("发起成功，请提醒用户付款");
        assertTrue(p.isFinishing());
        JsonObject o = openOrder(passenger);
        // Asking for payment leaves the owner state of the order at 5.
        assertEquals(5, o.get("chezhustate").getAsInt());
        // Stands in for the payment service's notify call, tying the paid order to the route by
        // coid.
        post("api_new_pay/notify", "paymoney", "0.1", "youhui", "0", "totalmoney", "100", "youhui_id", "0",
                "ordernum", o.get("ordernum").getAsString(), "pp_owner_czorder", coid, "oid", o.get("oid").getAsString());

        p = passengers(manager);
        l = list(p, R.id.lv_passenger);
        i = row(l, R.id.tv_passenger_sj, time);
        // Once paid, the order shows as delivered, and confirming it closes the passenger screen.
        assertEquals("已送达", text(l, i, R.id.btn_passenger_wc));
        tap(l, i, R.id.btn_passenger_wc);
        confirm();
        awaitToast("操作成功，可在已处理订单中查看");
        assertTrue(p.isFinishing());

        // Pausing and resuming reloads both lists; the done row shows the stop names and the
        // booking time.
        screen.pause().resume();
        ListView done = list(manager, R.id.lv_order_done);
        assertEquals("泉城广场-五四广场", text(done, 0, R.id.tv_order_way));
        assertEquals("时间：" + time, text(done, 0, R.id.tv_order_sj));
        // With nothing undelivered the route now closes, leaving the open list empty.
        tap(list(manager, R.id.lv_order_do), 0, R.id.btn_order_cancel);
        confirm();
        awaitToast("任务已关闭");
        waitFor(() -> manager.findViewById(R.id.tv_do_hint).getVisibility() == View.VISIBLE);

        // The passenger confirms the trip done, which brings the owner's income for today to
        // 90.00.
        post("addition/accomplishs", "user_id", "" + BackendServer.userId(passenger), "oid", o.get("oid").getAsString(),
                "guanlian_id", coid);
        IncomeHistoryActivity income = start(IncomeHistoryActivity.class);
        ListView days = list(income, R.id.lv_income_history);
        assertEquals(LocalDate.now().toString(), text(days, 0, R.id.tv_income_date));
        assertEquals("￥90.00", text(days, 0, R.id.tv_income_price));
    }

    @Test
    public void aRecycledRowShowsTheRedPointOnlyForARouteWithWaitingOrdersAndTheScreenSurvivesRecreation() {
        book(newPhone(), false);
        String id = ReleaseTest.owner();
        publish(id, "0");
        // A second route far from the booking, with no parcels and no stops, so no order waits on
        // it.
        post("api_new_order/release_a_task_two", "user_id", id, "fromcity", "拉萨市", "formadd", "布达拉宫", "tocity", "林芝市",
                "toadd", "八一镇", "starttime", "09:00", "allcount", "3", "istake", "0", "fromlon", "29.65", "fromlat", "91.11",
                "tolon", "29.65", "tolat", "94.36", "tjdjw", "", "state", "0");
        ActivityController<OrderManagerActivity> screen = Robolectric.buildActivity(OrderManagerActivity.class).setup();
        ListView routes = list(screen.get(), R.id.lv_order_do);
        // Row order is not fixed, so the Lhasa row is found by text and 1 - other is the remaining
        // one of the two.
        int other = row(routes, R.id.tv_order_way, "拉萨市-林芝市");
        View red = routes.getAdapter().getView(1 - other, null, routes);
        assertEquals(View.VISIBLE, red.findViewById(R.id.btn_red_point).getVisibility());
        // The red-point row is handed back as convertView, so the adapter must hide the point
        // again when it reuses a view.
        assertEquals(View.GONE, routes.getAdapter().getView(other, red, routes).findViewById(R.id.btn_red_point).getVisibility());
        // After recreation the list loads again and shows the Lhasa route at the same position.
        screen.recreate();
        assertEquals("拉萨市-林芝市", text(list(screen.get(), R.id.lv_order_do), other, R.id.tv_order_way));
    }

    @Test
    public void anOrderAnotherOwnerTookIsRefusedAndATakenUnpaidParcelCanBeCalledAndCancelledFromItsDetail() {
        String first = newPhone();
        String firstTime = book(first, false);
        String coid = publish(ReleaseTest.owner(), "1");
        String other = newPhone();
        register(other);
        // A second approved owner, used below to take the first booking behind this screen's back.
        BackendServer.setOwnerState(other, 1);
        // Built by hand with the extras the manager passes: route id and counts of orders, taken
        // and finished.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassengerActivity.class)
                .putExtra("coid", Integer.parseInt(coid)).putExtra("suns", "1").putExtra("takesuns", "0").putExtra("finishsuns", "0");
        PassengerActivity p = start(PassengerActivity.class, intent);
        ListView l = list(p, R.id.lv_passenger);
        int i = row(l, R.id.tv_passenger_sj, firstTime);

        l.performItemClick(null, i, 0);
        DialogDetailActivity detail = follow(p, DialogDetailActivity.class);
        assertEquals("济南市泉城广场", text(detail, R.id.tv_dialog_detail_start));
        assertEquals("青岛市五四广场", text(detail, R.id.tv_dialog_detail_end));
        assertEquals("人数：", text(detail, R.id.tv_dialog_detail_count_type));
        // The cancel control stays hidden for an order this owner has not taken.
        assertEquals(View.GONE, detail.findViewById(R.id.quxiao).getVisibility());
        click(detail, R.id.tv_dialog_detail_to_start);
        // Navigation to the start uses the booking's start coordinates, and to the end its end
        // coordinates.
        assertTrue(nextStarted(detail).getDataString().matches("androidamap://navi\\?.*&lat=36\\.66163&lon=117\\.01826&.*"));
        click(detail, R.id.tv_dialog_detail_to_end);
        assertTrue(nextStarted(detail).getDataString().contains("&lat=36.0621&lon=120.3847&"));

        // The list still offers grab, but the backend refuses since the other owner holds the
        // order.
        BackendServer.takeOrder(other, first);
        tap(l, i, R.id.btn_passenger_jd);
        confirm();
        awaitToast("该订单已被其他车主接取");

        String second = newPhone();
        String secondTime = book(second, true);
        p = start(PassengerActivity.class, intent);
        l = list(p, R.id.lv_passenger);
        i = row(l, R.id.tv_passenger_sj, secondTime);
        tap(l, i, R.id.btn_passenger_jd);
        confirm();
        awaitToast("接单成功");
        tap(l, i, R.id.btn_passenger_jd);
        // On the parcel's call dialog the cancel button dials 13800000000, the receiver phone that
        // book sets for parcels.
        awaitDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals("tel:13800000000", nextStarted(p).getDataString());
        l.performItemClick(null, i, 0);
        detail = follow(p, DialogDetailActivity.class);
        assertEquals("件数：", text(detail, R.id.tv_dialog_detail_count_type));
        assertEquals("文件", text(detail, R.id.tv_dialog_detail_pm));
        // A taken, unpaid order can be cancelled from its detail.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.quxiao).getVisibility());
        click(detail, R.id.quxiao);
        confirm();
        awaitToast("订单取消成功");
        assertTrue(detail.isFinishing());
        // The cancelled order is no longer tied to the route: its guanlian_id is "0".
        assertEquals("0", openOrder(second).get("guanlian_id").getAsString());
    }

    @Test
    public void routePlanShowsTheRouteAndTakenPassengersAndTheCallListDialsThem() {
        String passenger = newPhone();
        book(passenger, false);
        String owner = newPhone();
        String id = logIn(owner);
        BackendServer.setOwnerState(owner, 1);
        String coid = publish(id, "1");
        // This owner is logged in, approved and already holds the booking, so the plan has a
        // passenger to show.
        BackendServer.takeOrder(owner, passenger);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassengerActivity.class)
                .putExtra("coid", Integer.parseInt(coid)).putExtra("suns", "1").putExtra("takesuns", "1").putExtra("finishsuns", "0");
        PassengerActivity p = start(PassengerActivity.class, intent);

        click(p, R.id.tv_passenger_route);
        RoutePlanActivity plan = follow(p, RoutePlanActivity.class);
        MapView map = (MapView) plan.findViewById(R.id.map_route_plan);
        // Three markers: the route start (latitude 36.66163), the end (longitude 120.3847) and the
        // passenger's pickup (longitude 117.01826).
        waitFor(() -> map.getMap().getMapScreenMarkers().size() == 3);
        List<Marker> markers = map.getMap().getMapScreenMarkers();
        assertEquals(36.66163, markers.get(0).getOptions().getPosition().latitude, 1e-6);
        assertEquals(120.3847, markers.get(1).getOptions().getPosition().longitude, 1e-6);
        assertEquals(117.01826, markers.get(2).getOptions().getPosition().longitude, 1e-6);
        // Tapping the passenger's marker asks to call and then dials that passenger.
        plan.onMarkerClick(markers.get(2));
        confirm();
        assertEquals("tel:" + passenger, shadowOf(plan).getNextStartedActivity().getDataString());

        click(p, R.id.tv_passenger_call);
        PassCallActivity calls = follow(p, PassCallActivity.class);
        ListView l = list(calls, R.id.lv_pass_call);
        // The name is the one book built from the tail of the phone.
        assertEquals("乘客" + passenger.substring(7), text(l, 0, R.id.tv_pass_name));
        assertEquals(passenger, text(l, 0, R.id.tv_pass_phone));
        tap(l, 0, R.id.tv_pass_call);
        confirm();
        Intent dial = shadowOf(calls).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + passenger, dial.getDataString());
    }
}
