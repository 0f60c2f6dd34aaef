/*
 * Turns strings into lower-case hex digests, compact timestamps and single-line text. getMD5 is
 * getHexDigest fixed to MD5, so it always yields 32 hex characters.
 */
package com.albeno.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers.
 */
public class ISARStringUtil {

    /** Lower-case hex MD5 of the UTF-8 bytes of str (cache file names, password digests). */
    public static String getMD5(String str) {
        return getHexDigest("MD5", str);
    }

    /** Lower-case hex digest (MD5, SHA-256, ...) of the UTF-8 bytes of str. */
    public static String getHexDigest(String algorithm, String str) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking makes the byte 0..255 and %02x pads it to two digits, so 0x0a gives "0a"
                // and -1 gives "ff". The output is twice as long as the digest.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as an unchecked IllegalStateException instead of
            // a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The current time as yyyyMMddHHmmss, e.g. for a folder name. */
    public static String currentTimeToString() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** Line breaks and tabs become spaces so the text stays on one line; null stays null. */
    public static String replaceWithSpace(String str) {
        // A whole run collapses into one space, so "a\r\n\tb" becomes "a b"; existing spaces are
        // left untouched.
        return str == null ? null : str.replaceAll("[\\r\\n\\t]+", " ");
    }
}
