/*
 * Tests the security centre. openSafe reaches it through the home drawer and settings, and waits
 * until the masked phone shows that the account has loaded. The tests cover the masked number and
 * the three real-name states, changing the bound phone through the password check and the code
 * check, and logging out with both dialog buttons. The server's state is changed between visits
 * with BackendServer setters, and a fresh screen is opened each time so it reads the new state.
 */
package com.elsaria.mm.activity;

import static com.elsaria.mm.activity.RegisterTest.sendCode;
import static com.elsaria.mm.activity.RegisterTest.userID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;
import com.elsaria.mm.util.StringUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SafeTest extends AppTest {

    /** Home, drawer "设置", "安全中心": the security centre once it shows the user's phone. */
    static SafeActivity openSafe(String phone) {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.iv_home_person);
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Drawer position 5 opens settings; the test taps it without opening the drawer first.
        drawer.performItemClick(null, 5, 5);
        SettingActivity setting = follow(home, SettingActivity.class);
        click(setting, R.id.tv_setting_safe);
        SafeActivity safe = follow(setting, SafeActivity.class);
        waitFor(() -> text(safe, R.id.tv_safe_phone).equals(StringUtil.hintPhone(phone)));
        return safe;
    }

    @Test
    public void securityCentreShowsTheMaskedPhoneAndRealNameState() {
        String phone = newPhone();
        logIn(phone);
        SafeActivity safe = openSafe(phone);
        // The first 3 and the last 4 digits are kept, for example 13800001111 becomes 138****1111.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(safe, R.id.tv_safe_phone));
        assertEquals("未认证", text(safe, R.id.tv_safe_real));
        click(safe, R.id.tv_safe_real);
        assertEquals(AuthenManActivity.class.getName(), nextStarted(safe).getComponent().getClassName());
        // State 1 reads as verified, and tapping it shows a toast instead of opening a screen.
        // State 2 still reads as unverified but opens the result screen. A new screen is opened
        // after each change because the label is read when the screen loads.
        BackendServer.setRealState(phone, 1);
        SafeActivity real = openSafe(phone);
        waitFor(() -> text(real, R.id.tv_safe_real).equals("已认证"));
        click(real, R.id.tv_safe_real);
        assertEquals("您已通过实名认证，无需再次提交", ShadowToast.getTextOfLatestToast());
        BackendServer.setRealState(phone, 2);
        SafeActivity review = openSafe(phone);
        waitFor(() -> text(review, R.id.tv_safe_real).equals("未认证"));
        click(review, R.id.tv_safe_real);
        assertEquals(AuthenManResultActivity.class.getName(), nextStarted(review).getComponent().getClassName());
    }

    @Test
    public void userChangesTheBoundPhone() {
        String phone = newPhone();
        String id = logIn(phone);
        SafeActivity safe = openSafe(phone);
        click(safe, R.id.tv_safe_phone);
        ModifyPhoneActivity modify = follow(safe, ModifyPhoneActivity.class);
        assertEquals("您当前的手机号为：" + StringUtil.hintPhone(phone), text(modify, R.id.tv_now_phone));
        click(modify, R.id.btn_modify_phone);
        PasswordActivity pwd = follow(modify, PasswordActivity.class);
        type(pwd, R.id.et_password_phone, phone);
        type(pwd, R.id.et_password_pwd, "654321");
        click(pwd, R.id.btn_password_next);
        // A wrong password is refused with the server code -1, and the screen stays open.
        awaitToast("验证失败：-1");
        assertTrue(!pwd.isFinishing());
        type(pwd, R.id.et_password_pwd, "123456");
        click(pwd, R.id.btn_password_next);
        CheckPhoneActivity check = follow(pwd, CheckPhoneActivity.class);
        String taken = newPhone();
        register(taken);
        type(check, R.id.et_check_phone, taken);
        click(check, R.id.tv_check_get_code);
        // A number that is already registered is refused before any code is sent.
        awaitToast("该号码已被注册，换一个吧");
        String fresh = newPhone();
        type(check, R.id.et_check_phone, fresh);
        String code = sendCode(check, R.id.tv_check_get_code, fresh);
        // A wrong code is typed that always differs from the real one: when the sent code is
        // 000000, 000001 is typed; otherwise 000000 is.
        type(check, R.id.et_check_code, code.equals("000000") ? "000001" : "000000");
        click(check, R.id.btn_check_sure);
        awaitToast("您输入的验证码有误");
        // The refused code leaves the new phone without an account.
        assertEquals(-1, BackendServer.userId(fresh));
        // the server binds no phone without the code it sent there
        assertEquals(-96, post("user/savephone", "user_id", id, "phone", fresh).get("code").getAsInt());
        // The real code is then typed into the same screen, whose earlier request is still valid.
        type(check, R.id.et_check_code, code);
        click(check, R.id.btn_check_sure);
        awaitToast("修改绑定手机号成功");
        assertTrue(check.isFinishing());
        assertEquals(id, String.valueOf(BackendServer.userId(fresh)));
        // After the change the account's id belongs to the new phone, and the old phone has no
        // account.
        assertEquals(-1, BackendServer.userId(phone));
    }

    @Test
    public void userLogsOutFromTheSecurityCentre() {
        String phone = newPhone();
        String id = logIn(phone);
        SafeActivity safe = openSafe(phone);
        click(safe, R.id.tv_safe_logout);
        Dialog d = awaitDialog();
        // Cancelling keeps the stored id and sets no result other than RESULT_CANCELED.
        d.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals(id, userID(safe));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(safe).getResultCode());
        click(safe, R.id.tv_safe_logout);
        // Confirming clears the stored id, shows a toast, closes the screen and returns to
        // HomeActivity with CLEAR_TOP set.
        awaitDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("", userID(safe));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(safe.isFinishing());
        Intent next = nextStarted(safe);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        HomeActivity home = start(HomeActivity.class, next);
        // When logged out, the home drawer is locked closed. Tapping the person icon shows the
        // login prompt and opens LoginActivity.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.LEFT));
        click(home, R.id.iv_home_person);
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }
}
