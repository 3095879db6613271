/*
 * Forwards every level to LogUtils.d with the level letter and tag folded into the tag, so all
 * output lands at debug level and appears only while LogUtils.isDebugOn is set.
 */
package com.drataro.commonsdk.utils;

import android.app.Application;

public class Logger {

  
    private static final String TAG = "";

    public static void i(String msg) {
        log('I', TAG, msg);
    }

    public static void i(String tag, String msg) {
        log('I', tag, msg);
    }

    public static void d(String msg) {
        log('D', TAG, msg);
    }

    public static void d(String tag, String msg) {
        log('D', tag, msg);
    }

    public static void w(String msg) {
        log('W', TAG, msg);
    }

    public static void w(String tag, String msg) {
        log('W', tag, msg);
    }

    public static void e(String msg) {
        log('E', TAG, msg);
    }

    public static void e(String tag, String msg) {
        log('E', tag, msg);
    }

    private static void log(char type, String tag, String msg) {
        // For example, e("Net", "x") becomes LogUtils.d("E#Net", "x") and logs "E#Net#x"; a null
        // msg is dropped there.
        LogUtils.d(type + "#" + tag, msg);
    }

    public static void init(Application application) {
    }

    public static void setEnv(int env) {

    }
}
