package com.elsaria.mm.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class StringUtil {

    /**
     * Set the system property mm.url to change the backend; on a device localhost is the device
     * itself.
     */
    private static final String BASE = System.getProperty("mm.url", "http://localhost:8080/");
    /** Backend base address, always ending with "/". */
    public static final String URL = BASE.endsWith("/") ? BASE : BASE + "/";
    /** App key sent as the form field "key". */
    public static final String KEY = "mm-app-key";
    /** Folder for cropped photos (java.io.tmpdir is the app's cache folder on Android). */
    public static final String PATH = System.getProperty("java.io.tmpdir") + "/crop/";

    /** Mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 18-character resident ID number with its GB 11643 check digit. */
    public static boolean idValidation(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        int sum = 0;
        // Weight of position i is 2^(17-i) mod 11, e.g. 7 for the first digit and 2 for the
        // seventeenth.
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        // The remainder picks the check character: 0 needs '1', 2 needs 'X'; a lowercase x is
        // accepted.
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** 13812345678 -> 138****5678 */
    public static String hintPhone(String phone) {
        // null and inputs under 7 characters come back unchanged; otherwise the first 3 and last 4
        // characters are kept around ****.
        if (phone == null || phone.length() < 7) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Money with two decimals, rounded half up, e.g. 12.30. */
    public static String DouFormat(double d) {
        // valueOf uses the double's shortest decimal text, so 2.675 rounds to 2.68, not the 2.67
        // new BigDecimal(2.675) gives.
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Plate number letters in upper case. */
    public static String exChange(String str) {
        return str.toUpperCase(Locale.ROOT);
    }

    /** First non-loopback IPv4 address of the device, else 127.0.0.1. */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces are taken in the system's order; any error, or no IPv4 address at all,
            // gives 127.0.0.1.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress a : Collections.list(ni.getInetAddresses()))
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) return a.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
