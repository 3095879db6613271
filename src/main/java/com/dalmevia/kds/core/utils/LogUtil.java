/*
 * Sends all four levels to PlainLogger.d as a single message built as level, "#", tag and message,
 * with no separator between tag and message.
 */
package com.dalmevia.kds.core.utils;

import com.drataro.commonsdk.common.PlainLogger;

public class LogUtil {
    public static void d(String tag, String  msg) {
        logLongMessage("d",tag, msg);
    }

    public static void i(String tag, String msg) {
        logLongMessage("i",tag, msg);
    }

    public static void w(String tag, String msg) {
        logLongMessage("w",tag, msg);
    }

    public static void e(String tag, String msg) {
        logLongMessage("e",tag, msg);
    }

    private static void logLongMessage(String level, String tag, String msg) {
        // The level appears only as text in the message.
        PlainLogger.d(level + "#" + tag + msg);
    }

}
