/*
 * Drives the home screen as a user would and checks what it shows and what it starts. home()
 * starts HomeActivity, answers its location permission request by hand and advances the main
 * looper so the fix is read. pick() turns the wheels of a picker dialog through NumberPicker's
 * private setter and confirms the dialog. place() runs CheckPlaceActivity and hands its result
 * back to the caller, and fare() recomputes the expected price from two coordinates. priced()
 * chains these into a screen that shows a price, which is where the rider test starts.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.server.BackendServer;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

public class HomeTest extends AppTest {

    /** Home after the location permission is answered and the fix has been read. */
    static HomeActivity home() {
        // The screen is started first, and the next line checks that it asked for location access
        // before anything was granted.
        HomeActivity home = start(HomeActivity.class);
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Request code 100 is the code the screen is expected to use, and the same code is passed
        // back two lines below.
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
        // Granting in the shadow application makes later permission checks pass. Robolectric does
        // not send the result callback on its own, so the next line calls it directly with both
        // permissions granted.
        shadowOf(home.getApplication()).grantPermissions(perms);
        home.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Moves the main looper's clock 1.6 seconds ahead so that work posted with a delay after
        // the grant, such as handling the fix, runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return home;
    }

    /** Turns the wheels of the showing picker dialog to these rows and confirms it. */
    static void pick(int... rows) {
        Dialog dialog = awaitDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels are collected depth first in layout order, so rows[i] turns the i-th wheel found.
        wheels(dialog.getWindow().getDecorView(), wheels);
        try {
            // The private setValueInternal is called with notify set to true so the picker's
            // change listener fires; the public setValue would change the value without notifying.
            Method spin = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            spin.setAccessible(true);
            for (int i = 0; i < rows.length; i++) {
                // A row past the wheel's last value fails here instead of being clamped or wrapped
                // by the picker.
                assertTrue(rows[i] <= wheels.get(i).getMaxValue());
                spin.invoke(wheels.get(i), rows[i], true);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Tomorrow at 10:00 as the home screen shows it. */
    static String tomorrowTen() {
        // Adds 24 hours to now in the default zone and appends the hour that pick(1, 10) chooses;
        // tripKindTimeAndCountPickers asserts that the two match.
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 86400000L)) + " 10:00";
    }

    /** Picks a place in CheckPlaceActivity (opened by the control) by typing its name, and hands it back. */
    static void place(Activity from, int control, String name) {
        click(from, control);
        // nextStarted skips any permission request the screen makes before it opens the place
        // search.
        Intent request = nextStarted(from);
        CheckPlaceActivity check = start(CheckPlaceActivity.class, request);
        type(check, R.id.et_check_place, name);
        ListView list = (ListView) check.findViewById(R.id.lv_check_place);
        // Waits until the search results arrive with the first row's title equal to the typed
        // name, so that row 0 is the place wanted.
        waitFor(() -> list.getAdapter().getCount() > 0 && rowText(list, 0, R.id.tv_poi_title).equals(name));
        // Tapping the row sets the result and finishes the search screen.
        list.performItemClick(null, 0, 0);
        assertTrue(check.isFinishing());
        // With no real activity stack, the result is delivered by hand against the same request
        // intent, so its request code matches the one the caller used.
        shadowOf(from).receiveResult(request, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fare of the server's rule for a straight drive between the fix and 济南西站 at 10:00. */
    static String fare(int count) {
        // Haversine terms for the fix at 36.6620, 117.0190 (the latitude the marker test checks)
        // and the station at 36.6676, 116.8899, on an earth radius of 6,371,000 m.
        double a = Math.sin(Math.toRadians(36.6676 - 36.6620) / 2), b = Math.sin(Math.toRadians(116.8899 - 117.0190) / 2);
        // The metres are cut to float; going through the float's string on the next line gives the
        // double of its shortest decimal form, not of its exact binary value.
        float m = (float) (2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(Math.toRadians(36.6620))
                * Math.cos(Math.toRadians(36.6676)) * b * b)));
        // The price is 8 plus 0.6 per kilometre, times the count, rounded half up to two places.
        // The distance is about 11.53 km, which gives about 14.92 for one passenger and 29.84 for
        // two.
        return BigDecimal.valueOf((8 + 0.6 * Double.parseDouble(m + "") / 1000) * count).setScale(2, RoundingMode.HALF_UP) + " 元";
    }

    /** Home priced for `count` passengers from the fix to 济南西站, reserved for tomorrow 10:00. */
    static HomeActivity priced(int count) {
        HomeActivity home = home();
        click(home, R.id.et_home_rs1);
        // The first row stands for one passenger, as pick(5) showing 6 proves, so count - 1
        // selects count passengers.
        pick(count - 1);
        click(home, R.id.ll_yy_sj);
        // Row 1 of the day wheel and row 10 of the hour wheel give tomorrow at 10:00.
        pick(1, 10);
        // Only the end is picked; the start stays the place that the fix named.
        place(home, R.id.ll_xz_end, "济南西站");
        click(home, R.id.btn_price);
        // A price text ending in " 元" marks the server's answer as shown.
        waitFor(() -> text(home, R.id.tv_two_price).endsWith(" 元"));
        return home;
    }

    @Test
    public void locationFixShowsPickupMarkerAndStartName() {
        logIn(newPhone());
        HomeActivity home = home();
        // The start text comes from the fix read in home(), before any place has been picked.
        assertEquals("泉城广场", text(home, R.id.tv_home_start));
        List<Marker> markers = ((MapView) home.findViewById(R.id.mv_map)).getMap().getMapScreenMarkers();
        // Exactly one marker is expected: the pickup one, at the fix's latitude to within 1e-6,
        // with its info window open.
        assertEquals(1, markers.size());
        assertEquals("在这里上车", markers.get(0).getOptions().getTitle());
        assertEquals(36.6620, markers.get(0).getOptions().getPosition().latitude, 1e-6);
        assertTrue(markers.get(0).isInfoWindowShown());
    }

    @Test
    public void drawerShowsProfileAndEachRowOpensItsScreen() {
        String phone = newPhone();
        String id = logIn(phone);
        // The real name is submitted first and then marked verified on the server, along with the
        // car owner state and a signature, so the drawer has every profile part to show.
        post("user/real", "user_id", id, "real_name", "张三丰", "number_id", "110101199003071234");
        BackendServer.setRealState(phone, 1);
        BackendServer.setOwnerState(phone, 1);
        post("user/saveusers", "user_id", id, "sign", "一路顺风");
        HomeActivity home = home();
        // The nickname is "用户" plus the last four digits of the 11-digit phone (substring(7)), and
        // waiting on it waits for the profile answer.
        waitFor(() -> text(home, R.id.tv_nike_name).equals("用户" + phone.substring(7)));
        // The real name appears masked, with its first character replaced by an asterisk, inside
        // full-width brackets.
        assertEquals("（*三丰）", text(home, R.id.tv_real_name));
        assertEquals("签名：一路顺风", text(home, R.id.tv_sign_name));
        assertEquals("我是车主", text(home, R.id.tv_real_car));
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Row 0 shows the balance of a fresh account, 0.00.
        assertEquals("0.00", rowText(drawer, 0, R.id.tv_textview3));
        click(home, R.id.iv_home_person);
        // With a stored user id, the person icon leaves the drawer unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(home.findViewById(R.id.left)));
        Class<?>[] rows = {WalletActivity.class, MyXingActivity.class, MessageActivity.class, ShareActivity.class,
                FeedbackActivity.class, SettingActivity.class, MoreActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each row is checked against
            // its own start, in the order of the rows array.
            drawer.performItemClick(null, i, 0);
            assertEquals(rows[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The owner state set above gives the owner label, and this row opens the car screen.
        click(home, R.id.ll_real_car);
        assertEquals(HomeCarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Clearing the stored user id leaves the app logged out for a fresh home screen.
        Shared.getUserID(home).edit().clear().commit();
        HomeActivity out = start(HomeActivity.class);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) out.findViewById(R.id.drawer_layout)).getDrawerLockMode(out.findViewById(R.id.left)));
        // When logged out, the person icon opens the login screen and finishes home instead of
        // opening the drawer.
        click(out, R.id.iv_home_person);
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        assertTrue(out.isFinishing());
    }

    @Test
    public void tripKindTimeAndCountPickers() {
        logIn(newPhone());
        HomeActivity home = home();
        // One trip kind hides the reservation time row, and the other kind shows it.
        click(home, R.id.tv_home_xz);
        assertEquals(View.GONE, home.findViewById(R.id.ll_yy_sj).getVisibility());
        click(home, R.id.tv_home_yy);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_yy_sj).getVisibility());
        click(home, R.id.ll_yy_sj);
        pick(1, 10);
        assertEquals(tomorrowTen(), text(home, R.id.tv_home_sj));
        click(home, R.id.et_home_rs1);
        pick(5);
        assertEquals("6", text(home, R.id.et_home_rs1));
        // This kind swaps the passenger count for an item name and an item count.
        click(home, R.id.tv_home_dai);
        assertEquals(View.VISIBLE, home.findViewById(R.id.et_home_pm).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.et_home_rs).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.et_home_rs1).getVisibility());
        click(home, R.id.btn_price);
        awaitToast("您还未填写完整");
        type(home, R.id.et_home_pm, "文件");
        // An item count of 0 is refused even when the name is filled in.
        type(home, R.id.et_home_rs, "0");
        click(home, R.id.btn_price);
        awaitToast("物品件数不合法");
        // Switching back restores the passenger count field.
        click(home, R.id.tv_home_pin);
        assertEquals(View.GONE, home.findViewById(R.id.et_home_pm).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.et_home_rs1).getVisibility());
    }

    @Test
    public void startPickedBeforeAnyFixIsShown() {
        logIn(newPhone());
        // The screen is started without answering the permission request, so no fix has arrived
        // when the start is picked.
        HomeActivity home = start(HomeActivity.class);
        place(home, R.id.ll_xz_start, "济南西站");
        assertEquals("济南西站", text(home, R.id.tv_home_start));
    }

    @Test
    public void todayHasNoHoursLeftAtElevenAtNight() {
        TimeZone zone = TimeZone.getDefault();
        int utc = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // Sets a default zone whose offset makes the local hour 23 right now; with UTC at 15:00,
        // for example, the offset is (23 - 15 + 24) % 24 = 8 hours.
        TimeZone.setDefault(new SimpleTimeZone((23 - utc + 24) % 24 * 3600000, "23h"));
        try {
            logIn(newPhone());
            HomeActivity home = home();
            String shown = text(home, R.id.tv_home_sj);
            click(home, R.id.ll_yy_sj);
            // Row 0 of the day wheel is today and row 0 of the hour wheel is its first hour; with
            // no hours left today, the shown time stays as it was.
            pick(0, 0);
            assertEquals(shown, text(home, R.id.tv_home_sj));
            click(home, R.id.ll_yy_sj);
            pick(1, 10);
            assertEquals(tomorrowTen(), text(home, R.id.tv_home_sj));
        } finally {
            // The default zone is process-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void priceGoesByDrivingDistanceAndMissingPartsAreRefused() {
        logIn(newPhone());
        HomeActivity home = home();
        // The refusals come in this order: passenger count, then time, then route. Each step below
        // fills in the part that the previous toast asked for.
        click(home, R.id.btn_price);
        awaitToast("乘客人数不合法");
        click(home, R.id.et_home_rs1);
        // Row 1 means two passengers, hence fare(2) below.
        pick(1);
        click(home, R.id.btn_price);
        awaitToast("请选择您的出发时间");
        click(home, R.id.ll_yy_sj);
        pick(1, 10);
        click(home, R.id.btn_price);
        awaitToast("请选择您的行程和乘车人数");
        place(home, R.id.ll_xz_end, "济南西站");
        assertEquals("济南西站", text(home, R.id.tv_home_end));
        click(home, R.id.btn_price);
        waitFor(() -> text(home, R.id.tv_two_price).endsWith(" 元"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_home_two).getVisibility());
        // The shown price must equal fare(2), the great-circle fare between the fix and the
        // station.
        assertEquals(fare(2), text(home, R.id.tv_two_price));
        assertEquals(tomorrowTen(), text(home, R.id.tv_two_sj));
        assertEquals("确认预约", text(home, R.id.btn_two_sure));
    }

    @Test
    public void anotherRiderReplacesTheProfileAndBackChangesNothing() {
        logIn(newPhone());
        HomeActivity home = priced(1);
        click(home, R.id.ll_yy_ccr);
        Intent request = nextStarted(home);
        ChangeCkActivity change = start(ChangeCkActivity.class, request);
        // An empty form is refused before anything else is checked.
        click(change, R.id.tv_change_ck_sure);
        awaitToast("请输入乘车人姓名和手机号");
        type(change, R.id.et_change_ck_name, "李四");
        // A 7-digit number is refused; the 11-digit one below is accepted and closes the screen.
        type(change, R.id.et_change_ck_phone, "1380013");
        click(change, R.id.tv_change_ck_sure);
        awaitToast("手机号格式不正确");
        type(change, R.id.et_change_ck_phone, "13800138000");
        click(change, R.id.tv_change_ck_sure);
        assertTrue(change.isFinishing());
        // The result is handed back by hand, and the rider row then shows the typed name.
        shadowOf(home).receiveResult(request, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("李四", text(home, R.id.tv_two_people));

        click(home, R.id.ll_yy_ccr);
        request = nextStarted(home);
        ChangeCkActivity back = start(ChangeCkActivity.class, request);
        // Leaving with the back icon must not change the rider already chosen.
        click(back, R.id.iv_back);
        assertTrue(back.isFinishing());
        shadowOf(home).receiveResult(request, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertEquals("李四", text(home, R.id.tv_two_people));

        // Confirming starts DialogGoActivity with the chosen rider's name and phone in the "uname"
        // and "phone" extras.
        click(home, R.id.btn_two_sure);
        Intent go = nextStarted(home);
        assertEquals(DialogGoActivity.class.getName(), go.getComponent().getClassName());
        assertEquals("李四", go.getStringExtra("uname"));
        assertEquals("13800138000", go.getStringExtra("phone"));
    }

    @Test
    public void couponGrantOnStartOpensTheCouponListAndBackReturns() {
        logIn(newPhone());
        // Runs the server's clock 40 days ahead; with this clock, the home screen is expected to
        // open the coupon-grant dialog on start.
        BackendServer.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(40)));
        try {
            HomeActivity home = start(HomeActivity.class);
            Dialog dialog = awaitDialog();
            assertEquals("赠送您一张优惠券，快去查看吧", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
            // Confirming the dialog opens the coupon list, and that list's back icon finishes it.
            dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            DiscountActivity list = follow(home, DiscountActivity.class);
            click(list, R.id.iv_back);
            assertTrue(list.isFinishing());
        } finally {
            // The clock goes back to the system one even when an assertion fails, because the
            // server outlives this test.
            BackendServer.setClock(null);
        }
    }
}
