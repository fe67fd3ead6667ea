package com.elsaria.mm.util;

import android.os.Handler;

/**
 * Asks the server again for a payment's state: 2 seconds after each answer that is not yet the
 * final one, 5 asks in all. cancel() drops a pending ask when the screen is destroyed.
 */
public class Recheck {
    private final Handler handler = new Handler();
    private final Runnable ask;
    private int asked;

    public Recheck(Runnable ask) {
        this.ask = ask;
    }

    /** Starts a new count of asks, for a new payment. */
    public void reset() {
        asked = 0;
    }

    /** Asks again 2 seconds later; false once the 5 asks are used up. */
    public boolean later() {
        // The pre-increment makes the fifth call return false, so at most four delayed asks are
        // posted between resets.
        if (++asked >= 5) {
            return false;
        }
        handler.postDelayed(ask, 2000);
        return true;
    }

    public void cancel() {
        // Only a pending post is dropped; an ask already running is not stopped.
        handler.removeCallbacks(ask);
    }
}
