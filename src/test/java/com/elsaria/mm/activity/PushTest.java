/*
 * Tests how the app turns push broadcasts into screen launches and how the push alias follows the
 * account. The helper push sends a broadcast carrying fixed extras and returns the next activity
 * launch, or null when none was made. The first two tests use it to check which screen each opened
 * alert text leads to, and that other push actions launch nothing. The third test drives
 * registration, login and logout through the inherited UI helpers and reads
 * JPushInterface.getAlias after each step.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    /**
     * Queued launches are cleared first, so the returned intent can only come from this broadcast.
     * The main looper is drained after sending so the receiver has run before the result is read.
     * A null alert leaves EXTRA_ALERT out of the intent entirely.
     */
    private static Intent push(String action, String alert) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, "{\"oid\":\"7\"}")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 42);
        if (alert != null) intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationOpensTheScreenOfItsAlertText() {
        logIn(newPhone());
        // Trip alerts are expected to open MyXingActivity with index 2, and order alerts to open
        // OrderManagerActivity with index 1.
        String[] trip = {"请确认上车并支付", "有司机接了您的订单", "订单已被取消，请重新下单", "司机已改变线路，请取消订单后重新下单", "有司机可以接您的订单，请及时支付"};
        String[] order = {"您有新的订单可接", "有用户取消了您的订单", "用户已支付"};
        for (String[] texts : new String[][] {trip, order}) {
            for (String alert : texts) {
                Intent opened = push(JPushInterface.ACTION_NOTIFICATION_OPENED, alert);
                // The reference comparison texts == trip picks the expected screen, and the alert
                // text is the assertion message, so a failure names the text that was routed
                // wrongly.
                assertEquals(alert, (texts == trip ? MyXingActivity.class : OrderManagerActivity.class).getName(),
                        opened.getComponent().getClassName());
                assertEquals(texts == trip ? 2 : 1, opened.getIntExtra("index", 0));
                assertEquals(alert, opened.getStringExtra(JPushInterface.EXTRA_ALERT));
                assertEquals("{\"oid\":\"7\"}", opened.getStringExtra(JPushInterface.EXTRA_EXTRA));
                // Exact equality also proves that no flags other than CLEAR_TOP and NEW_TASK are
                // set.
                assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
            }
        }
        // Starting each target with the real routed intent checks that the screen accepts those
        // extras.
        start(MyXingActivity.class, push(JPushInterface.ACTION_NOTIFICATION_OPENED, trip[0]));
        start(OrderManagerActivity.class, push(JPushInterface.ACTION_NOTIFICATION_OPENED, order[0]));
        // An alert that is in neither list, and an intent with no alert at all, both fall back to
        // MessageActivity with no extras.
        for (String alert : new String[] {"春运加班车已开通", null}) {
            Intent opened = push(JPushInterface.ACTION_NOTIFICATION_OPENED, alert);
            assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
            assertNull(opened.getExtras());
        }
        start(MessageActivity.class, push(JPushInterface.ACTION_NOTIFICATION_OPENED, "春运加班车已开通"));
    }

    @Test
    public void otherPushActionsOpenNothing() {
        // Each of these actions carries an alert that would route to a trip screen if it were
        // opened, yet none may start anything. The action is the assertion message.
        for (String action : new String[] {JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.ACTION_MESSAGE_RECEIVED,
                JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.ACTION_RICHPUSH_CALLBACK,
                JPushInterface.ACTION_CONNECTION_CHANGE}) {
            assertNull(action, push(action, "有司机接了您的订单"));
        }
    }

    @Test
    public void registrationAndLoginSetTheAliasAndLogoutDeletesIt() {
        String phone = newPhone();
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.et_phone, phone);
        click(reg, R.id.btn_send_code);
        waitFor(() -> text(reg, R.id.btn_send_code).endsWith("秒"));
        type(reg, R.id.et_code, BackendServer.lastSmsCode(phone));
        click(reg, R.id.btn_reg_next);
        SetPwdActivity pwd = follow(reg, SetPwdActivity.class);
        type(pwd, R.id.et_pwd, "123456");
        type(pwd, R.id.et_sure_pwd, "123456");
        click(pwd, R.id.btn_sure);
        // The alias is set asynchronously, so the test polls for it. Prefixing "" turns the
        // numeric user id into a string that can be compared with the alias.
        waitFor(() -> ("" + BackendServer.userId(phone)).equals(JPushInterface.getAlias()));

        String other = newPhone();
        String otherID = register(other);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, other);
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        HomeActivity home = follow(login, HomeActivity.class);
        // Logging in as a second account replaces the alias with that account's id.
        assertEquals(otherID, JPushInterface.getAlias());

        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 5, 0);
        SettingActivity setting = follow(home, SettingActivity.class);
        click(setting, R.id.tv_setting_safe);
        SafeActivity safe = follow(setting, SafeActivity.class);
        click(safe, R.id.tv_safe_logout);
        awaitDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(safe).getComponent().getClassName());
        // Confirming logout deletes the alias, so getAlias returns null.
        assertNull(JPushInterface.getAlias());
    }
}
