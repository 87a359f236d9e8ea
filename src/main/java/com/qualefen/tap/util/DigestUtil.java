/*
 * Hashes a string or byte array with MD5 and returns the digest as lowercase hexadecimal, two
 * characters per byte, so a 16-byte digest gives 32 characters.
 */
package com.qualefen.tap.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {

    public static String toMD5(String key) {
        return toMD5(key.getBytes());
    }

    public static String toMD5(byte[] bytes) {
        String ret = "";
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // An empty string, not an exception, signals that MD5 is unavailable.
            return ret;
        }

        md.update(bytes);
        byte[] digest = md.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Pads single-digit values: for byte 0x0A, toHexString gives "a", so "0" is prepended
            // to make "0a".
            if ((digest[i] & 0xFF) < 16) {
                sb.append("0" + Integer.toHexString(digest[i] & 0xFF));
            } else {
                sb.append(Integer.toHexString(digest[i] & 0xFF));
            }
        }

        ret = sb.toString();
        return ret;
    }
}
