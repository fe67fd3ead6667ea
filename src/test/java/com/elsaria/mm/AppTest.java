package com.elsaria.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elsaria.mm.bean.Shared;
import com.elsaria.mm.server.BackendServer;
import com.elsaria.mm.util.MD5Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the backend replacement runs in this JVM before the app's classes read
 * mm.url; screens are started, typed into and tapped as a user would, and the main looper is run
 * until the server's answer has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set when the class loads, before any test method runs; all subclasses share this one server.
     */
    protected static final String URL = BackendServer.start();
    /**
     * Seeded from the clock so each run starts at a different number; the counter keeps numbers
     * distinct within a run.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000000));

    /** A phone number no other test has used. */
    protected static String newPhone() {
        // The modulo keeps eight digits, so a counter of 42 gives "13900000042".
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the callbacks already posted to the main thread before the
            // condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep gives OkHttp's threads time to post the answer before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the idle then runs whatever
        // those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the screen to start another, checks its class and starts it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** The next screen started, passing over the permission requests that screens make on the way. */
    protected static Intent nextStarted(Activity from) {
        while (true) {
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            Intent next = shadowOf(from).getNextStartedActivity();
            // Robolectric records permission requests as started activities, so they are dropped
            // and the loop waits for the next start.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                return next;
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Idling runs the work the click posted before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with this text. */
    protected static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The newest dialog once one is showing. */
    protected static Dialog awaitDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Posts a form to the backend replacement, as a second device or the operator would. */
    protected static JsonObject post(String path, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            // params alternate name and value; an odd count throws on params[i + 1].
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw, which ends up as an AssertionError.
            try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8")) {
                // With the \A delimiter next() returns the whole body as one token.
                return JsonParser.parseString(all.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers an account on the server, with its SMS code, with the password "123456"; returns its user id. */
    protected static String register(String phone) {
        // The SMS request must come first so that lastSmsCode has a code for this phone.
        post("duanxin/duanxin", "phone", phone, "state", "2");
        JsonObject answer = post("api_new_login/register", "phone", phone, "code", BackendServer.lastSmsCode(phone),
                "password", MD5Util.encrypt("123456"),
                "again_password", MD5Util.encrypt("123456"), "province", "山东省", "city", "济南市", "district", "历下区");
        return answer.getAsJsonObject("data").get("user_id").getAsString();
    }

    /** Registers an account and stores its user id as a logged-in app would; returns the id. */
    protected static String logIn(String phone) {
        String userID = register(phone);
        // commit() writes synchronously, so the id is stored before the next screen reads it.
        Shared.getUserID(RuntimeEnvironment.getApplication()).edit().putString("userID", userID).commit();
        return userID;
    }

    /** The text of a view in row pos of a list, as its adapter draws it. */
    protected static String rowText(android.widget.ListView list, int pos, int id) {
        // Passing no recycled view makes the adapter build a fresh row, so rows that are off
        // screen can be read too.
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }
}
