/*
 * Reads the installed package's versionCode through PackageManager and returns it as decimal text,
 * so a code of 12 becomes "12".
 */
package com.elsaria.mm.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class BanbenUtile {
    /** The installed versionCode as text, "" if unknown. */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
