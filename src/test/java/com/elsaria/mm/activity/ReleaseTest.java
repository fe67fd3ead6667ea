/*
 * Tests the trip-publishing flow for a car owner. owner creates a logged-in owner account. route
 * fills the route picker one field at a time and hands its result back to the calling screen. task
 * reads a published task back from the server for checking. The first test covers the form's
 * validation, publishing with a stop, start hour and parcels, a refused duplicate and a second
 * task with the other switch. The second test adds a common route, picks it into the form,
 * publishes it and checks that a passenger's order to the stop appears with a route plan.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ReleaseTest extends AppTest {

    /** An approved owner logged in on this device; returns the user id. */
    static String owner() {
        String phone = newPhone();
        String id = logIn(phone);
        BackendServer.setOwnerState(phone, 1);
        return id;
    }

    /** Taps a switch as a user would and lets its animation end. */
    static void flip(Activity screen, int id) {
        ((SwitchButton) screen.findViewById(id)).toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the route picker, types each keyword into its field and taps the first place offered, then confirms. */
    static void route(Activity screen, int opener, Object... fieldsAndWords) {
        // Arguments alternate between a field id and a keyword, stepping by 2, so an odd count
        // fails with an index error. Each field is focused before typing so the place list answers
        // that field. The first offered place is tapped, and the looper is drained so the choice
        // is applied before the next field.
        click(screen, opener);
        Intent asked = nextStarted(screen);
        CarDetailWayActivity way = start(CarDetailWayActivity.class, asked);
        for (int i = 0; i < fieldsAndWords.length; i += 2) {
            way.findViewById((Integer) fieldsAndWords[i]).requestFocus();
            type(way, (Integer) fieldsAndWords[i], (String) fieldsAndWords[i + 1]);
            ListView list = (ListView) way.findViewById(R.id.lv_cd_poi);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            list.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(way, R.id.tv_cd_sure);
        assertTrue(way.isFinishing());
        // The picker's result is delivered to the calling screen by hand, since each screen here
        // was started on its own.
        shadowOf(screen).receiveResult(asked, shadowOf(way).getResultCode(), shadowOf(way).getResultIntent());
    }

    static JsonObject task(String userId, int index) {
        // Index counts from the start of the data array the server returns. An index past its end
        // throws.
        return post("owner/read_renwu", "user_id", userId).getAsJsonArray("data").get(index).getAsJsonObject();
    }

    @Test
    public void ownerPublishesARouteWithStopsHourAndParcelsThenAnAllDayOneAndADuplicateIsRefused() {
        String id = owner();
        HomeCarActivity hub = start(HomeCarActivity.class);
        click(hub, R.id.ll_hc_dz);
        ReleaseActivity release = follow(hub, ReleaseActivity.class);
        View publish = release.findViewById(R.id.btn_release);
        // The publish button must be visible and at least its minimum height, so the form does not
        // squeeze it.
        assertTrue(publish.isShown() && publish.getHeight() >= publish.getMinimumHeight());

        click(release, R.id.tv_fb_way);
        CarDetailWayActivity way = start(CarDetailWayActivity.class, nextStarted(release));
        click(way, R.id.tv_cd_sure);
        // An empty picker is refused first, then start and end points that match no place.
        awaitToast("出发点和目的地不允许为空");
        type(way, R.id.atv_cd_start, "无此地");
        type(way, R.id.atv_cd_end, "无此地");
        click(way, R.id.tv_cd_sure);
        awaitToast("出发点输入无效，请修改");
        // This abandoned picker is closed before the real one is opened.
        way.finish();

        route(release, R.id.tv_fb_way, R.id.atv_cd_start, "泉城广场", R.id.atv_cd_middle1, "淄博站", R.id.atv_cd_end, "五四广场");
        // The summary field shows the city pair, and the detail field shows every stop in order.
        assertEquals("济南市-青岛市", text(release, R.id.tv_fb_way));
        assertEquals("泉城广场-淄博站-五四广场", text(release, R.id.tv_fb_detail_way));
        type(release, R.id.et_release_rs, "3");
        click(release, R.id.btn_release);
        // A seat count and route are not enough to publish. Setting the end time alone is also
        // refused further down.
        awaitToast("请填写完整后提交");
        click(release, R.id.tv_release_end_time);
        ((AlertDialog) awaitDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast count is taken first, so the wait notices a new toast even when its text
        // matches the previous one.
        int toasts = ShadowToast.shownToastCount();
        click(release, R.id.btn_release);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("请填写完整后提交", ShadowToast.getTextOfLatestToast());
        click(release, R.id.tv_release_start_time);
        ((AlertDialog) awaitDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String hour = text(release, R.id.tv_release_start_time);
        // The chosen start time is always a whole hour, for example 08:00.
        assertTrue(hour, hour.matches("\\d\\d:00"));
        // Turning on this switch is what makes istake read 1 in the stored task.
        flip(release, R.id.sb_release_take);
        click(release, R.id.btn_release);
        DialogTaskActivity done = follow(release, DialogTaskActivity.class);
        JsonObject t = task(id, 0);
        assertEquals(hour, t.get("starttime").getAsString());
        assertEquals("3", t.get("allcount").getAsString());
        assertEquals(1, t.get("istake").getAsInt());
        assertEquals(0, t.get("state").getAsInt());
        assertEquals("淄博站", t.getAsJsonArray("passby").get(0).getAsString());

        click(done, R.id.tv_dialog_again);
        assertTrue(done.isFinishing());
        click(release, R.id.btn_release);
        // The dialog's again button closes only the dialog. Publishing the same form a second time
        // is refused as a duplicate.
        awaitToast("发布失败，任务已存在");

        // With the other switch on, the task is stored with starttime "0" and state 1.
        flip(release, R.id.sb_release_jiedan);
        click(release, R.id.btn_release);
        Intent asked = nextStarted(release);
        done = start(DialogTaskActivity.class, asked);
        click(done, R.id.tv_dialog_fq);
        assertEquals(OrderManagerActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // The dialog's other button opens OrderManagerActivity. Its result, delivered by hand,
        // makes the form screen finish too.
        shadowOf(release).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertTrue(release.isFinishing());
        t = task(id, 0);
        assertEquals("0", t.get("starttime").getAsString());
        assertEquals(1, t.get("state").getAsInt());
    }

    @Test
    public void withNoCommonRouteOneIsAddedThenPickedIntoTheFormAndPublishedWithItsStop() {
        String id = owner();
        ReleaseActivity release = start(ReleaseActivity.class);
        click(release, R.id.iv_fb_common);
        Intent asked = nextStarted(release);
        // A controller is kept so the screen can be paused and resumed later, which reloads its
        // list.
        ActivityController<AddressActivity> screen = Robolectric.buildActivity(AddressActivity.class, asked).setup();
        AddressActivity common = screen.get();
        awaitToast("你还没有常用地址");
        // With no saved routes, a toast appears and the add button is visible.
        assertEquals(View.VISIBLE, common.findViewById(R.id.btn_address).getVisibility());
        click(common, R.id.btn_address);
        AddWayActivity add = follow(common, AddWayActivity.class);
        click(add, R.id.btn_add_way_save);
        // Saving is refused until a route has been picked.
        awaitToast("请先选择路线");
        route(add, R.id.tv_add_way, R.id.atv_cd_start, "济南站", R.id.atv_cd_middle1, "淄博站", R.id.atv_cd_end, "青岛站");
        assertEquals("济南站-青岛站", text(add, R.id.tv_add_way));
        click(add, R.id.btn_add_way_save);
        awaitToast("保存成功");
        assertTrue(add.isFinishing());

        // Pausing and resuming makes the screen fetch its list again, now with the saved route.
        screen.pause().resume();
        ListView list = (ListView) common.findViewById(R.id.lv_common_address);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("济南市-青岛市", ((TextView) row.findViewById(R.id.tv_address_way)).getText().toString());
        assertEquals("济南站-淄博站-青岛站", ((TextView) row.findViewById(R.id.tv_address_detail_way)).getText().toString());
        // Tapping the row closes the list and returns the route, which fills both route fields of
        // the form.
        list.performItemClick(row, 0, 0);
        assertTrue(common.isFinishing());
        shadowOf(release).receiveResult(asked, shadowOf(common).getResultCode(), shadowOf(common).getResultIntent());
        assertEquals("济南市-青岛市", text(release, R.id.tv_fb_way));
        assertEquals("济南站-淄博站-青岛站", text(release, R.id.tv_fb_detail_way));

        type(release, R.id.et_release_rs, "4");
        flip(release, R.id.sb_release_jiedan);
        click(release, R.id.btn_release);
        follow(release, DialogTaskActivity.class);
        JsonObject t = task(id, 0);
        assertEquals("济南站", t.get("formadd").getAsString());
        assertEquals("青岛站", t.get("toadd").getAsString());
        assertEquals("淄博站", t.getAsJsonArray("passby").get(0).getAsString());

        // a passenger to the stop's city is offered the route, and the plan runs through the stop
        String rider = newPhone(), time = "2032/01/01 08:00";
        // The order ends at the published task's middle stop, in that stop's city, with the given
        // coordinates.
        post("api_new_order/new_order", "user_id", register(rider), "fromcity", "济南市", "formadd", "济南站", "tocity", "淄博市",
                "toadd", "淄博站", "starttime", time, "uname", "乘客", "phone", rider, "count", "1", "totalmoney", "40",
                "istake", "0", "fromlon_lat", "36.6708:116.9902", "tolon_lat", "36.8018:118.0543");
        PassengerActivity riders = start(PassengerActivity.class, new Intent(release, PassengerActivity.class)
                .putExtra("coid", t.get("coid").getAsInt()).putExtra("suns", "1").putExtra("takesuns", "0").putExtra("finishsuns", "0"));
        OrderManagerTest.row(OrderManagerTest.list(riders, R.id.lv_passenger), R.id.tv_passenger_sj, time);
        click(riders, R.id.tv_passenger_route);
        AMap map = ((MapView) follow(riders, RoutePlanActivity.class).findViewById(R.id.map_route_plan)).getMap();
        // The plan is ready once the map shows exactly two markers.
        waitFor(() -> map.getMapScreenMarkers().size() == 2);
        // The camera target is the mean of two points, checked to within 1e-6, e.g. latitude
        // (36.0648 + 36.8018) / 2 = 36.4333 and longitude (116.9902 + 120.3126) / 2 = 118.6514.
        assertEquals((36.0648 + 36.8018) / 2, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals((116.9902 + 120.3126) / 2, map.getCameraPosition().target.longitude, 1e-6);

        AddWayActivity again = start(AddWayActivity.class);
        route(again, R.id.tv_add_way, R.id.atv_cd_start, "济南站", R.id.atv_cd_middle1, "淄博站", R.id.atv_cd_end, "青岛站");
        click(again, R.id.btn_add_way_save);
        // Saving the same common route a second time fails, and the toast carries the server code
        // -202.
        awaitToast("保存失败：-202");
    }
}
