/*
 * Exercises the login screen in both modes, password and SMS code, against the test backend,
 * checking the toasts, the user id the app stores after login (read back with userID) and whether
 * the screen finishes. logInWith fills both fields and presses login without waiting, so callers
 * read the toast at once for checks done on the device and wait for it when the answer comes from
 * the server. Each test uses fresh phones, so accounts never collide.
 */
package com.elsaria.mm.activity;

import static com.elsaria.mm.activity.RegisterTest.sendCode;
import static com.elsaria.mm.activity.RegisterTest.userID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;

import java.time.Clock;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    static LoginActivity logInWith(String phone, String pwd) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, pwd);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void userLogsInWithPhoneAndPassword() {
        String phone = newPhone();
        register(phone);
        // The test relies on 123456 being the password of an account made by register; 654321
        // below serves as the wrong one.
        LoginActivity login = logInWith(phone, "123456");
        follow(login, HomeActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(BackendServer.userId(phone)), userID(login));
        // A successful login closes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusesEmptyFieldsUnknownPhonesAndWrongPasswords() {
        LoginActivity login = logInWith("", "");
        // Empty fields and a malformed phone are refused at once, with no server round trip, so
        // the toast is read without waiting.
        assertEquals("请输入完整的手机号和密码", ShadowToast.getTextOfLatestToast());
        logInWith("12345", "123456");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        logInWith(newPhone(), "123456");
        awaitToast("该用户不存在！");
        String phone = newPhone();
        register(phone);
        login = logInWith(phone, "654321");
        awaitToast("密码错误，请重新输入");
        // A failed login leaves the stored user id empty and keeps the screen open.
        assertEquals("", userID(login));
        assertTrue(!login.isFinishing());
        click(login, R.id.tv_forget_pwd);
        // Forgot password opens its screen while login stays open; the register link, by contrast,
        // finishes login.
        assertEquals(ForgetPhoneActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        click(login, R.id.tv_reg);
        assertEquals(RegisterActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void userLogsInWithAnSmsCode() {
        String phone = newPhone();
        register(phone);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_change_log);
        // Switching to SMS mode relabels the toggle so it now offers the password mode.
        assertEquals("密码登录", text(login, R.id.tv_change_log));
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_code, sendCode(login, R.id.btn_send_code, phone));
        click(login, R.id.btn_login);
        follow(login, HomeActivity.class);
        assertEquals(String.valueOf(BackendServer.userId(phone)), userID(login));
    }

    @Test
    public void refusesSmsCodesOfUnknownPhonesWrongCodesAndOldCodes() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_change_log);
        click(login, R.id.btn_login);
        assertEquals("请输入完整的手机号和验证码", ShadowToast.getTextOfLatestToast());
        String stranger = newPhone();
        type(login, R.id.et_phone, stranger);
        click(login, R.id.btn_send_code);
        awaitToast("该手机还没有注册，请先注册吧");
        String phone = newPhone();
        register(phone);
        type(login, R.id.et_phone, phone);
        String code = sendCode(login, R.id.btn_send_code, phone);
        // Whichever of 000000 and 000001 differs from the sent code is typed, so the code is wrong
        // for certain.
        type(login, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        click(login, R.id.btn_login);
        awaitToast("您输入的验证码有误");
        assertEquals("", userID(login));
        // the server checks the code itself and never hands out its hash
        assertEquals(-96, post("api_new_login/loginstwo", "phone", phone).get("code").getAsInt());
        assertTrue(!post("duanxin/duanxin", "phone", phone, "state", "1").getAsJsonObject("data").has("auth"));

        LoginActivity late = start(LoginActivity.class);
        click(late, R.id.tv_change_log);
        type(late, R.id.et_phone, phone);
        // The code is issued with the backend clock 125 seconds behind, so it is that old once the
        // clock is restored and counts as expired at login.
        BackendServer.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofSeconds(-125)));
        try {
            code = sendCode(late, R.id.btn_send_code, phone);
        } finally {
            BackendServer.setClock(null);
        }
        type(late, R.id.et_code, code);
        // The same error toast was shown earlier, so clearing the toasts keeps that old one from
        // passing the next assertion.
        ShadowToast.reset();
        click(late, R.id.btn_login);
        assertEquals("您输入的验证码有误", ShadowToast.getTextOfLatestToast());
        assertEquals("", userID(late));
        assertTrue(!late.isFinishing());
        // The backend itself also refuses the expired code with -96.
        assertEquals(-96, post("api_new_login/loginstwo", "phone", phone, "code", code).get("code").getAsInt());
    }
}
