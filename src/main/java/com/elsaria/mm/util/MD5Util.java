/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as text.
 */
package com.elsaria.mm.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5Util {
    /** 32 lowercase hex digits of the MD5 of the UTF-8 bytes. */
    public static String encrypt(String str) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest bytes as unsigned, and %032x restores the
            // leading zeros that the number drops, so a digest starting with byte 0x0a still
            // prints as "0a..." with all 32 digits.
            return String.format(Locale.ROOT, "%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            // A runtime without MD5 surfaces as an unchecked exception, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }
}
