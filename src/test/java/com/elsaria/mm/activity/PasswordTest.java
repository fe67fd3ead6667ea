/*
 * Exercises three password flows: resetting a forgotten password through ForgetPhoneActivity and
 * ForgetResetActivity, the ways that reset is refused, and changing the password from the safety
 * screen. RegisterTest.sendCode presses a get-code button and returns the code the backend issued.
 * RegisterTest.userID reads the stored login id. Direct posts send passwords hashed with MD5Util,
 * and their result codes show whether the server's password actually changed.
 */
package com.elsaria.mm.activity;

import static com.elsaria.mm.activity.RegisterTest.sendCode;
import static com.elsaria.mm.activity.RegisterTest.userID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.util.MD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTest {

    @Test
    public void userResetsAForgottenPassword() {
        String phone = newPhone();
        register(phone);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        ForgetPhoneActivity forget = follow(login, ForgetPhoneActivity.class);
        type(forget, R.id.et_forget_phone, phone);
        // The code is requested only after the phone is typed, because sendCode presses the button
        // that sends it for the phone in the field.
        type(forget, R.id.et_forget_code, sendCode(forget, R.id.tv_forget_get_code, phone));
        click(forget, R.id.btn_forget_next);
        ForgetResetActivity reset = follow(forget, ForgetResetActivity.class);
        type(reset, R.id.et_forget_pwd1, "newpw1");
        type(reset, R.id.et_forget_pwd2, "newpw1");
        click(reset, R.id.btn_forget_sure);
        awaitToast("新密码设置成功！");
        assertTrue(reset.isFinishing());
        // After the reset, the password registered earlier must be refused, and only the new one
        // leads on to HomeActivity.
        LoginTest.logInWith(phone, "123456");
        awaitToast("密码错误，请重新输入");
        follow(LoginTest.logInWith(phone, "newpw1"), HomeActivity.class);
    }

    @Test
    public void forgottenPasswordRefusesUnknownPhonesWrongCodesAndDifferingPasswords() {
        ForgetPhoneActivity forget = start(ForgetPhoneActivity.class);
        click(forget, R.id.btn_forget_next);
        // Empty fields are refused without a server call, so the toast is read at once rather than
        // awaited.
        assertEquals("请输入完整的手机号和验证码", ShadowToast.getTextOfLatestToast());
        String stranger = newPhone();
        type(forget, R.id.et_forget_phone, stranger);
        click(forget, R.id.tv_forget_get_code);
        awaitToast("该手机号未注册，请检查输入是否正确");
        // No code is issued for a phone that is not registered.
        assertEquals(null, com.elsaria.mm.server.BackendServer.lastSmsCode(stranger));
        String phone = newPhone();
        register(phone);
        type(forget, R.id.et_forget_phone, phone);
        // A code typed without having requested one is refused on this screen, and the screen
        // stays open.
        type(forget, R.id.et_forget_code, "123456");
        click(forget, R.id.btn_forget_next);
        assertEquals("您输入的验证码有误", ShadowToast.getTextOfLatestToast());
        assertTrue(!forget.isFinishing());
        String code = sendCode(forget, R.id.tv_forget_get_code, phone);
        // Types a six-digit code that surely differs from the real one: if the real code is 000000
        // it types 000001, otherwise 000000. This wrong code still opens the next screen; it is
        // refused only when the reset is submitted, which sends the user back to
        // ForgetPhoneActivity.
        type(forget, R.id.et_forget_code, code.equals("000000") ? "000001" : "000000");
        click(forget, R.id.btn_forget_next);
        ForgetResetActivity wrong = follow(forget, ForgetResetActivity.class);
        type(wrong, R.id.et_forget_pwd1, "newpw1");
        type(wrong, R.id.et_forget_pwd2, "newpw1");
        click(wrong, R.id.btn_forget_sure);
        awaitToast("您输入的验证码有误");
        forget = follow(wrong, ForgetPhoneActivity.class);
        // the server resets nothing without the code it sent
        assertEquals(-96, post("api_new_login/forget", "phone", phone, "password", MD5Util.encrypt("newpw1"),
                "again_password", MD5Util.encrypt("newpw1")).get("code").getAsInt());
        type(forget, R.id.et_forget_phone, phone);
        type(forget, R.id.et_forget_code, sendCode(forget, R.id.tv_forget_get_code, phone));
        click(forget, R.id.btn_forget_next);
        ForgetResetActivity reset = follow(forget, ForgetResetActivity.class);
        type(reset, R.id.et_forget_pwd1, "newpw1");
        // The two new passwords differ, so the reset is refused locally.
        type(reset, R.id.et_forget_pwd2, "newpw2");
        click(reset, R.id.btn_forget_sure);
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // A second press reports missing input, so the fields were emptied after the mismatch.
        click(reset, R.id.btn_forget_sure);
        assertEquals("请输入完整后提交", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password answers -1, proving that none of the refused attempts
        // changed the stored password.
        assertEquals(-1, post("api_new_login/logintwo", "phone", phone, "password", MD5Util.encrypt("newpw1")).get("code").getAsInt());
    }

    @Test
    public void userChangesThePasswordAndMustLogInAgain() {
        String phone = newPhone();
        logIn(phone);
        SafeActivity safe = SafeTest.openSafe(phone);
        click(safe, R.id.tv_safe_pwd);
        ModifyPwdActivity modify = follow(safe, ModifyPwdActivity.class);
        // The old password is wrong and the new ones differ; the mismatch is reported first, so
        // that check runs before any server call.
        type(modify, R.id.et_modify_pwd1, "123457");
        type(modify, R.id.et_modify_pwd2, "abc123");
        type(modify, R.id.et_modify_pwd3, "abc124");
        click(modify, R.id.btn_modify);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // Old and new passwords are now all equal, which must be refused locally.
        type(modify, R.id.et_modify_pwd1, "abc123");
        type(modify, R.id.et_modify_pwd3, "abc123");
        click(modify, R.id.btn_modify);
        assertEquals("新密码与旧密码完全一致，不能修改", ShadowToast.getTextOfLatestToast());
        // Local checks pass but the old password is wrong, so the server refuses and the user
        // stays logged in.
        type(modify, R.id.et_modify_pwd1, "123457");
        type(modify, R.id.et_modify_pwd2, "abc123");
        type(modify, R.id.et_modify_pwd3, "abc123");
        click(modify, R.id.btn_modify);
        awaitToast("原密码不正确，修改失败");
        assertTrue(!userID(modify).isEmpty());
        type(modify, R.id.et_modify_pwd1, "123456");
        click(modify, R.id.btn_modify);
        // Success logs the user out: the stored id becomes empty and the change screen, the safety
        // screen and the static SettingActivity.setActivity all finish.
        awaitToast("密码修改成功，需重新登录");
        assertEquals("", userID(modify));
        assertTrue(modify.isFinishing() && safe.isFinishing() && SettingActivity.setActivity.isFinishing());
        assertEquals(200, post("api_new_login/logintwo", "phone", phone, "password", MD5Util.encrypt("abc123")).get("code").getAsInt());
    }
}
