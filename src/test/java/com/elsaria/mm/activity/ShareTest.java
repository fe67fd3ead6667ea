/*
 * Drives the invite-and-share screen under Robolectric against the test backend, checking both the
 * toasts on screen and the records the backend keeps. Static helpers read a user's invite code and
 * coupon count straight from the backend API, and redeem types a code, submits it and checks the
 * toast that follows. One test taps share before any link has loaded. The other walks from the
 * home drawer through showing, copying, redeeming and sharing the code, so each later step depends
 * on the coupon counts left by the earlier redemptions.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {

    /**
     * Reads the invite code the backend holds for a user from data.yqcode, so the code the screen
     * shows can be compared with it.
     */
    private static String code(String userID) {
        return post("api_new_order/users", "user_id", userID).getAsJsonObject("data").get("yqcode").getAsString();
    }

    /**
     * Coupon total from data.sum; the tests compare it before and after a redemption, e.g. 1
     * before a valid code and 2 after.
     */
    private static int coupons(String userID) {
        return post("user/selyhj", "user_id", userID).getAsJsonObject("data").get("sum").getAsInt();
    }

    private static void redeem(ShareActivity share, String code, String toast) {
        // The toast count is taken before submitting so the wait ends on a new toast; comparing
        // only the latest text could otherwise pass on a toast left over from the previous
        // redemption.
        int shown = ShadowToast.shownToastCount();
        type(share, R.id.et_share_code, code);
        click(share, R.id.tv_share_submit);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSheetWaitsForTheLink() {
        logIn(newPhone());
        // Built with create() only, so the activity is never started or resumed, and share is
        // pressed before the share link can have arrived.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).create().get();
        share.findViewById(R.id.tv_share_shared).performClick();
        assertEquals("正在获取分享信息，请稍后重试", ShadowToast.getTextOfLatestToast());
        // No share sheet may open while the link is missing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inviteCodeIsShownCopiedRedeemedOnceAndShared() {
        String inviter = register(newPhone());
        String me = logIn(newPhone());
        HomeActivity home = start(HomeActivity.class);
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 3, 0);
        ShareActivity share = follow(home, ShareActivity.class);
        String mine = code(me);
        // The screen loads its code asynchronously, so its text is polled until it equals the
        // backend's value.
        waitFor(() -> mine.equals(text(share, R.id.tv_share_code)));

        share.findViewById(R.id.tv_share_code).performLongClick();
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mine, clip.getText().toString());
        assertEquals("您的邀请码已复制到剪切板", ShadowToast.getTextOfLatestToast());

        // Empty input, the user's own code and an unknown code are each refused, and the count of
        // 1 below shows none of them added a coupon.
        redeem(share, "", "请输入正确的邀请码");
        redeem(share, mine, "您输入的邀请码有误");
        redeem(share, "NOSUCHCODE", "您输入的邀请码有误");
        assertEquals(1, coupons(me));
        // A valid inviter code gives one coupon to each side, so both counts read 2 afterwards.
        redeem(share, code(inviter), "接受邀请成功");
        assertEquals(2, coupons(me));
        assertEquals(2, coupons(inviter));
        // A second redemption is refused and the count stays at 2.
        redeem(share, code(inviter), "每个用户只能接受一次邀请");
        assertEquals(2, coupons(me));

        click(share, R.id.tv_share_shared);
        Dialog sheet = awaitDialog();
        int toasts = ShadowToast.shownToastCount();
        // Cleared so the condition below only sees a share made by these taps.
        ShareAction.last = null;
        // The tap is repeated inside the condition until the recorded share's media carries a URL,
        // since that only happens once the link has been fetched.
        waitFor(() -> {
            sheet.findViewById(R.id.iv_shared_qq).performClick();
            return ShareAction.last.getMedia().toUrl() != null;
        });
        // Runs the work still queued on the main looper, so anything the share posted has run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SHARE_MEDIA.QQ, ShareAction.last.getPlatform());
        assertEquals(URL, ShareAction.last.getMedia().toUrl());
        assertEquals("顺路拼车，邀请好友送优惠券", ShareAction.last.getMedia().getTitle());
        // After sharing, the sheet is still open and no toast was added; only the cancel button
        // closes it.
        assertTrue(sheet.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        sheet.findViewById(R.id.tv_shared_cancel).performClick();
        assertTrue(!sheet.isShowing());
    }
}
