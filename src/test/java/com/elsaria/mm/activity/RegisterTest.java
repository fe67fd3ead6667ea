/*
 * Tests registration from phone entry to password screen. sendCode taps a get-code control, waits
 * for the countdown and reads the code the test server issued for that phone. userID reads the
 * stored id, or "" when there is none. One test follows the successful path into the coupon
 * dialog. The other walks each refusal in order: empty or malformed phone, a phone already
 * registered, a wrong code, a failed registration, and mismatched or empty passwords. It also
 * covers the dialog's cancel path and the link to login.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.server.BackendServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    /** Taps the get-code control and returns the code the server printed once the app holds it. */
    static String sendCode(Activity a, int button, String phone) {
        click(a, button);
        // The countdown suffix appears only after the request went through, so waiting for it
        // makes the code read happen after the server has issued one.
        waitFor(() -> text(a, button).endsWith("秒"));
        return BackendServer.lastSmsCode(phone);
    }

    static String userID(Activity a) {
        // Returns "" when no id is stored, which is how the tests detect that no one is logged in.
        return Shared.getUserID(a).getString("userID", "");
    }

    @Test
    public void newUserRegistersAndSeesTheCoupons() {
        String phone = newPhone();
        RegisterActivity reg = start(RegisterActivity.class);
        // The region label shows a placeholder while the lookup runs; the test waits until it has
        // been filled in.
        waitFor(() -> !text(reg, R.id.tv_reg_region).startsWith("正在"));
        type(reg, R.id.et_phone, phone);
        type(reg, R.id.et_code, sendCode(reg, R.id.btn_send_code, phone));
        click(reg, R.id.btn_reg_next);
        SetPwdActivity set = follow(reg, SetPwdActivity.class);
        assertEquals("山东省", set.getIntent().getStringExtra("province"));
        // The region label must equal the province, city and district extras joined with no
        // separator.
        assertEquals(text(reg, R.id.tv_reg_region), "山东省" + set.getIntent().getStringExtra("city") + set.getIntent().getStringExtra("dis"));
        type(set, R.id.et_pwd, "abc123");
        type(set, R.id.et_sure_pwd, "abc123");
        click(set, R.id.btn_sure);
        Dialog d = awaitDialog();
        assertEquals("注册成功,优惠券已经放入钱包", ((android.widget.TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        assertEquals(String.valueOf(BackendServer.userId(phone)), userID(set));
        // The login endpoint takes the MD5 of the password and answers code 200 for the new
        // account.
        assertEquals(200, post("api_new_login/logintwo", "phone", phone, "password", com.elsaria.mm.util.MD5Util.encrypt("abc123")).get("code").getAsInt());
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent next = nextStarted(set);
        assertEquals(DiscountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("biao"));
    }

    @Test
    public void refusesBadPhonesWrongCodesRegisteredPhonesAndDifferingPasswords() {
        RegisterActivity reg = start(RegisterActivity.class);
        click(reg, R.id.btn_send_code);
        // Empty and malformed phones are refused at once, so the latest toast is read with no
        // waiting. Server-side refusals below use awaitToast.
        assertEquals("请输入完整的手机号", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_phone, "1234567890");
        click(reg, R.id.btn_send_code);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        String taken = newPhone();
        register(taken);
        type(reg, R.id.et_phone, taken);
        click(reg, R.id.btn_send_code);
        awaitToast("该手机号已注册，请直接登录");
        // No SMS is sent to a phone that is already registered.
        assertEquals(null, BackendServer.lastSmsCode(taken));

        String phone = newPhone();
        type(reg, R.id.et_phone, phone);
        type(reg, R.id.et_code, "123456");
        click(reg, R.id.btn_reg_next);
        // A code typed before any was requested is refused at once, and the screen stays open.
        assertEquals("您输入的验证码有误", ShadowToast.getTextOfLatestToast());
        assertTrue(!reg.isFinishing());
        String code = sendCode(reg, R.id.btn_send_code, phone);
        // A wrong code is picked that always differs from the real one: when the sent code is
        // 000000, 000001 is typed; otherwise 000000 is.
        type(reg, R.id.et_code, code.equals("000000") ? "000001" : "000000");
        click(reg, R.id.btn_reg_next);
        // The register screen lets a wrong code through; it is refused only when the password is
        // submitted, and the app then returns to RegisterActivity.
        SetPwdActivity wrong = follow(reg, SetPwdActivity.class);
        type(wrong, R.id.et_pwd, "abc123");
        type(wrong, R.id.et_sure_pwd, "abc123");
        click(wrong, R.id.btn_sure);
        awaitToast("您输入的验证码有误");
        RegisterActivity retry = follow(wrong, RegisterActivity.class);
        // the server registers no phone without the code it sent there
        assertEquals(-96, post("api_new_login/register", "phone", phone, "password", "x", "again_password", "x")
                .get("code").getAsInt());
        type(retry, R.id.et_phone, phone);
        type(retry, R.id.et_code, sendCode(retry, R.id.btn_send_code, phone));
        click(retry, R.id.btn_reg_next);
        SetPwdActivity set = follow(retry, SetPwdActivity.class);
        type(set, R.id.et_pwd, "abc123");
        type(set, R.id.et_sure_pwd, "abc124");
        click(set, R.id.btn_sure);
        assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // The mismatched confirmation field is cleared, so the second tap hits the empty-password
        // check instead.
        assertEquals("", text(set, R.id.et_sure_pwd));
        click(set, R.id.btn_sure);
        assertEquals("密码不允许为空，请输入完整", ShadowToast.getTextOfLatestToast());
        set.onBackPressed();
        assertTrue(!set.isFinishing());
        // -1 from userId means the server holds no account for that phone.
        assertEquals(-1, BackendServer.userId(phone));
        // The phone is registered directly on the server, so this screen's own submission must
        // fail and store no id.
        register(phone);
        type(set, R.id.et_sure_pwd, "abc123");
        click(set, R.id.btn_sure);
        awaitToast("注册失败！");
        assertEquals("", userID(set));

        String other = newPhone();
        // A code is sent straight through the SMS endpoint with state 2. The password screen is
        // then started with the extras it would receive from RegisterActivity.
        post("duanxin/duanxin", "phone", other, "state", "2");
        Intent i = new Intent(set, SetPwdActivity.class).putExtra("phone", other)
                .putExtra("code", BackendServer.lastSmsCode(other)).putExtra("province", "山东省")
                .putExtra("city", "济南市").putExtra("dis", "历下区");
        SetPwdActivity again = start(SetPwdActivity.class, i);
        type(again, R.id.et_pwd, "abc123");
        type(again, R.id.et_sure_pwd, "abc123");
        click(again, R.id.btn_sure);
        // Cancelling the success dialog goes to HomeActivity instead of the coupons screen, and
        // the password screen finishes.
        awaitDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());

        RegisterActivity link = start(RegisterActivity.class);
        click(link, R.id.tv_reg_login);
        // The login link on the register screen opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(link).getComponent().getClassName());
    }
}
