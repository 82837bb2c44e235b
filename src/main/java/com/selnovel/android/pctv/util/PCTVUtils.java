/*
 * Holds static helpers for hashing text and measuring the screen.
 */
package com.selnovel.android.pctv.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PCTVUtils {

    private PCTVUtils() {
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // The 1 reads the digest as a positive number, and %032x restores leading zeros, so a
            // digest whose first byte is 0 still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so this is not expected and is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Size of the default display in pixels. */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }
}
