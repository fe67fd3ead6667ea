/*
 * Checks that CountDownTimerUtils1 writes the seconds left into the TextView on each tick and puts
 * its final text there when time runs out, stepping Robolectric's main looper by hand.
 */
package com.elsaria.mm.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerUtils1Test {

    @Test
    public void countsDownEachSecondAndEndsOnItsFinalText() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        new CountDownTimerUtils1(view, 3000, 1000).start();
        // idle() runs the tick due at start, so with 3000 ms left the text is "3s".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3s", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2s", view.getText().toString());
        // Three more seconds take the clock past the 3000 ms total, so the finish text "跳转"
        // replaces the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("跳转", view.getText().toString());
    }
}
