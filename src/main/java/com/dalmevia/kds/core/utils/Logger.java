/*
 * Formats like LogUtil but with an uppercase level letter, routing every level through
 * PlainLogger.d.
 */
package com.dalmevia.kds.core.utils;

import com.drataro.commonsdk.common.PlainLogger;

public class Logger {

    public static void i(String msg) {
        // Single-argument overloads pass an empty tag, so "msg" logs as "I#msg".
        i("", msg);
    }

    public static void i(String tag, String msg) {
        log('I', tag, msg);
    }

    public static void d(String msg) {
        d("", msg);
    }

    public static void d(String tag, String msg) {
        log('D', tag, msg);
    }

    public static void w(String msg) {
        w("", msg);
    }

    public static void w(String tag, String msg) {
        log('W', tag, msg);
    }

    public static void e(String msg) {
        e("", msg);
    }

    public static void e(String tag, String msg) {
        log('E', tag, msg);
    }

    private static void log(char level, String tag, String msg) {
        PlainLogger.d(String.valueOf(level) + "#" + tag + msg);
    }
}
