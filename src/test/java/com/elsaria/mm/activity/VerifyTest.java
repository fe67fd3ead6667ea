/*
 * Covers the verification screens: the real-name form, the car-owner form with its region and date
 * pickers, and the upload screens that hand photos back to that form. Helpers find every
 * NumberPicker in an open dialog and turn them, answer an upload screen's gallery or camera
 * request with a generated picture, and pass an upload screen's result back to the form while
 * reading the sizes of the images the backend serves. BackendServer hooks set review states
 * directly, so approved and refused flows can be reached without a reviewer. One test interleaves
 * two users on the same screens to check that each form gets back only its own pictures.
 */
package com.elsaria.mm.activity;

import static com.elsaria.mm.activity.ProfileTest.home;
import static com.elsaria.mm.activity.ProfileTest.picture;
import static com.elsaria.mm.activity.ProfileTest.served;
import static com.elsaria.mm.activity.ProfileTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.server.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VerifyTest extends AppTest {

    /**
     * Depth-first walk that collects NumberPickers in view-tree order, which is the order pick
     * assigns values in.
     */
    static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
    }

    /** Turns the wheels of the open picker and confirms. */
    static void pick(int... values) {
        AlertDialog d = (AlertDialog) awaitDialog();
        List<NumberPicker> w = new ArrayList<>();
        wheels(d.getWindow().getDecorView(), w);
        // values[i] goes to the i-th wheel found, so passing more values than wheels throws.
        // setValue does not notify the change listener, so the listener is called by hand with the
        // old and new values and screens that react to a wheel change see it.
        for (int i = 0; i < values.length; i++) {
            int old = w.get(i).getValue();
            w.get(i).setValue(values[i]);
            NumberPicker.OnValueChangeListener l = shadowOf(w.get(i)).getOnValueChangeListener();
            if (l != null) l.onValueChange(w.get(i), old, values[i]);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Opens an upload screen's source dialog, takes the gallery or camera, answers with a picture. */
    static void photo(Activity up, int view, boolean camera) throws Exception {
        click(up, view);
        // The source dialog is the latest one shown, and camera or gallery is chosen by view id.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(camera ? R.id.tv_dialog_camera : R.id.tv_dialog_photo).performClick();
        Intent asked = nextStarted(up);
        settle();
        Thread.sleep(1000);
        File pic = picture(80, 40);
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            // For the camera the picture is copied to the file named by EXTRA_OUTPUT and the
            // result carries no data; for the gallery the file URI is returned as the result's
            // data.
            Files.copy(pic.toPath(), new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            shadowOf(up).receiveResult(asked, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            shadowOf(up).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        }
        awaitToast("保存成功");
        // Toasts are reset after the save toast so the next call waits for a fresh one.
        ShadowToast.reset();
    }

    /** Submits the upload screen, hands its answer to the form and returns the sizes of the images the backend serves. */
    static String answer(Activity form, Activity up, int submit, int code) throws Exception {
        // The upload screen's own starting intent serves as the request when its result is handed
        // to the form.
        Intent asked = up.getIntent();
        click(up, submit);
        assertTrue(up.isFinishing());
        // code is the result code the form expects for this paper: 20, 21 or 22 here.
        assertEquals(code, shadowOf(up).getResultCode());
        Intent data = shadowOf(up).getResultIntent();
        shadowOf(form).receiveResult(asked, code, data);
        String sizes = "";
        // Joins the served sizes of up to three returned image URLs with spaces, e.g. two sides
        // give "53x39 53x39".
        for (String k : new String[]{"imgURL", "imgURL1", "imgURL2"}) {
            if (data.hasExtra(k)) sizes += " " + ProfileTest.served(data.getStringExtra(k));
        }
        return sizes.trim();
    }

    /**
     * Blank fields are refused, then an 18-character ID number is rejected as invalid, then one
     * ending in a lower-case x is accepted; the same number ending in upper-case X is refused as a
     * repeat, so the two cases count as the same number.
     */
    @Test
    public void realNameIsCheckedSubmittedThenUnderReviewAndNotTakenTwice() {
        String phone = newPhone();
        logIn(phone);
        HomeActivity home = home();
        click(home, R.id.ll_real_name);
        AuthenManActivity a = follow(home, AuthenManActivity.class);
        click(a, R.id.btn_rz_qsh);
        assertEquals("请确认输入完整再提交", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_rz_name, "张三");
        type(a, R.id.et_rz_card, "110105194912310021");
        click(a, R.id.btn_rz_qsh);
        assertEquals("您输入的身份证号码不合法", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_rz_card, "11010519491231002x");
        click(a, R.id.btn_rz_qsh);
        awaitToast("资料已提交，请耐心等待审核");
        assertTrue(a.isFinishing());

        HomeActivity after = home();
        click(after, R.id.ll_real_name);
        assertEquals(AuthenManResultActivity.class.getName(), nextStarted(after).getComponent().getClassName());
        AuthenManActivity twice = start(AuthenManActivity.class);
        type(twice, R.id.et_rz_name, "张三");
        type(twice, R.id.et_rz_card, "11010519491231002X");
        click(twice, R.id.btn_rz_qsh);
        awaitToast("非法操作：提交审核重复");
        assertFalse(twice.isFinishing());

        // Approving through the backend makes home show the masked name and refuse another
        // submission.
        BackendServer.setRealState(phone, 1);
        HomeActivity approved = home();
        assertEquals("（*三）", text(approved, R.id.tv_real_name));
        click(approved, R.id.ll_real_name);
        assertEquals("您已通过实名认证，无需再次提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void carOwnerFillsEveryFieldWithPhotosAndThenSeesTheReviewPage() throws Exception {
        String phone = newPhone();
        logIn(phone);
        HomeActivity home = home();
        click(home, R.id.ll_real_car);
        AuthenCarActivity car = follow(home, AuthenCarActivity.class);
        click(car, R.id.btn_car_qsh);
        assertEquals("您还未填写完整", ShadowToast.getTextOfLatestToast());

        click(car, R.id.tv_car_city);
        // Wheel indexes 0, 1 and 4 give the region text asserted below.
        pick(0, 1, 4);
        assertEquals("山东省青岛市李沧区", text(car, R.id.tv_car_city));
        type(car, R.id.et_car_name, "李四");

        click(car, R.id.tv_car_sfz);
        Activity sfz = follow(car, UpSFZActivity.class);
        photo(sfz, R.id.iv_up_sfz1, false);
        click(sfz, R.id.btn_up_submit);
        // Submitting with only one of the two sides saved is refused.
        assertEquals("图片未保存完毕，请稍后重试", ShadowToast.getTextOfLatestToast());
        photo(sfz, R.id.iv_up_sfz2, true);
        // Both sides come back with result code 20, and each 80x40 source is served as 53x39,
        // whether picked from the gallery or taken with the camera.
        assertEquals("53x39 53x39", answer(car, sfz, R.id.btn_up_submit, 20));
        assertEquals(View.VISIBLE, car.findViewById(R.id.ll_car_sfz).getVisibility());
        assertEquals(View.GONE, car.findViewById(R.id.tv_car_sfz).getVisibility());

        click(car, R.id.tv_car_card_date);
        // The year wheel takes the actual year, so the dates stay relative to the current year;
        // the month and day wheels take the values shown, e.g. 3 and 9 give /03/09.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        pick(year - 6, 3, 9);
        assertEquals((year - 6) + "/03/09", text(car, R.id.tv_car_card_date));
        // Typed with a lower-case letter; the backend check at the end finds it upper-cased.
        type(car, R.id.et_car_number, "鲁b12345");
        type(car, R.id.et_car_model, "大众朗逸");
        type(car, R.id.et_car_rs, "4");
        click(car, R.id.tv_car_car_date);
        pick(year - 2, 11, 20);
        assertEquals((year - 2) + "/11/20", text(car, R.id.tv_car_car_date));

        click(car, R.id.tv_car_jsz);
        Activity jsz = follow(car, UpJSZActivity.class);
        click(jsz, R.id.btn_jsz_submit);
        assertEquals("图片未保存完毕，请稍后重试", ShadowToast.getTextOfLatestToast());
        photo(jsz, R.id.iv_up_jsz, false);
        // This screen has a single image, which is served as 40x40, and the form stays incomplete
        // until the third paper arrives.
        assertEquals("40x40", answer(car, jsz, R.id.btn_jsz_submit, 21));
        click(car, R.id.btn_car_qsh);
        assertEquals("您还未填写完整", ShadowToast.getTextOfLatestToast());

        click(car, R.id.tv_car_xsz);
        Activity xsz = follow(car, UpXSZActivity.class);
        photo(xsz, R.id.iv_up_xsz, true);
        assertEquals("53x39", answer(car, xsz, R.id.btn_xsz_submit, 22));
        assertEquals(View.VISIBLE, car.findViewById(R.id.iv_car_xsz).getVisibility());
        click(car, R.id.btn_car_qsh);
        // With every field and paper filled, submitting finishes the form and the backend holds
        // the upper-cased plate.
        awaitToast("审核资料已提交，请耐心等待");
        assertTrue(car.isFinishing());
        assertEquals("鲁B12345", BackendServer.ownerPapers(phone).get("car_num"));

        HomeActivity after = home();
        click(after, R.id.ll_real_car);
        assertEquals(AuthenManResultActivity.class.getName(), nextStarted(after).getComponent().getClassName());
        click(after, R.id.chezhudj);
        // The title is read as the second child of the bar that holds the back button.
        ViewGroup bar = (ViewGroup) follow(after, AuthenManResultActivity.class).findViewById(R.id.iv_back).getParent();
        assertEquals("资料审核", ((TextView) bar.getChildAt(1)).getText().toString());
    }

    @Test
    public void approvedOwnerReachesTheOwnerHubAndRefusedOneResubmits() {
        String phone = newPhone();
        logIn(phone);
        // Owner state 1 leads to the owner hub; state 3 sends the user back to the car form with a
        // refusal toast.
        BackendServer.setOwnerState(phone, 1);
        HomeActivity home = home();
        assertEquals("我是车主", text(home, R.id.tv_real_car));
        click(home, R.id.ll_real_car);
        HomeCarActivity hub = follow(home, HomeCarActivity.class);
        click(hub, R.id.ll_hc_rz);
        assertEquals("您已通过车主认证，无需再次提交", ShadowToast.getTextOfLatestToast());
        click(hub, R.id.ll_hc_sy);
        assertEquals(IncomeHistoryActivity.class.getName(), nextStarted(hub).getComponent().getClassName());

        BackendServer.setOwnerState(phone, 3);
        HomeActivity refused = home();
        click(refused, R.id.ll_real_car);
        assertEquals("对不起，您的资料未通过审核，请重新提交", ShadowToast.getTextOfLatestToast());
        assertEquals(AuthenCarActivity.class.getName(), nextStarted(refused).getComponent().getClassName());
    }

    /** Two owners upload each paper within the same second, on two phones: each form gets back its own pictures. */
    @Test
    public void twoOwnersUploadingInTheSameSecondGetTheirOwnPictures() throws Exception {
        // logIn returns each user's id, and as stores one of them as userID so the following steps
        // run as that user.
        String[] ids = {logIn(newPhone()), logIn(newPhone())};
        java.util.function.IntConsumer as = u -> Shared.getUserID(RuntimeEnvironment.getApplication()).edit().putString("userID", ids[u]).commit();
        Class<?>[] screens = {UpJSZActivity.class, UpXSZActivity.class, UpSFZActivity.class};
        // Per screen: the button that opens it on the form, its submit button, the expected result
        // code, then the image views to fill.
        int[][] views = {{R.id.tv_car_jsz, R.id.btn_jsz_submit, 21, R.id.iv_up_jsz}, {R.id.tv_car_xsz, R.id.btn_xsz_submit, 22, R.id.iv_up_xsz},
                {R.id.tv_car_sfz, R.id.btn_up_submit, 20, R.id.iv_up_sfz1, R.id.iv_up_sfz2}};
        // Expected served sizes per screen and user; user 0 always picks an 80x60 picture and user
        // 1 a 40x30 one.
        String[][] sizes = {{"60x60", "30x30"}, {"80x60", "40x30"}, {"80x60 80x60", "40x30 40x30"}};
        for (int s = 0; s < 3; s++) {
            Activity[] car = new Activity[2], up = new Activity[2];
            for (int u = 0; u < 2; u++) {
                as.accept(u);
                car[u] = start(AuthenCarActivity.class);
                click(car[u], views[s][0]);
                up[u] = follow(car[u], screens[s].asSubclass(Activity.class));
            }
            for (int v = 3; v < views[s].length; v++) {
                Intent[] asked = new Intent[2];
                File[] pic = {picture(80, 60), picture(40, 30)};
                for (int u = 0; u < 2; u++) {
                    click(up[u], views[s][v]);
                    ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_photo).performClick();
                    asked[u] = nextStarted(up[u]);
                }
                settle();
                while (System.currentTimeMillis() % 1000 > 500) Thread.sleep(10);
                ShadowToast.reset();
                for (int u = 0; u < 2; u++) {
                    // The user is switched before each result, so each result arrives while its
                    // own user is the stored one.
                    as.accept(u);
                    shadowOf(up[u]).receiveResult(asked[u], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic[u])));
                }
                awaitToast("保存成功");
            }
            // Each form must receive the sizes of its own user's pictures.
            for (int u = 0; u < 2; u++) assertEquals(sizes[s][u], answer(car[u], up[u], views[s][1], views[s][2]));
        }
    }

    /** The owner-papers screen picks from the gallery, and a token call lost to the network is made again after the failed upload. */
    @Test
    public void ownerPapersArePickedFromTheGalleryAndUploadedOnceTheLostTokenIsFetchedAgain() throws Exception {
        logIn(newPhone());
        UpChezhumangeActivity up;
        // The backend is down only while the screen starts, so its first token call fails; it is
        // restarted before any picture is picked.
        BackendServer.stop();
        try {
            up = start(UpChezhumangeActivity.class);
            settle();
        } finally {
            BackendServer.start();
        }
        // The first pick on side 1 fails to upload; picking that side again succeeds, and so does
        // side 2.
        int[] views = {R.id.iv_up_sfz1, R.id.iv_up_sfz1, R.id.iv_up_sfz2};
        String[] toasts = {"上传失败，请重试", "上传成功", "上传成功"};
        for (int i = 0; i < 3; i++) {
            click(up, views[i]);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_photo).performClick();
            Intent pick = nextStarted(up);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(40, 30))));
            awaitToast(toasts[i]);
            settle();
        }
        click(up, R.id.btn_up_submit);
        assertEquals(20, shadowOf(up).getResultCode());
        // The 40x30 source is served as 300x300.
        assertEquals("300x300", served(shadowOf(up).getResultIntent().getStringExtra("imgURL2")));
    }
}
