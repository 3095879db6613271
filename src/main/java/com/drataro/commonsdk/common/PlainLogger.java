/*
 * Forwards info, debug, warning and error lines unchanged to the methods of the same name on the
 * logger in the utils package.
 */
package com.drataro.commonsdk.common;

public class PlainLogger {

    public static void i(String line) {
        com.drataro.commonsdk.utils.PlainLogger.i(line);
    }

    public static void d(String line) {
        com.drataro.commonsdk.utils.PlainLogger.d(line);
    }

    public static void w(String line) {
        com.drataro.commonsdk.utils.PlainLogger.w(line);
    }

    public static void e(String line) {
        com.drataro.commonsdk.utils.PlainLogger.e(line);
    }


}
