/*
 * Checks the place pickers. CheckPlaceActivity lists nearby places or typed tips and returns the
 * choice with result code 11. CityListActivity changes the city used for tips. AddWayUserActivity
 * adds common addresses. AddressUserActivity lists them: picking one returns code 10 in pick mode,
 * and deleting is possible in manage mode. CarDetailWayActivity edits a route from several fields.
 * Results are never delivered automatically here: back hands a finished screen's result to the
 * screen that started it, and awaitRows polls a list until it shows the expected titles in order.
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
import com.amap.api.maps.model.LatLng;
import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PlaceTest extends AppTest {

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Waits for the list to show these titles (row title view `title`), in order. */
    private static void awaitRows(ListView list, int title, String... rows) {
        waitFor(() -> {
            // Polls until the adapter has exactly as many rows as expected and every row title
            // matches in order; a missing adapter counts as not ready.
            if (list.getAdapter() == null || list.getAdapter().getCount() != rows.length) return false;
            for (int i = 0; i < rows.length; i++) if (!rowText(list, i, title).equals(rows[i])) return false;
            return true;
        });
    }

    private static void back(Activity to, Intent request, Activity from) {
        assertTrue(from.isFinishing());
        // Hands the finished screen's result code and intent to the starter, then idles the main
        // looper so the starter's result handling finishes before any assertion.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CheckPlaceActivity checkPlace() {
        // Opens the picker for a destination (isEnd true) with 济南市 as the search city.
        return start(CheckPlaceActivity.class, new Intent(RuntimeEnvironment.getApplication(), CheckPlaceActivity.class)
                .putExtra("isEnd", true).putExtra("getCity", "济南市"));
    }

    /** Focuses the route field, types the place's name and taps the one tip offered. */
    private static void pick(CarDetailWayActivity way, int field, String name) {
        // Focus decides which route field the shared tips list fills, so the field is focused
        // before typing.
        way.findViewById(field).requestFocus();
        type(way, field, name);
        awaitRows(list(way, R.id.lv_cd_poi), R.id.tv_poi_title, name);
        list(way, R.id.lv_cd_poi).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNearbyRowTappedBeforeTheTipsArriveIsPickedAndAClearedOrRetypedStopIsNotReturned() {
        logIn(newPhone());
        HomeTest.home();
        CheckPlaceActivity check = checkPlace();
        type(check, R.id.et_check_place, "站");
        // The tap lands before any tips arrive, so the first nearby row is what gets picked.
        list(check, R.id.lv_check_place).performItemClick(null, 0, 0);
        assertEquals("泉城广场", shadowOf(check).getResultIntent().getStringExtra("snippet"));
        AddWayUserActivity add = start(AddWayUserActivity.class);
        type(add, R.id.et_add_user_location, "站");
        list(add, R.id.lv_address_search).performItemClick(null, 0, 0);
        assertEquals("泉城广场", text(add, R.id.et_add_user_location));

        CarDetailWayActivity way = start(CarDetailWayActivity.class);
        way.findViewById(R.id.atv_cd_start).requestFocus();
        type(way, R.id.atv_cd_start, "站");
        list(way, R.id.lv_cd_poi).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // On the route screen too, the early tap fills the start with the nearby place.
        assertEquals("泉城广场", text(way, R.id.atv_cd_start));
        pick(way, R.id.atv_cd_middle1, "淄博站");
        // Clearing the middle stop after picking it means no stop is returned, as the final result
        // shows.
        type(way, R.id.atv_cd_middle1, "");
        way.findViewById(R.id.atv_cd_start).requestFocus();
        // Retyping the start without picking a tip leaves it invalid, so confirming is refused
        // until a tip is picked again.
        type(way, R.id.atv_cd_start, "泉城");
        pick(way, R.id.atv_cd_end, "五四广场");
        click(way, R.id.tv_cd_sure);
        awaitToast("出发点输入无效，请修改");
        pick(way, R.id.atv_cd_start, "泉城广场");
        click(way, R.id.tv_cd_sure);
        assertTrue(way.isFinishing());
        // The cleared middle stop comes back as an empty string, not the earlier pick.
        assertEquals("", shadowOf(way).getResultIntent().getStringExtra("middle1"));
    }

    @Test
    public void nearbyPlaceBecomesTheStartAndMovesTheMarker() {
        logIn(newPhone());
        HomeActivity home = HomeTest.home();
        click(home, R.id.ll_xz_start);
        Intent request = nextStarted(home);
        // The start button asks for a start, which is why isEnd is false.
        assertFalse(request.getBooleanExtra("isEnd", true));
        CheckPlaceActivity check = start(CheckPlaceActivity.class, request);
        assertEquals("济南市", text(check, R.id.tv_check_place));
        ListView nearby = list(check, R.id.lv_check_place);
        awaitRows(nearby, R.id.tv_poi_title, "泉城广场", "银座商城(泺源大街店)", "恒隆广场", "芙蓉街", "趵突泉公园", "黑虎泉");
        // Index 4 is the fifth nearby row; its city, full address and title are returned with code
        // 11.
        nearby.performItemClick(null, 4, 0);
        Intent data = shadowOf(check).getResultIntent();
        assertEquals(11, shadowOf(check).getResultCode());
        assertEquals("济南", data.getStringExtra("city"));
        assertEquals("山东省济南市趵突泉南路1号趵突泉公园", data.getStringExtra("address"));
        back(home, request, check);
        assertEquals("趵突泉公园", text(home, R.id.tv_home_start));
        LatLng at = ((MapView) home.findViewById(R.id.mv_map)).getMap().getMapScreenMarkers().get(0).getOptions().getPosition();
        // The map marker moves to the picked place, checked by its latitude to within 1e-6.
        assertEquals(36.660930, at.latitude, 1e-6);
    }

    @Test
    public void typedTipsFollowTheCityChosenFromTheCityList() {
        String phone = newPhone();
        // Registers a user in 青岛市 by direct posts, so that the picker's city comes from the
        // getCity extra, not from the user's own city.
        post("duanxin/duanxin", "phone", phone, "state", "2");
        post("api_new_login/register", "phone", phone, "code", BackendServer.lastSmsCode(phone), "password", "x",
                "again_password", "x", "province", "山东省", "city", "青岛市", "district", "市南区");
        CheckPlaceActivity check = checkPlace();
        assertEquals("你要去哪儿", ((TextView) check.findViewById(R.id.et_check_place)).getHint().toString());
        ListView tips = list(check, R.id.lv_check_place);
        type(check, R.id.et_check_place, "站");
        // Tips for the same text come from 济南市 first.
        awaitRows(tips, R.id.tv_poi_title, "济南站", "济南西站");
        click(check, R.id.tv_check_place);
        Intent request = nextStarted(check);
        CityListActivity cities = start(CityListActivity.class, request);
        ListView names = list(cities, R.id.lv_city_list);
        waitFor(() -> names.getAdapter() != null);
        int qd = -1;
        // Scans every city name and keeps the index of the last match for 青岛市.
        for (int i = 0; i < names.getAdapter().getCount(); i++) qd = "青岛市".equals(names.getAdapter().getItem(i)) ? i : qd;
        assertTrue(qd >= 0);
        names.performItemClick(null, qd, 0);
        back(check, request, cities);
        assertEquals("青岛市", text(check, R.id.tv_check_place));
        // Clearing the field and typing again starts a new search in the newly chosen city.
        type(check, R.id.et_check_place, "");
        type(check, R.id.et_check_place, "站");
        awaitRows(tips, R.id.tv_poi_title, "青岛站", "青岛北站");
        tips.performItemClick(null, 1, 0);
        assertEquals(11, shadowOf(check).getResultCode());
        assertEquals("青岛北站", shadowOf(check).getResultIntent().getStringExtra("snippet"));
        // The returned city is 青岛, without the 市 suffix.
        assertEquals("青岛", shadowOf(check).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void commonAddressIsAddedThenPickedAndDuplicatesAndTheEleventhAreRefused() {
        String id = logIn(newPhone());
        CheckPlaceActivity check = checkPlace();
        click(check, R.id.tv_check_common);
        Intent request = nextStarted(check);
        assertTrue(request.getBooleanExtra("isShow", false));
        // The list screen is built through a controller so that pause and resume can reload it
        // after an address is added.
        ActivityController<AddressUserActivity> c = Robolectric.buildActivity(AddressUserActivity.class, request).setup();
        AddressUserActivity addresses = c.get();
        waitFor(() -> addresses.findViewById(R.id.tv_address_user_null).getVisibility() == View.VISIBLE);
        click(addresses, R.id.btn_address_user_add);
        AddWayUserActivity add = follow(addresses, AddWayUserActivity.class);
        // An empty field is refused; the next attempt refuses text that was typed but not picked
        // from the list.
        click(add, R.id.btn_add_user_sure);
        awaitToast("地址不可为空");
        type(add, R.id.et_add_user_location, "大明湖");
        ListView found = list(add, R.id.lv_address_search);
        awaitRows(found, R.id.tv_poi_title, "大明湖风景区");
        click(add, R.id.btn_add_user_sure);
        awaitToast("请在列表中选择您要添加的地址");
        found.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        click(add, R.id.btn_add_user_sure);
        awaitToast("保存成功");
        assertTrue(add.isFinishing());

        // Resuming reloads the list from the server, so the new address appears.
        c.pause().resume();
        ListView rows = list(addresses, R.id.lv_address_user);
        awaitRows(rows, R.id.tv_address_user_location, "大明湖风景区");
        // In pick mode (isShow true) the edit toggle is hidden and a tap returns the address with
        // code 10.
        assertEquals(View.GONE, addresses.findViewById(R.id.tv_address_user_edit).getVisibility());
        rows.performItemClick(null, 0, 0);
        assertEquals(10, shadowOf(addresses).getResultCode());
        back(check, request, addresses);
        Intent picked = shadowOf(check).getResultIntent();
        // CheckPlaceActivity passes the common address on with its own code 11, including the
        // coordinates as a LatLng under "lat".
        assertEquals(11, shadowOf(check).getResultCode());
        assertEquals("大明湖风景区", picked.getStringExtra("snippet"));
        assertEquals("济南市历下区", picked.getStringExtra("city"));
        assertEquals(36.674620, ((LatLng) picked.getParcelableExtra("lat")).latitude, 1e-6);

        AddWayUserActivity again = start(AddWayUserActivity.class);
        type(again, R.id.et_add_user_location, "大明湖");
        ListView same = list(again, R.id.lv_address_search);
        awaitRows(same, R.id.tv_poi_title, "大明湖风景区");
        same.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        click(again, R.id.btn_add_user_sure);
        awaitToast("重复的地址，无需再次添加");
        // Nine more addresses posted directly, plus the one saved above, make ten, so the next
        // addition is the eleventh.
        for (int i = 1; i < 10; i++) post("user/usualadd", "user_id", id, "site", "地点" + i, "lat", "36." + i, "lon", "117", "city", "济南市", "address", "地址" + i);
        type(again, R.id.et_add_user_location, "栈桥");
        awaitRows(same, R.id.tv_poi_title, "栈桥");
        same.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        click(again, R.id.btn_add_user_sure);
        awaitToast("常用地址最多只能添加十个");
    }

    @Test
    public void manageModeFromSettingsDeletesAddresses() {
        String id = logIn(newPhone());
        post("user/usualadd", "user_id", id, "site", "济南站", "lat", "36.6708", "lon", "116.9902", "city", "济南市天桥区", "address", "车站街19号");
        post("user/usualadd", "user_id", id, "site", "芙蓉街", "lat", "36.6655", "lon", "117.0185", "city", "济南市历下区", "address", "芙蓉街58号");
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.tv_setting_address);
        AddressUserActivity manage = follow(settings, AddressUserActivity.class);
        ListView rows = list(manage, R.id.lv_address_user);
        // The address added later is listed first.
        awaitRows(rows, R.id.tv_address_user_location, "芙蓉街", "济南站");
        rows.performItemClick(null, 0, 0);
        // In manage mode a tap does not pick the address, so the screen stays open.
        assertFalse(manage.isFinishing());
        assertEquals("编辑", text(manage, R.id.tv_address_user_edit));
        click(manage, R.id.tv_address_user_edit);
        assertEquals("保存", text(manage, R.id.tv_address_user_edit));
        // The delete button is taken from a freshly built row view of the adapter, since delete
        // buttons act only after the edit toggle.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_address_user_del).performClick();
        awaitToast("删除成功");
        awaitRows(rows, R.id.tv_address_user_location, "济南站");
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_address_user_del).performClick();
        waitFor(() -> manage.findViewById(R.id.tv_address_user_null).getVisibility() == View.VISIBLE);
        // With both addresses deleted, the server answers -102 for the user's address list.
        assertEquals(-102, post("user/usual", "user_id", id).get("code").getAsInt());
    }
}
