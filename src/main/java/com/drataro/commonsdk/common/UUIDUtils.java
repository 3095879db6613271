/*
 * Produces an identifier for this installation and keeps it. getDeviceUUID checks an in-memory
 * copy first, then the shared preferences key, and only then generates a new MD5-based value and
 * saves it. Later calls and later launches therefore reuse the same string.
 */
package com.drataro.commonsdk.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

public class UUIDUtils {

    private final static String DEVICE_UUID_VALUE_TYPE_KEY = "wl_sdk_device_uuid_value_key";

    /**
     * 包名前缀用于提高随机数特征;
     */
    public static String createTheRandomUUID(final Context context) {

        String uuid = "";
        try {
            final String nativeUUID = UUID.randomUUID().toString();
            // Mixing the package name, the current time and a random UUID before hashing gives a
            // 32-character lowercase hex string.
            uuid = DataEncoders.md5Hex(context.getPackageName() + System.currentTimeMillis() + nativeUUID);
        } catch (Throwable e1) {
            // Reached when the first attempt throws, for instance when context is null; this
            // second input does not use the context.
            try {
                uuid = "rs-" + String.valueOf(e1.hashCode())
                        + String.valueOf(System.currentTimeMillis())
                        + String.valueOf(Math.random())
                        + String.valueOf(new Random().nextLong());
                uuid = DataEncoders.md5Hex(uuid);
            } catch (Throwable e2) {
                uuid = "";
            }
        }

        return uuid;
    }

    private static volatile String DEVICE_UUID = "";

    public static String getDeviceUUID(Context context) {
        if (isValid(DEVICE_UUID)) {
            return DEVICE_UUID;
        }
        try {
            DEVICE_UUID = getDeviceUUIDInSp(context);
            if (isValid(DEVICE_UUID)) {
                return DEVICE_UUID;
            }

            DEVICE_UUID = createTheRandomUUID(context);
            if (isValid(DEVICE_UUID)) {
                saveDeviceUUIDInSp(context, DEVICE_UUID);
                return DEVICE_UUID;
            }

        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * A value of 10 or fewer characters after trimming counts as absent, so an empty result is
     * never cached or saved, while a 32-character hash passes.
     */
    private static boolean isValid(String data) {
        return data != null && !TextUtils.isEmpty(data) && data.trim().length() > 10;
    }

    private static void saveDeviceUUIDInSp(Context context, String value) {
        CommonSharedPreferences.save(context, DEVICE_UUID_VALUE_TYPE_KEY, value);
    }

    private static String getDeviceUUIDInSp(Context context) {
        return CommonSharedPreferences.getString(context, DEVICE_UUID_VALUE_TYPE_KEY);
    }

}
