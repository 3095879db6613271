/*
 * Stores and reads small typed values in one private SharedPreferences file, shared by every
 * caller in the process. The preferences object is created once from the first context passed in
 * and reused. Each save builds an editor, writes one key and commits synchronously. Every method
 * ignores a null or empty key and swallows any Throwable, so a failed write leaves the old value
 * in place and a failed read returns the supplied default.
 */
package com.drataro.commonsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.TreeSet;

public class CommonSharedPreferences {

    /**
     * Cached after the first lookup; it is volatile so a thread that sees it non-null also sees
     * the fully built object under the double-checked locking below.
     */
    private static volatile SharedPreferences sharedPreferences = null;

    private static final String FILE_NAME = "WalSdkCommonLocalCachedSPData";

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two threads that both passed the first check from opening the file twice. Only the
     * first context is used; contexts passed later are ignored once the field is set.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            synchronized (CommonSharedPreferences.class) {
                if (sharedPreferences == null) {
                    sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return sharedPreferences;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * Deletes one key; a key that is not present leaves the file unchanged.
     */
    public static void removeIt(Context context, final String key) {
        if (StringUtils.isNullOrEmpty(key)) {
            return;
        }
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.remove(key);
            // commit writes synchronously on the calling thread, and its boolean result is
            // discarded, so a failed write is not reported to the caller.
            editor.commit();
        } catch (Throwable e) {
        }
    }

    //----------------------------------以下是存储部分-------------------------------------------

    /**
     * 存String类型的本地持久化数据
     */
    public static void save(Context context, final String key, final String content) {
        if (StringUtils.isNullOrEmpty(key)) {
            return;
        }
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString(key, content);
            editor.commit();
        } catch (Throwable e) {
        }
    }

    /**
     * 存Integer类型的本地持久化数据
     */
    public static void save(Context context, final String key, final int content) {
        if (StringUtils.isNullOrEmpty(key)) {
            return;
        }
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putInt(key, content);
            editor.commit();
        } catch (Throwable e) {
        }
    }

    /**
     * 存Long类型的本地持久化数据
     */
    public static void save(Context context, final String key, final long content) {
        if (StringUtils.isNullOrEmpty(key)) {
            return;
        }
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putLong(key, content);
            editor.commit();
        } catch (Throwable e) {
        }
    }

    public static void save(Context context, final String key, final float content) {
        if (StringUtils.isNullOrEmpty(key)) {
            return;
        }
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putFloat(key, content);
            editor.commit();
        } catch (Throwable e) {
        }
    }

    /**
     * 存Boolean类型的本地持久化数据
     */
    public static void save(Context context, final String key, final boolean content) {
        if (StringUtils.isNullOrEmpty(key)) {
            return;
        }
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putBoolean(key, content);
            editor.commit();
        } catch (Throwable e) {
        }
    }

    /**
     * 存 Set<String> 的本地持久化数据
     */
    public static void save(Context context, final String key, final Set<String> content) {
        if (StringUtils.isNullOrEmpty(key)) {
            return;
        }
        try {
            SharedPreferences.Editor editor = getEditor(context);
            // Stores a copy rather than the caller's set, so later changes to that set do not
            // affect what was written; a null or empty set is stored as an empty set, not removed.
            if (content != null && !content.isEmpty()) {
                editor.putStringSet(key, new TreeSet<>(content));
            } else {
                editor.putStringSet(key, new TreeSet<>());
            }
            editor.commit();
        } catch (Throwable e) {
        }
    }

    //----------------------------------以下是读取部分-------------------------------------------

    /**
     * 读取String类型的本地持久化数据
     */
    public static String getString(Context context, final String key) {
        // A missing key, an empty key or any read error yields "".
        return getString(context, key, "");
    }

    /**
     * 读取String类型的本地持久化数据
     */
    public static String getString(Context context, final String key, final String defValue) {
        String result = defValue;
        try {
            if (StringUtils.isNotNullAndNotEmpty(key)) {
                // If the key holds a value of another type, getString throws ClassCastException,
                // which the catch turns into the default; the same holds for the other typed
                // getters.
                result = getSharedPreferences(context).getString(key, defValue);
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 读取Int类型的本地持久化数据
     */
    public static int getInt(Context context, final String key) {
        // Returns 0 when the key is absent, for example when reading a counter that was never
        // saved.
        return getInt(context, key, 0);
    }

    /**
     * 读取Int类型的本地持久化数据
     */
    public static int getInt(Context context, final String key, int defValue) {
        int result = defValue;
        try {
            if (StringUtils.isNotNullAndNotEmpty(key)) {
                result = getSharedPreferences(context).getInt(key, defValue);
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 读取Long类型的本地持久化数据
     */
    public static long getLong(Context context, final String key) {
        return getLong(context, key, 0L);
    }

    /**
     * 读取Long类型的本地持久化数据
     */
    public static long getLong(Context context, final String key, long defValue) {
        long result = defValue;
        try {
            if (StringUtils.isNotNullAndNotEmpty(key)) {
                result = getSharedPreferences(context).getLong(key, defValue);
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 读取Boolean类型的本地持久化数据
     */
    public static boolean getBoolean(Context context, final String key) {
        // Returns false when the key is absent or cannot be read as a boolean.
        return getBoolean(context, key, false);
    }

    /*
     * 读取Boolean类型的本地持久化数据
     */
    public static boolean getBoolean(Context context, final String key, boolean defValue) {
        boolean result = defValue;
        try {
            if (StringUtils.isNotNullAndNotEmpty(key)) {
                result = getSharedPreferences(context).getBoolean(key, defValue);
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 读取 Set<String> 类型的本地持久化数据
     */
    public static TreeSet<String> getStringSet(Context context, final String key) {
        return getStringSet(context, key, new TreeSet<String>());
    }

    /**
     * 读取 Set<String> 类型的本地持久化数据
     */
    public static TreeSet<String> getStringSet(Context context, final String key, Set<String> defaultValue) {
        Set<String> result = defaultValue;
        try {
            if (StringUtils.isNotNullAndNotEmpty(key)) {
                result = getSharedPreferences(context).getStringSet(key, defaultValue);
            }
        } catch (Throwable e) {
        }
        // Always returns a new TreeSet. Stored values come back sorted, a null or empty result
        // becomes an empty set, and callers never hold the instance kept by the preferences
        // object.
        if (result != null && !result.isEmpty()) {
            return new TreeSet<>(result);
        } else {
            return new TreeSet<>();
        }
    }
}
