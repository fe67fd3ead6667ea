/*
 * Checks where the splash screen sends the user, advancing the paused main looper to drive its
 * countdown: a new user reaches registration when the countdown ends or at once on skip, and a
 * logged-in user goes home.
 */
package com.elsaria.mm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elsaria.mm.AppTest;
import com.elsaria.mm.R;

import java.time.Duration;

import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void newUserGoesToRegisterAfterTheCountdownAndSkipGoesAtOnce() {
        MainActivity splash = start(MainActivity.class);
        // At 2 s nothing has started; one more second, 3 s in all, starts registration and
        // finishes the splash, so the countdown ends between 2 and 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RegisterActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity again = start(MainActivity.class);
        // The skip button starts the next screen at once, without idling the looper.
        click(again, R.id.jishi);
        assertEquals(RegisterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedUserGoesHome() {
        logIn(newPhone());
        MainActivity splash = start(MainActivity.class);
        click(splash, R.id.jishi);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
