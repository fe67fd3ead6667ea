/*
 * Checks that profile fields and the avatar are shown, edited, saved and shown again in
 * PersonalActivity, PersonalEditActivity and the home drawer. picture writes a real PNG for the
 * image pick to return, and served reads back the size of an image the backend hosts. settle
 * reaches into OkHttpUtils' private static CLIENT and waits until its dispatcher has no running or
 * queued calls, then idles the main looper. showsAvatar advances the main looper 100 ms per poll,
 * because the image loader delivers only as its clock moves.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.util.okhttp.OkHttpUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    /** A real PNG file of this size, as the gallery or camera would hand back. */
    static File picture(int w, int h) throws Exception {
        File f = File.createTempFile("pic", ".png");
        // Writes an all-black RGB image of the given width and height as PNG.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Size of the image the backend serves at this address. */
    static String served(String url) throws Exception {
        // Fails unless the URL points into the backend's img/ path.
        assertTrue(url, url.startsWith(URL + "img/"));
        BufferedImage img = ImageIO.read(new java.net.URL(url));
        return img.getWidth() + "x" + img.getHeight();
    }

    /** Waits until no server call is running and its answer has been delivered. */
    static void settle() throws Exception {
        Field f = OkHttpUtils.class.getDeclaredField("CLIENT");
        f.setAccessible(true);
        okhttp3.Dispatcher d = ((OkHttpClient) f.get(null)).dispatcher();
        // Waits until the OkHttp dispatcher has neither running nor queued calls; the idle that
        // follows delivers their answers on the main thread.
        waitFor(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the 300px avatar from the server in the view (the image loader's batches wait on the clock). */
    static void showsAvatar(Activity a, int id) {
        ImageView v = (ImageView) a.findViewById(id);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only a bitmap 300 pixels wide counts, so a placeholder drawable does not pass.
            return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 300;
        });
    }

    static HomeActivity home() {
        HomeActivity home = start(HomeActivity.class);
        // A fresh home screen is ready once the drawer nickname has left its logged-out text.
        waitFor(() -> !text(home, R.id.tv_nike_name).equals("未登录"));
        return home;
    }

    static PersonalActivity profile(HomeActivity home) {
        click(home, R.id.ll_personal);
        PersonalActivity p = follow(home, PersonalActivity.class);
        // The nickname line starts with a three-character label, so a length over 3 means a name
        // has loaded.
        waitFor(() -> text(p, R.id.tv_personal_nickname).length() > 3);
        return p;
    }

    @Test
    public void profileIsShownEditedAndShownAgain() {
        String phone = newPhone();
        String id = logIn(phone);
        // Gives the user an avatar first, since saving the edit screen is refused while no avatar
        // is set.
        post("user/saveusers", "user_id", id, "head_image", URL + "img/none.jpg");
        HomeActivity home = home();
        PersonalActivity p = profile(home);
        // The default nickname is 用户 followed by the phone number from index 7 on.
        assertEquals("昵称：用户" + phone.substring(7), text(p, R.id.tv_personal_nickname));
        assertEquals("保密|未知|山东省济南市-历下区|未填写|未填写|未填写", text(p, R.id.tv_personal_sex) + "|" + text(p, R.id.tv_personal_age) + "|"
                + text(p, R.id.tv_personal_place) + "|" + text(p, R.id.tv_personal_hy) + "|" + text(p, R.id.tv_personal_zw) + "|" + text(p, R.id.tv_personal_company));
        click(p, R.id.tv_personal_bj);
        PersonalEditActivity e = follow(p, PersonalEditActivity.class);
        assertEquals("用户" + phone.substring(7), text(e, R.id.et_p_edit_nickname));
        assertEquals("山东省济南市历下区", text(e, R.id.tv_gsd));
        // The profile shows sex as 保密, yet the edit screen preselects the man button.
        assertTrue(((CompoundButton) e.findViewById(R.id.rb_p_edit_man)).isChecked());
        click(e, R.id.tv_personal_bc);
        // The signature is checked before the nickname, so an empty signature is reported first.
        assertEquals("签名不能为空呢", ShadowToast.getTextOfLatestToast());
        type(e, R.id.et_p_edit_sign, "一路同行");
        type(e, R.id.et_p_edit_nickname, "");
        click(e, R.id.tv_personal_bc);
        assertEquals("昵称不能为空呢", ShadowToast.getTextOfLatestToast());
        type(e, R.id.et_p_edit_nickname, "小王");
        type(e, R.id.et_p_edit_age, "30");
        type(e, R.id.et_p_edit_hy, "交通");
        type(e, R.id.et_p_edit_zw, "司机");
        type(e, R.id.et_p_edit_company, "顺风公司");
        click(e, R.id.rb_p_edit_woman);
        click(e, R.id.tv_personal_bc);
        awaitToast("保存成功");
        assertTrue(e.isFinishing());

        PersonalActivity again = profile(home);
        assertEquals("昵称：小王|签名：一路同行|女|30|交通|司机|顺风公司", text(again, R.id.tv_personal_nickname) + "|" + text(again, R.id.tv_personal_sign) + "|"
                + text(again, R.id.tv_personal_sex) + "|" + text(again, R.id.tv_personal_age) + "|" + text(again, R.id.tv_personal_hy) + "|"
                + text(again, R.id.tv_personal_zw) + "|" + text(again, R.id.tv_personal_company));
        HomeActivity drawer = home();
        assertEquals("小王|签名：一路同行", text(drawer, R.id.tv_nike_name) + "|" + text(drawer, R.id.tv_sign_name));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShownInProfileAndDrawer() throws Exception {
        logIn(newPhone());
        HomeActivity home = home();
        PersonalActivity p = profile(home);
        click(p, R.id.tv_personal_bj);
        PersonalEditActivity e = follow(p, PersonalEditActivity.class);
        type(e, R.id.et_p_edit_sign, "你好");
        click(e, R.id.tv_personal_bc);
        // With a signature but no avatar, saving is refused.
        assertEquals("为自己上传一个头像吧", ShadowToast.getTextOfLatestToast());

        click(e, R.id.ll_p_edit_head);
        Intent toCheck = nextStarted(e);
        CheckActivity check = start(CheckActivity.class, toCheck);
        // CheckActivity opens a gallery pick as soon as it starts.
        Intent pick = nextStarted(check);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The screen's server calls must finish before results are delivered, so that their late
        // answers cannot change the outcome.
        settle();
        // A cancelled pick changes nothing; a pick of a file that does not exist toasts 失败 and
        // keeps the screen open.
        shadowOf(check).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(check).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.png"))));
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());

        click(check, R.id.iv_change_head);
        Intent again = nextStarted(check);
        // A 40×30 picture is uploaded, and the backend serves it at 300×300.
        shadowOf(check).receiveResult(again, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(40, 30))));
        awaitToast("上传成功");
        assertTrue(check.isFinishing());
        // The new image URL comes back under imgURL with result code 22, which is passed on to the
        // edit screen by hand.
        assertEquals(22, shadowOf(check).getResultCode());
        String url = shadowOf(check).getResultIntent().getStringExtra("imgURL");
        assertEquals("300x300", served(url));
        shadowOf(e).receiveResult(toCheck, 22, shadowOf(check).getResultIntent());
        showsAvatar(e, R.id.iv_p_edit_head);
        click(e, R.id.tv_personal_bc);
        awaitToast("保存成功");

        PersonalActivity shown = profile(home);
        showsAvatar(shown, R.id.iv_personal_head);
        click(shown, R.id.tv_personal_bj);
        // The profile's edit button passes the saved avatar URL on under img.
        assertEquals(url, nextStarted(shown).getStringExtra("img"));
        showsAvatar(home(), R.id.iv_head);
    }
}
