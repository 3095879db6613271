/*
 * Turns a string into its MD5 digest written as lowercase hexadecimal, so a successful call always
 * returns 32 characters.
 */
package com.dalmevia.kds.core.encode;

import java.security.MessageDigest;

public class Md5Util {

    public static String getStringMd5(String value) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes());
        } catch (Exception e) {
            return null;
        }
        return encodeHex(messageDigest.digest());
    }

    public static String encodeHex(byte[] data) {
        if (null == data) {
            return null;
        }
        int l = data.length;
        StringBuilder sb = new StringBuilder(2 * data.length);
        for (int i = 0; i < l; i++) {
            // The high nibble comes first, so byte 0xA5 gives "a" then "5"; the masks keep
            // negative bytes from sign-extending.
            sb.append("0123456789abcdef".charAt((data[i] & 0xF0) >>> 4));
            sb.append("0123456789abcdef".charAt(data[i] & 0x0F));
        }
        return sb.toString();
    }
}
