/*
 * Requests fine and coarse location together whenever the app lacks either one.
 */
package com.elsaria.mm.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    /** Asks for the location permissions when one is missing; the answer goes to the activity. */
    public static void getLocationPermissions(Activity activity, int requestCode) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        for (String p : permissions) {
            // The first missing permission triggers a single request for both and ends the loop;
            // if both are already held, nothing is asked and the activity gets no callback.
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
    }
}
