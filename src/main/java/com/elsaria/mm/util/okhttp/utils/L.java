/*
 * Logs under the OkHttp tag only while its flag is true; the flag is a local set to false, so
 * nothing prints.
 */
package com.elsaria.mm.util.okhttp.utils;

import android.util.Log;

public class L {
    public static void e(String log) {
        boolean IS_DEBUG = false;
        if (IS_DEBUG)
            Log.e("OkHttp", log);
    }
}
