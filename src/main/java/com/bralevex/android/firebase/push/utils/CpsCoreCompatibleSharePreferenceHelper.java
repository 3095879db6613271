/*
 * Reads and writes single string values in one private SharedPreferences file. Any exception, or a
 * null preferences object, makes the read return default_value and the write do nothing.
 */
package com.bralevex.android.firebase.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CpsCoreCompatibleSharePreferenceHelper {

    /**
     * Both methods use this file name, so values written under it can be read back by the other
     * method and by any code using the same name.
     */
    private static final String SHARE_PREF_NAME = "cmp_commons_data_save";

    public static String getString(Context context, String key, String default_value) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    SHARE_PREF_NAME, Context.MODE_PRIVATE);
            if (sp == null) {
                return default_value;
            }
            return sp.getString(key, default_value);
        } catch (Exception e) {
        }
        return default_value;
    }

    public static void setString(Context context, String key, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    SHARE_PREF_NAME, Context.MODE_PRIVATE);
            if (sp == null) {
                return;
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // apply commits asynchronously, but the in-memory value updates at once, so an
            // immediate getString already sees it.
            editor.apply();
        } catch (Exception e) {
        }
    }
}
