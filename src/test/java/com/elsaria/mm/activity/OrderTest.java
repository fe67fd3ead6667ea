/*
 * Checks that booking a ride, or sending a parcel, goes from the home screen through
 * DialogGoActivity and reaches the backend as one open order with the expected fields. Parcels
 * take an extra step through RecPhoneActivity, where the sender is filled in from the address
 * book. The nested Contacts provider supplies that address book; the parcel test registers it
 * under ContactsContract.AUTHORITY before any contact is picked. The confirm helper presses the
 * final button, waits for the notifying dialog and follows it to the trip list. openOrder then
 * reads the user's first open order back from the server so its fields can be compared.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends AppTest {

    /** The phone's address book: one contact, 王五 (id 7), with one number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
            // Phone lookups come in on the data/phones path, and the contact pick comes in on any
            // other path, so one provider serves both queries.
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            // The contact query always returns the one row, whatever id the URI carries. The phone
            // query returns the number only when the first selection argument is "7", so any other
            // contact id yields an empty cursor.
            if (!phones) c.addRow(new Object[]{7, "王五"});
            else if (args != null && "7".equals(args[0])) c.addRow(new Object[]{"+86 138-0013-8001"});
            return c;
        }
        /**
         * The provider is only ever queried; the remaining overrides answer null or 0 and change
         * nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Confirms the order in DialogGoActivity and follows it to the trip list. */
    private static void confirm(DialogGoActivity go) {
        click(go, R.id.tv_dialog_go);
        // The order is posted asynchronously, so this waits until the progress dialog shows its
        // notifying text before pressing its confirm button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "正在通知顺路车主...".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString()));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent trips = nextStarted(go);
        assertEquals(MyXingActivity.class.getName(), trips.getComponent().getClassName());
        assertTrue(trips.getBooleanExtra("fromDialog", false));
        assertTrue(go.isFinishing());
    }

    private static JsonObject openOrder(String id) {
        // Asks for the user's open orders (type "0") and returns the first one; if the data array
        // is empty, get(0) throws and the test fails.
        return post("api_new_order/user_read_order", "user_id", id, "type", "0").getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private static String s(JsonObject o, String key) {
        // Throws if the key is absent, because get returns null for a missing member.
        return o.get(key).getAsString();
    }

    private static String plain(String fare) {
        // Drops the " 元" suffix the screen shows, so a fare shown as "38 元" compares equal to the
        // backend's "38".
        return fare.replace(" 元", "");
    }

    @Test
    public void passengerOrderOpensTheTripListAndASecondOpenOrderIsRefused() {
        String phone = newPhone();
        String id = logIn(phone);
        HomeActivity home = HomeTest.priced(2);
        // Waits for the drawer nickname to load before pressing confirm, so the booking is made by
        // a logged-in, loaded user.
        waitFor(() -> text(home, R.id.tv_nike_name).startsWith("用户"));
        click(home, R.id.btn_two_sure);
        Intent request = nextStarted(home);
        DialogGoActivity go = start(DialogGoActivity.class, request);
        assertEquals("确认预约", text(go, R.id.tv_dialog_go));
        assertEquals("泉城广场", text(go, R.id.tv_dialog_go_start));
        assertEquals("济南西站", text(go, R.id.tv_dialog_go_end));
        confirm(go);
        JsonObject o = openOrder(id);
        assertEquals("泉城广场-济南西站", s(o, "from_to"));
        assertEquals("济南市-济南市", s(o, "from_tocity"));
        assertEquals(HomeTest.tomorrowTen(), s(o, "starttime"));
        // The count of 2 matches the two seats that HomeTest.priced(2) set up.
        assertEquals("2", s(o, "count"));
        assertEquals(plain(HomeTest.fare(2)), s(o, "totalmoney"));
        assertEquals(phone, s(o, "phone"));
        // istake is "0" for a passenger order; the parcel test expects "1".
        assertEquals("0", s(o, "istake"));
        assertEquals("山东省济南市历下区泺源大街35号", s(o, "cjfromaddress"));

        // Reusing the same request starts a second booking while the first is still open, and the
        // server must refuse it with a toast, after which the screen finishes.
        DialogGoActivity again = start(DialogGoActivity.class, request);
        click(again, R.id.tv_dialog_go);
        awaitToast("您尚有未完成的订单，暂无法下单");
        assertTrue(again.isFinishing());
    }

    @Test
    public void parcelTakesSenderFromContactsAndReceiverTyped() {
        String id = logIn(newPhone());
        // The provider must exist before the contact pick, because RecPhoneActivity resolves the
        // picked URI through the content resolver.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        HomeActivity home = HomeTest.home();
        click(home, R.id.tv_home_dai);
        type(home, R.id.et_home_pm, "文件");
        type(home, R.id.et_home_rs, "2");
        click(home, R.id.ll_yy_sj);
        HomeTest.pick(1, 10);
        HomeTest.place(home, R.id.ll_xz_end, "济南西站");
        click(home, R.id.btn_price);
        // The price is awaited before confirming, since the fare compared later comes from
        // HomeTest.fare(1).
        waitFor(() -> text(home, R.id.tv_two_price).equals(HomeTest.fare(1)));
        waitFor(() -> text(home, R.id.tv_nike_name).startsWith("用户"));
        click(home, R.id.btn_two_sure);
        RecPhoneActivity rec = follow(home, RecPhoneActivity.class);
        // Submitting before any sender or receiver is filled in must be refused locally.
        click(rec, R.id.tv_change_ck_sure);
        awaitToast("您未填写完整");
        click(rec, R.id.tv_send_txl);
        Intent pickContact = nextStarted(rec);
        assertEquals(Intent.ACTION_PICK, pickContact.getAction());
        // The activity result is delivered by hand with contact id 7, which triggers the two
        // provider queries above.
        shadowOf(rec).receiveResult(pickContact, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("王五", text(rec, R.id.et_send_name));
        assertEquals("13800138001", text(rec, R.id.et_send_phone));
        type(rec, R.id.et_rec_name, "赵六");
        type(rec, R.id.et_rec_phone, "13900139002");
        click(rec, R.id.tv_change_ck_sure);
        // A complete form finishes RecPhoneActivity and starts DialogGoActivity, which the next
        // line follows.
        assertTrue(rec.isFinishing());
        confirm(follow(rec, DialogGoActivity.class));
        JsonObject o = openOrder(id);
        assertEquals("1", s(o, "istake"));
        assertEquals("文件", s(o, "foodname"));
        assertEquals("2", s(o, "count"));
        // The total is the one-unit fare even though the count is 2, so the parcel price is not
        // multiplied by the count.
        assertEquals(plain(HomeTest.fare(1)), s(o, "totalmoney"));
        assertEquals("王五", s(o, "uname"));
        // The sender's name and phone are stored as uname and phone; the typed receiver goes to
        // the jieshou fields.
        assertEquals("13800138001", s(o, "phone"));
        assertEquals("赵六", s(o, "jieshou_name"));
        assertEquals("13900139002", s(o, "jieshou_phone"));
    }
}
