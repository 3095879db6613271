/*
 * Null-safe emptiness checks for strings; text made only of spaces counts as non-empty.
 */
package com.drataro.commonsdk.common;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotNullAndNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }
}
