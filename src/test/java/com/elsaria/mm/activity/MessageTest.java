/*
 * Checks the home drawer's message row and the about screen. dot reads the drawer adapter's third
 * item, whose "msg" entry holds R.mipmap.point while a message is unread and an empty string once
 * all are read; pausing and resuming the home controller makes it refresh. Messages go to the
 * shared test backend, so titles are made unique with newPhone and rows are found by title rather
 * than position.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;
import com.elsaria.mm.server.BackendServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MessageTest extends AppTest {

    private static Object dot(HomeActivity home) {
        return ((Map<?, ?>) ((ListView) home.findViewById(R.id.left_drawer)).getAdapter().getItem(2)).get("msg");
    }

    private static void openDrawerRow(HomeActivity home, int position) {
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, 0);
        // Idling the main looper runs the work the click posted, so the next screen has been
        // requested before follow looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerMessageOpensItsDetailAndTheDotGoesOnceRead() {
        logIn(newPhone());
        String title = "通知" + newPhone();
        BackendServer.addMessage(title, "春节期间照常发车");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor(() -> Integer.valueOf(R.mipmap.point).equals(dot(home)));
        assertEquals("消息通知", ((Map<?, ?>) ((ListView) home.findViewById(R.id.left_drawer)).getAdapter().getItem(2)).get("text"));

        openDrawerRow(home, 2);
        MessageActivity messages = follow(home, MessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.lv_message);
        waitFor(() -> list.getAdapter() != null);
        int row = -1;
        // Other tests' messages share the list, so every row is checked against the unique title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) v.findViewById(R.id.tv_message_title)).getText().toString())) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        list.performItemClick(null, row, 0);
        MssgxiangqingActivity detail = follow(messages, MssgxiangqingActivity.class);
        assertEquals(title, text(detail, R.id.tv_msg_title));
        assertEquals("春节期间照常发车", text(detail, R.id.tv_msg_content));

        // Opening the detail marks the message read, so after the refresh the dot is gone; a
        // further message brings it back.
        controller.pause().resume();
        waitFor(() -> "".equals(dot(home)));
        BackendServer.addMessage(title + "2", "新消息");
        controller.pause().resume();
        waitFor(() -> Integer.valueOf(R.mipmap.point).equals(dot(home)));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        logIn(newPhone());
        HomeActivity home = start(HomeActivity.class);
        // Drawer position 6 opens the about screen.
        openDrawerRow(home, 6);
        MoreActivity more = follow(home, MoreActivity.class);
        // The app name only has to appear somewhere in the screen's text.
        assertTrue(shadowOf(more.getWindow().getDecorView()).innerText().contains(more.getString(R.string.app_name)));
        assertEquals("版本 1", text(more, R.id.tv_more_version));
        click(more, R.id.iv_back);
        assertTrue(more.isFinishing());
    }
}
