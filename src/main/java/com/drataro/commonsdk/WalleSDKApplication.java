/*
 * Application entry point that records itself in WalleApp and forwards attach, create,
 * configuration and terminate events to WalleSDK. It forwards them only when running in the app's
 * main process, which it judges by comparing the current process name with the package name. Other
 * processes skip SDK setup.
 */
package com.drataro.commonsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.utils.LogUtils;
import com.dalmevia.kds.core.sp.SharePreferenceHelper;

public class WalleSDKApplication extends Application {

    private String TAG = this.getClass().getSimpleName();

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        WalleApp.application = this;
        LogUtils.setDebug(true);
        // Runs in every process, before the main-process check; its return value is discarded.
        WalleSDK.getInstance().getWallePlugin();
        if (isMainProcess(base)) {
            WalleSDK.getInstance().onAppAttachBaseContext(this,base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WalleApp.application = this;
        if (isMainProcess(this)) {
            // App data and shared preferences are set up before WalleSDK.onAppCreate, which runs
            // last in this sequence.
            WalleAppData.getInstance().init(this);
            SharePreferenceHelper.init(this);
            WalleSDK.getInstance().onAppCreate(this);
        } else {
            LogUtils.d(TAG, "application onCreate called in sub process. do not init again...");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isMainProcess(this)) {
            WalleSDK.getInstance().onAppConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (isMainProcess(this)) {
            WalleSDK.getInstance().onAPPTerminate();
        }
    }

    private boolean isMainProcess(Context context) {
        try {
            return context.getPackageName().equals(getCurrentProcessName(context));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private String getCurrentProcessName(Context context) {
        String result = "";
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running processes for our pid. If none matches, result stays empty, which
        // never equals the package name, so the process is treated as non-main. Example: a pid in
        // process pkg:remote gives false for package pkg.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                result = appProcess.processName;
            }
        }
        return result;
    }
}
