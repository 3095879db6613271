/*
 * Static helpers that gather identifiers and device facts; most read Build, Settings, system
 * services or the locale directly on each call. Two values are kept. The advertising id is stored
 * in the private ff_device preferences, filled by initializeGooglePlayAdId and read back by
 * getGooglePlayAdId. The OAID is held in a volatile field that only setOAID fills. The phone-state
 * permission answer lives in the separate SharePreferenceHelper store, so it depends on
 * SharePreferenceHelper.init having run.
 */
package com.dalmevia.kds.core.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;

import com.dalmevia.kds.core.sp.SharePreferenceHelper;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.utils.ThreadPoolManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device and install identifiers and device facts for the request and BI payloads.
 */
public class FFDevice {
    private static final String TAG = "FFDevice";
    /**
     * Preference file for the advertising id only, apart from the SharePreferenceHelper store.
     */
    private static final String PREFS = "ff_device";
    private static final String KEY_GAID = "ff_google_play_ad_id";

    /**
     * Starts empty until setOAID stores a value; volatile so that a value set on one thread is
     * seen by readers on others.
     */
    private static volatile String sOAID = "";

    public interface OnGooglePlayAdIdListener {
        void onGooglePlayAdId(String adId);
    }

    /**
     * The per-install id kept in preferences (UUIDUtils).
     */
    public static String getDeviceInstallId(Context context) {
        return UUIDUtils.getDeviceUUID(context);
    }

    /**
     * Same for every device of one build: a UUID made from the build fields.
     */
    public static String getUniquePseudoID() {
        // Builds "35" followed by six digits, each the length of one build field mod 10. For
        // example, lengths 6, 6, 7, 7, 8, 9 give "35667789".
        String devIdShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        // Both hashCodes are ints widened to long, so each half of the UUID carries 32 bits of
        // hash and its upper bits are sign fill. Devices with equal field lengths and the same
        // fingerprint get the same id.
        return new UUID(devIdShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The advertising id fetched by initializeGooglePlayAdId (kept across launches), or "" before.
     */
    public static String getGooglePlayAdId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_GAID, "");
    }

    /**
     * Fetches the advertising id on a pool thread, keeps it and calls back with it ("" on failure) on the
     * main thread, where the BI managers that the callers start must first be created.
     */
    public static void initializeGooglePlayAdId(Context context, OnGooglePlayAdIdListener listener) {
        // AdvertisingIdClient must not be called on the main thread, hence the pool thread.
        ThreadPoolManager.EXECUTOR.execute(() -> {
            String adId = "";
            try {
                adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                // Stored only on success; on failure the old stored id stays while the listener is
                // told "".
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_GAID, adId).apply();
            } catch (Exception e) {
                LogUtil.e(TAG, "initializeGooglePlayAdId failed: " + e);
            }
            LogUtil.d(TAG, "initializeGooglePlayAdId adId=" + adId);
            // adId is reassigned in the try, so this effectively final copy is what the lambda may
            // capture.
            String id = adId;
            new Handler(Looper.getMainLooper()).post(() -> listener.onGooglePlayAdId(id));
        });
    }

    /**
     * Needs READ_PHONE_STATE (and a privileged app from Android 10); "" when refused.
     */
    public static String getAndroidIMEI(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOAID() {
        return sOAID;
    }

    public static void setOAID(String oaid) {
        sOAID = oaid;
    }

    /**
     * The stored answer to the phone-state permission request ("" when never asked).
     */
    public static String getRequestPermission() {
        // The key is the permission's own name.
        return SharePreferenceHelper.getString(Manifest.permission.READ_PHONE_STATE, "");
    }

    public static void setRequestPermission(String value) {
        SharePreferenceHelper.setString(Manifest.permission.READ_PHONE_STATE, value);
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * E.g. "GMT+08:00".
     */
    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Milliseconds since the epoch, as text.
     */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * A language tag, e.g. "en-US".
     */
    public static String getLanguage(Locale locale) {
        return locale.toLanguageTag();
    }

    public static String getLanguage(Context context) {
        // The first configured locale, which is the user's top preference; getLocales needs API
        // 24.
        return getLanguage(context.getResources().getConfiguration().getLocales().get(0));
    }

    public static long getFirstInstallTime(Context context) {
        try {
            // firstInstallTime is in milliseconds since the epoch and does not change on updates;
            // 0 if the lookup throws.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getBuildManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getBuildBoard(Context context) {
        return Build.BOARD;
    }

    public static String getBuildBrand(Context context) {
        return Build.BRAND;
    }

    public static String getBuildModel(Context context) {
        return Build.MODEL;
    }

    public static String getBuildProduct(Context context) {
        return Build.PRODUCT;
    }

    public static String getBuildDevice(Context context) {
        return Build.DEVICE;
    }

    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent");
    }

    /**
     * Total RAM in bytes.
     */
    public static long getRamInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // getMemoryInfo fills the passed object, so totalMem is read only after the call.
        return info.totalMem;
    }

    /**
     * Total bytes of the data partition.
     */
    public static long getDiskInfo() {
        // Size of the partition, not its free space.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static String getNetworkOperatorName(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public static boolean isSimulator(Context context) {
        // Any one marker suffices; every test is a case-sensitive substring or prefix match on
        // build strings.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /**
     * Hides the navigation bar (immersive sticky).
     */
    public static void hideBottomUIMenu(Window window) {
        // The value replaces the decor view's earlier flags rather than adding to them; FULLSCREEN
        // also hides the status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
