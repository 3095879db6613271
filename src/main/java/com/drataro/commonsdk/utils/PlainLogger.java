/*
 * Writes plain messages to the Android log under one fixed tag, with one public method per level,
 * all sent through log.
 */
package com.drataro.commonsdk.utils;

import android.util.Log;

/**
 * 日志输出工具，让日志使用透明，不做任何多余装饰的处理
 * <br>
 * <br>
 */
public class PlainLogger {

    private static final String LOG_TAG = "WSDK";

    public static void i(String msg) {
        log(msg, LEVEL.INFO);
    }

    public static void d(String msg) {
        log(msg, LEVEL.DEBUG);
    }

    public static void w(String msg) {
        log(msg, LEVEL.WARNING);
    }

    public static void e(String msg) {
        log(msg, LEVEL.ERROR);
    }


    private static void log(String msg, LEVEL level) {
        if (msg == null) {
            return;
        }
        // Long messages are cut here: a 1500-character message is logged as its first 999
        // characters, while one of exactly 1000 is kept whole.
        if (msg.length() > 1000) {
            msg = msg.substring(0, 999);
        }
        switch (level) {
            case INFO:
                Log.i(LOG_TAG, msg);
                break;
            case DEBUG:
                Log.d(LOG_TAG, msg);
                break;
            case WARNING:
                Log.w(LOG_TAG, msg);
                break;
            case ERROR:
                Log.e(LOG_TAG, msg);
                break;
            default:
                // do nothing
        }
    }

    private enum LEVEL {
        INFO, DEBUG, WARNING, ERROR
    }
}
