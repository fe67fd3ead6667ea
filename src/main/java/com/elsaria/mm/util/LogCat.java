/*
 * Gates app logging on a static debug flag, which is on by default and switched by setDebug. Each
 * method adds a fixed prefix to the caller's tag and logs only while the flag is true. All methods
 * synchronize on the class. d and v write at error level like e, while i writes at info level.
 */
package com.elsaria.mm.util;

import android.util.Log;

public class LogCat {

    /**
     * Defaults to true, so logs print until setDebug(false) is called.
     */
    private static boolean IS_DEBUG = true;
    /**
     * APP_TAG is header of log
     */
    private static final String APP_TAG = "TAG------>";

    /**
     * 设置是否为Debug模式
     */
    public synchronized static void setDebug(boolean isDebug) {
        IS_DEBUG = isDebug;
    }

    /**
     * 获得log是否可以打印
     *
     * @return true or false
     */
    public synchronized static boolean getDebug() {
        return IS_DEBUG;
    }

    /**
     * Logs at error level despite the name, so messages still appear under error filters.
     */
    public synchronized static void d(String TAG, String message) {
        if (LogCat.IS_DEBUG) {
            Log.e(LogCat.APP_TAG + TAG, message);
        }
    }

    public synchronized static void v(String TAG, String message) {
        if (LogCat.IS_DEBUG) {
            Log.e(LogCat.APP_TAG + TAG, message);
        }
    }

    public synchronized static void i(String TAG, String message) {
        if (LogCat.IS_DEBUG) {
            Log.i(LogCat.APP_TAG + TAG, message);
        }
    }

    public synchronized static void e(String TAG, String message) {
        if (LogCat.IS_DEBUG) {
            Log.e(LogCat.APP_TAG + TAG, message);
        }
    }
}
