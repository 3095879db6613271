/*
 * Writes log lines under one fixed Android tag and prefixes an optional caller tag with '#'. The
 * two-argument i, d, w and e drop null messages and write only while isDebugOn is true. d and the
 * three-argument v, i and d go through logLongMessage, which logs at debug level and cuts long
 * text. getLogFile only builds a path in the app's files directory.
 */
package com.drataro.commonsdk.utils;

import android.app.Activity;
import android.util.Log;

import java.io.File;

public class LogUtils {

    private static final String LOG_TAG = "WalleSDK"; //$NON-NLS-1$
    /**
     * Debugging stays on by default, so i/d/w/e output unless setDebug(false) turns it off.
     */
    public static volatile boolean isDebugOn = true;

    // ====================调试开关================
    public static void setDebug(boolean debug) {
        isDebugOn = debug;
    }

    private LogUtils() {
    }

    /**
     * 成功日志
     */
    public static void i(Object obj) {
        // An empty tag skips the prefix, so only the object's text is logged.
        i("", obj); //$NON-NLS-1$
    }

    /**
     * 成功日志
     * 只有在debug模式下才输出
     */
    public static void i(String tag, Object obj) {
        // Null objects are dropped even when debugging is on.
        if (null == obj) {
            return;
        }
        if (isDebugOn) {
            StringBuilder msg = new StringBuilder();
            // For example, tag "Net" and object 5 log "Net#5" under LOG_TAG.
            if (null != tag && !tag.isEmpty()) {
                msg.append(tag).append("#");
            }
            msg.append(obj);
            Log.i(LOG_TAG, msg.toString());
        }
    }

    /**
     * 调试日志
     */
    public static void d(Object obj) {
        d("", obj); //$NON-NLS-1$
    }

    /**
     * 调试日志
     * 只有在debug模式下才输出
     */
    public static void d(String tag, Object obj) {
        if (null == obj) {
            return;
        }
        if (isDebugOn) {
            StringBuilder msg = new StringBuilder();
            if (null != tag && !tag.isEmpty()) {
                msg.append(tag).append("#");
            }
            msg.append(obj);
            // Unlike i, w and e, this goes through logLongMessage, so the text is written at debug
            // level and may be cut.
            logLongMessage(msg.toString());
        }
    }

    /**
     * 警告日志
     */
    public static void w(Object obj) {
        w("", obj); //$NON-NLS-1$
    }

    /**
     * 警告日志
     * 只有在debug模式下才输出
     */
    public static void w(String tag, Object obj) {
        if (null == obj) {
            return;
        }
        if (isDebugOn) {
            StringBuilder msg = new StringBuilder();
            if (null != tag && !tag.isEmpty()) {
                msg.append(tag).append("#");
            }
            msg.append(obj);
            Log.w(LOG_TAG, msg.toString());
        }
    }

    /**
     * 错误日志
     */
    @SuppressWarnings("unused")
    public static void e(Object msg) {
        e("", msg); //$NON-NLS-1$
    }

    @SuppressWarnings("unused")
    public static void e(String tag, Object msg) {
        if (null == msg) {
            return;
        }
        if (isDebugOn) {
            StringBuilder strBuilder = new StringBuilder();
            if (null != tag && !tag.isEmpty()) {
                strBuilder.append(tag).append("#");
            }
            strBuilder.append(msg);
            Log.e(LOG_TAG, strBuilder.toString());
        }
    }

    @SuppressWarnings("unused")
    public static void e(Throwable tr, String tag, Object msg) {
        if (tr != null) {
            // A throwable without a message passes null, which e drops; msg is then logged as a
            // separate line.
            e(tag, tr.getMessage());
        }
        if (msg != null) {
            e(tag, String.valueOf(msg));
        }
    }

    /**
     * 输出长日志使用
     */
    @SuppressWarnings("unused")
    public static void v(String fileName, Object msg, boolean append) {
        // The append flag is unused and these overloads ignore isDebugOn; v, i and d write at
        // debug level.
        logLongMessage(fileName + "#" + msg); //$NON-NLS-1$
    }

    /**
     * 输出长日志使用
     */
    @SuppressWarnings("unused")
    public static void i(String fileName, Object msg, boolean append) {
        logLongMessage(fileName + "#" + msg); //$NON-NLS-1$
    }

    /**
     * 输出长日志使用
     */
    public static void d(String fileName, Object msg, boolean append) {
        logLongMessage(fileName + "#" + msg); //$NON-NLS-1$
    }

    /**
     * 输出长日志使用
     */
    @SuppressWarnings("unused")
    public static void w(String fileName, Object msg, boolean append) {
        // Logs at warning level directly, with no length cut.
        Log.w(LOG_TAG, fileName + "#" + msg); //$NON-NLS-1$
    }

    /**
     * 输出长日志使用
     */

    @SuppressWarnings("unused")
    public static void e(String fileName, Object msg, boolean append) {
        Log.e(LOG_TAG, fileName + "#" + msg); //$NON-NLS-1$
    }

    /**
     * 方法描述：就是一个普通的log，超过1000个字符时只打印前999个字符
     *
     * @param msg 日志内容
     */
    private static void logLongMessage(String msg) {
        if (msg == null) {
            return;
        }
        // A message of 1000 characters is printed whole; one of 1500 keeps only its first 999.
        if (msg.length() > 1000) {
            msg = msg.substring(0, 999);
            Log.d(LOG_TAG, msg);
        } else {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * 返回空字符串
     *
     * @return the file line method
     */
    private static String getFileLineMethod() {
        return "";
    }

    /**
     * 获取log路径，用于提供给上层查询文件
     */
    public static File getLogFile(Activity activity) {
        // Only builds the path; the file is neither created nor checked, and activity is used only
        // for its files directory.
        return new File(activity.getFilesDir().getAbsolutePath(), "WalleSDKLog.txt");
    }
}
