/*
 * Reads meta-data entries declared for the application in its manifest. Each public getter fetches
 * the meta-data Bundle through getApplicationInfoMetaData and returns the caller's default when
 * that Bundle is null or lacks the name; otherwise it reads the typed value. All errors are
 * swallowed and mapped to the default. readSafeStringValue combines the raw, string and int reads
 * so that it always returns a non-null string.
 */
package com.drataro.commonsdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtils {

    private static final String tag = "MetaDataUtils";

    /**
     * Returns null for a null context, a missing PackageManager or a lookup failure. It also
     * returns null for an application that declares no meta-data, because ApplicationInfo.metaData
     * is then null.
     */
    private static Bundle getApplicationInfoMetaData(final Context context) {
        if (context == null) {
            return null;
        }
        try {
            final PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }
            final String packageName = context.getPackageName();
            final ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (Throwable e) {
            //ignore this error
        }
        return null;
    }

    /**
     * Returns the raw stored object of whatever type the Bundle holds, or null when the name is
     * absent or the lookup fails.
     */
    public static Object getMateData(Context context, String name) {
        Object result = null;
        try {
            Bundle bundle = getApplicationInfoMetaData(context);
            if (bundle == null) {
                return null;
            }
            if (bundle.containsKey(name)) {
                result = bundle.get(name);
            }
        } catch (Exception e) {
            //ignore this error
        }
        return result;
    }

    public static boolean getBooleanValue(final Context context, final String name, final boolean defaultValue) {
        boolean result = defaultValue;
        try {
            Bundle bundle = getApplicationInfoMetaData(context);
            if (bundle == null) {
                return result;
            }
            if (bundle.containsKey(name)) {
                // A stored value of another type makes getBoolean return defaultValue rather than
                // throw.
                result = bundle.getBoolean(name, defaultValue);
            }
        } catch (Throwable e) {
            //ignore this error
        }
        return result;
    }

    public static String getStringValue(final Context context, final String name, final String defaultValue) {
        String result = defaultValue;
        try {
            Bundle bundle = getApplicationInfoMetaData(context);
            if (bundle == null) {
                return result;
            }
            if (bundle.containsKey(name)) {
                result = bundle.getString(name, defaultValue);
            }
        } catch (Throwable e) {
            //ignore this error
        }
        return result;
    }

    public static int getIntValue(final Context context, final String name, final int defaultValue) {

        int result = defaultValue;

        try {
            final Bundle bundle = getApplicationInfoMetaData(context);
            if (bundle == null) {
                return result;
            }
            if (bundle.containsKey(name)) {
                result = bundle.getInt(name, defaultValue);
            }
        } catch (Throwable e) {
            //ignore this error
        }
        return result;
    }

    /**
     * 从 AndroidManifest.xml中动态读取数字或字符串类型的配置数据;
     *
     * @return 正常返回情况下不会返回 null
     */
    public static String readSafeStringValue(final Context context, final String name) {
        String idSource;
        try {
            final Bundle bundle = getApplicationInfoMetaData(context);
            if (bundle == null) {
                return "";
            }
            if (bundle.containsKey(name)) {
                // An entry holding a number such as 12345 becomes "12345" here, so both numeric
                // and string entries normally take this first path.
                Object object = bundle.get(name);
                if (object != null) {
                    idSource = String.valueOf(object);
                } else {
                    idSource = "";
                }
                // This fallback is reached only when the raw value is null or prints as empty; it
                // retries as a string and then as an int.
                if (StringUtils.isNullOrEmpty(idSource)) {
                    idSource = getStringValue(context, name, "");
                    if (StringUtils.isNullOrEmpty(idSource)) {
                        // Integer.MIN_VALUE marks "not an int", so a stored value equal to it is
                        // treated as absent and yields "".
                        final int id = getIntValue(context, name, Integer.MIN_VALUE);
                        if (id > Integer.MIN_VALUE) {
                            idSource = String.valueOf(id);
                        }
                    }
                }
            } else {
                idSource = "";
            }
        } catch (Throwable e) {
            idSource = "";
        }

        if (StringUtils.isNullOrEmpty(idSource)) {
            idSource = "";
        }

        return idSource;
    }
}
