/*
 * Static helpers that ask the PackageManager about installed packages and launch another app's
 * main activity. Lookups turn a null argument or a missing package into false or null rather than
 * an exception. openApp builds a launch intent, adds a new-task flag when needed, and passes it to
 * a logging wrapper that hands the start to MarketUtil.
 */
package com.drataro.commonsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalmevia.kds.core.utils.MarketUtil;

import java.util.List;

/**
 * Package相关
 * <br>
 */
public class PackageUtils {

    /**
     * Returns true only if getPackageInfo succeeds. An uninstalled package makes it throw, and the
     * catch turns that, like any other exception, into false.
     */
    public static boolean isHasPackage(Context context, String packageName) {
        boolean isHas = true;
        if (context == null || packageName == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
        } catch (Exception e) {
            isHas = false;
        }


        return isHas;
    }

    /**
     * Same lookup as isHasPackage, but returns the PackageInfo itself, or null on null input or
     * any lookup failure.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
        } catch (Exception e) {

        }
        return info;
    }

    /**
     * 获取启动指定app的Intent
     *
     * @param packageName 该包名已知app才能启动
     */
    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = null;
        try {
            launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return launchIntent;
    }

    public static boolean openApp(Context context, String packageName) {
        Intent intent = getLaunchIntentForPackage(context, packageName);
        if (intent != null) {
            // Starting an activity from a non-Activity context, such as an Application or Service,
            // needs FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags the launch intent already
            // had.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return safedk_MarketUtils_startActivity_3cb4dd3c896d0c26273a7e390c98a289(context, intent);
        } else {
            return false;
        }
    }

    /**
     * Checks two packages in turn: false if the first is not installed, otherwise true only if
     * package info for the second can be read.
     */
    public static boolean isGPAvailable(Context context) {
        boolean isHasMarket = isHasPackage(context, "com.android.vending");
        if (!isHasMarket) {
            return false;
        }
        return getPackageInfo(context, "com.google.android.gsf") != null;
    }

    public static String getCurrentVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());
        return packageInfo.versionName;
    }

    public static String getTopAppPkgNameBelow21(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return null;
        List<ActivityManager.RunningTaskInfo> runningTasks = null;
        // Asks for at most one task; the platform lists tasks most recent first, so index 0 is the
        // foreground one. On newer API levels the platform may return only the caller's own tasks.
        try {
            runningTasks = activityManager.getRunningTasks(1);
        } catch (SecurityException | NullPointerException | NoSuchFieldError exception) {
            runningTasks = null;
        }
        if (runningTasks != null && runningTasks.size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
            if (runningTaskInfo != null) {
                ComponentName topActivity = runningTaskInfo.topActivity;
                if (topActivity != null) {
                    return topActivity.getPackageName();
                }
            }
        }
        return null;
    }

    /**
     * Writes a debug log line naming the wrapped call, then returns false for a null intent, or
     * otherwise whatever MarketUtil.startActivity reports.
     */
    public static boolean safedk_MarketUtils_startActivity_3cb4dd3c896d0c26273a7e390c98a289(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Lcom/drataro/commonsdk/utils/MarketUtils;->startActivity(Landroid/content/Context;Landroid/content/Intent;)Z");
        if (intent == null) {
            return false;
        }

        return MarketUtil.startActivity(context, intent);
    }
}
