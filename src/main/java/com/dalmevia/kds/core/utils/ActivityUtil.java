/*
 * Process-wide holder for the current Activity and a debug flag: Initialize stores both and
 * initialises SharePreferenceHelper, and other code reads them through getInstance().
 */
package com.dalmevia.kds.core.utils;

import android.app.Activity;

import com.dalmevia.kds.core.sp.SharePreferenceHelper;

public class ActivityUtil {
    private static volatile ActivityUtil instance;

    private volatile boolean isDebug = false;
    private volatile Activity act = null;

    /**
     * Double-checked locking on the volatile field creates one instance even with concurrent first
     * calls.
     */
    public static ActivityUtil getInstance() {
        if (instance == null) {
            synchronized (ActivityUtil.class) {
                if (instance == null) {
                    instance = new ActivityUtil();
                }
            }
        }
        return instance;
    }

    public void Initialize(Activity activity,boolean isDebug){
        this.isDebug = isDebug;
        this.act = activity;
        SharePreferenceHelper.init(activity);
    }

    public boolean isDebug() {
        return isDebug;
    }

    public Activity getAct() {
        return act;
    }


}
