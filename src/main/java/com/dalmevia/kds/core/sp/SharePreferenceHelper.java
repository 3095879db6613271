package com.dalmevia.kds.core.sp;

import android.content.Context;

import com.bralevex.android.firebase.push.utils.CpsCoreCompatibleSharePreferenceHelper;

/**
 * Static access to the store that CpsCoreCompatibleSharePreferenceHelper keeps, with the context
 * given to init; booleans are kept there as "true"/"false". Reads before init give the default.
 */
public class SharePreferenceHelper {

    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context, so an Activity passed in is not held.
        sContext = context.getApplicationContext();
    }

    public static String getString(String key, String defValue) {
        return CpsCoreCompatibleSharePreferenceHelper.getString(sContext, key, defValue);
    }

    public static void setString(String key, String value) {
        CpsCoreCompatibleSharePreferenceHelper.setString(sContext, key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // Any stored value other than "true" (in any letter case) reads as false, even when
        // defValue is true.
        return Boolean.parseBoolean(getString(key, String.valueOf(defValue)));
    }

    public static void setBoolean(String key, boolean value) {
        setString(key, String.valueOf(value));
    }
}
