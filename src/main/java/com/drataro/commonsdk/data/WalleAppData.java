/*
 * Holds process-wide app, device and config data for the SDK, mostly in static fields.
 * onApplicationCreate fills these from device helpers, and init parses a bundled asset JSON file
 * into them. getInstance returns a holder-based singleton, but since most state is static, every
 * reader sees the same values. initData also starts async ad-id and OAID lookups; BI
 * initialisation is triggered only by the second of their two completions. toJSON snapshots the
 * stored fields plus live device readings into one key-sorted JSON object, and getSubChannel
 * resolves a channel once and caches it.
 */
package com.drataro.commonsdk.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.drataro.commonsdk.WalleSDK;
import com.drataro.commonsdk.bi.WalleBIManager;
import com.drataro.commonsdk.common.UUIDUtils;
import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.utils.DimenUtils;
import com.drataro.commonsdk.utils.FPSMonitorUtils;
import com.drataro.commonsdk.utils.LogUtils;
import com.dalmevia.kds.core.utils.FFNetUtils;
import com.dalmevia.kds.core.utils.AppUtil;
import com.drataro.commonsdk.utils.PackageUtils;
import com.drataro.commonsdk.utils.ReflectionUtils;
import com.drataro.commonsdk.utils.WalleUtils;
import com.drataro.commonsdk.utils.oaid.MSADeviceIdUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 应用数据采集
 */
public class WalleAppData {

    private String TAG = getClass().getSimpleName();

    private static Application application;

    private static String androidId;
    private static String gaid;
    private static String imei;
    private static String os;
    private static String deviceType;
    private static String timeZone;
    private static String osVersion;
    private static String deviceLang;
    private static String deviceId;
    /**
     * Starts as an empty string, so toJSON writes "" rather than "null" before onApplicationCreate
     * has run.
     */
    private static volatile String deviceGloballyUniqueID = "";
    private static String appVersion;
    private static String pkg_name = "";

    private static String passportUrl;
    private static String paymentUrl;
    private static String trackingUrl;

    private static String policyUrl;
    private static String termsUrl;
    private static String adChoiceUrl;
    private static String appChoiceUrl;

    private static String companyName;

    private static String gameId = "";
    private static String channelId = "";
    /**
     * Stays true unless the config file's GameConfig sets debug; init hands the final value to
     * LogUtils.setDebug.
     */
    private static boolean debug = true;
    private static String channel = "";
    /**
     * Instance field, unlike its static neighbours, so it is read and written only through the
     * singleton.
     */
    private boolean offlineEnable = false;
    private static int env;
    private static String configContent;

    private static String subChannel;

    public static WalleAppData getInstance() {
        return WalleAppDataHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on first access to INSTANCE, which creates the singleton lazily
     * without locking.
     */
    private static final class WalleAppDataHolder {
        private static WalleAppData INSTANCE = new WalleAppData();
    }

    /**
     * Order matters: onApplicationCreate sets the static application used by toJSON, and MSA is
     * initialised before initializeDeviceIds asks it for device ids.
     */
    public void initData(Application application) {
        WalleAppData.onApplicationCreate(application);
        MSADeviceIdUtil.initMSA(application);
        initializeDeviceIds(application);
        // The permission request runs only for channel type 1 and uses the SDK's current Activity.
        if (WalleSDK.getInstance().getChannelType() == 1) {
            requestPermission(WalleSDK.getInstance().getActivity());
        }
    }

    /**
     * 采集数据能力
     *
     * @param application
     */
    public static void onApplicationCreate(Application application) {
        // Every field here is static, so calling this again overwrites the values captured
        // earlier.
        WalleAppData.application = application;

        gaid = FFDevice.getGooglePlayAdId(application);
        imei = FFDevice.getAndroidIMEI(application);
        androidId = FFDevice.getAndroidId(application);
        deviceType = FFDevice.getDeviceName();
        os = FFDevice.getOsName();
        osVersion = FFDevice.getOsVersion();
        timeZone = AppUtil.getZone();
        deviceLang = FFDevice.getLanguage(application);
        deviceId = FFDevice.getDeviceInstallId(application);
        deviceGloballyUniqueID = UUIDUtils.getDeviceUUID(application);
        appVersion = PackageUtils.getCurrentVersionName(application);
        pkg_name = application.getPackageName();
    }

    public void init(Context context) {
        String configFileName = "SDKConfig_Android.json";
        // Both the asset stream and the reader are closed automatically by try-with-resources,
        // even when parsing throws.
        try (InputStream inputStream = context.getAssets().open(configFileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // Lines are joined without separators before the text is parsed.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            configContent = stringBuilder.toString();
            LogUtils.i("configContent===" + configContent);
            parseJson(configContent);
        } catch (Throwable throwable) {
            LogUtils.e(TAG, "init: " + configFileName + " not read: " + throwable);
        }

        // Runs after parsing, so the debug flag from the file decides the log level.
        LogUtils.setDebug(isDebug());
        LogUtils.i(toString());
    }

    private final AtomicInteger mbiInitCounter = new AtomicInteger(0);
    private final int MBI_INIT_TOTAL = 2;
    // BI is initialized only once both the ad id and the OAID are available
    private void initMBI(Context context) {
        // Each of the two id sources adds one here. If the ad id is already cached, it counts 1 at
        // once; when the OAID callback later arrives it counts 2 and BI starts. Any later call
        // gives 3 or more and does nothing.
        int count = mbiInitCounter.incrementAndGet();
        LogUtils.d(TAG, "initMBI: count===" + count);
        if (count == MBI_INIT_TOTAL) {
            WalleBIManager.getInstance().initMBI(context);
        }
    }

    private void initializeDeviceIds(Context context) {
        // An ad id that is not cached yet is counted only when the async callback delivers it; a
        // cached one is counted immediately.
        if (TextUtils.isEmpty(FFDevice.getGooglePlayAdId(context))) {
            FFDevice.initializeGooglePlayAdId(context, adid -> {
                LogUtils.d(TAG, "initializeDeviceIds: adid===" + adid);
                initMBI(context);
            });
        } else {
            initMBI(context);
        }

        // Same for the OAID: if onSuccess is never called, the counter stays below 2 and BI is not
        // initialised.
        if (TextUtils.isEmpty(FFDevice.getOAID())) {
            MSADeviceIdUtil.getInstance().getDeviceIds(new MSADeviceIdUtil.OAIDRetrieveListener() {
                @Override
                public void onSuccess(String oaid) {
                    LogUtils.d(TAG, "initializeDeviceIds: oaid===" + oaid);
                    initMBI(context);
                }
            });
        } else {
            initMBI(context);
        }
    }

    private final String[] permissionGroup = new String[]{
            Permission.READ_PHONE_STATE,
    };

    public void requestPermission(Activity activity) {
        Log.d(TAG, "requestPermission: getRequestPermission=" + FFDevice.getRequestPermission());
        // Asks only when no result is stored yet. A full grant stores "true" and a denial stores
        // "false", so either one stops later requests; a partial grant stores nothing and returns
        // early.
        if (TextUtils.isEmpty(FFDevice.getRequestPermission())) {
            XXPermissions.with(activity)
                    .permission(permissionGroup)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (!all) {
                                Log.e(TAG, "获取权限成功，" + permissions.toString() + "权限未正常授予");
                                return;
                            }
                            Log.d(TAG, "获取权限成功");
                            FFDevice.setRequestPermission("true");
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                Log.e(TAG, "被永久拒绝授权，请手动授予权限" + permissions.toString());
                            } else {
                                Log.e(TAG, "获取权限失败");
                            }
                            FFDevice.setRequestPermission("false");
                        }
                    });
        }
    }

    /**
     * Reads only keys inside GameConfig; any key that is absent keeps the value the field already
     * had.
     */
    public void parseJson(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("GameConfig")) {
                // The value is taken with optString and parsed again, so GameConfig can be either
                // a nested object or a string that holds JSON.
                JSONObject jsonObjectSDK = new JSONObject(jsonObject.optString("GameConfig"));
                if (jsonObjectSDK.has("gameId")) {
                    gameId = jsonObjectSDK.optString("gameId");
                }
                if (jsonObjectSDK.has("channelId")) {
                    channelId = jsonObjectSDK.optString("channelId");
                }
                if (jsonObjectSDK.has("debug")) {
                    debug = jsonObjectSDK.optBoolean("debug");
                }
                if (jsonObjectSDK.has("env")) {
                    env = jsonObjectSDK.optInt("env");
                }
                if (jsonObjectSDK.has("channel")) {
                    channel = jsonObjectSDK.optString("channel");
                }
                if (jsonObjectSDK.has("passportUrl")) {
                    passportUrl = jsonObjectSDK.optString("passportUrl");
                }
                if (jsonObjectSDK.has("paymentUrl")) {
                    paymentUrl = jsonObjectSDK.optString("paymentUrl");
                }
                if (jsonObjectSDK.has("trackingUrl")) {
                    trackingUrl = jsonObjectSDK.optString("trackingUrl");
                }
                if (jsonObjectSDK.has("policyUrl")) {
                    policyUrl = jsonObjectSDK.optString("policyUrl");
                }
                if (jsonObjectSDK.has("termsUrl")) {
                    termsUrl = jsonObjectSDK.optString("termsUrl");
                }
                if (jsonObjectSDK.has("adChoiceUrl")) {
                    adChoiceUrl = jsonObjectSDK.optString("adChoiceUrl");
                }
                if (jsonObjectSDK.has("appChoiceUrl")) {
                    appChoiceUrl = jsonObjectSDK.optString("appChoiceUrl");
                }
                if (jsonObjectSDK.has("companyName")) {
                    companyName = jsonObjectSDK.optString("companyName");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPackageName() {
        return pkg_name;
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getEnv() {
        return env;
    }

    public String getChannel() {
        return channel;
    }

    public String getPassportUrl() {
        return passportUrl;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public static String getPolicyUrl() {
        return policyUrl;
    }

    public static String getTermsUrl() {
        return termsUrl;
    }

    public static String getAdChoiceUrl() {
        return adChoiceUrl;
    }

    public static String getAppChoiceUrl() {
        return appChoiceUrl;
    }

    public static String getConfigContent() {
        return configContent;
    }

    public String getCompanyName() {
        // A null or empty name becomes "", so callers never receive null.
        return TextUtils.isEmpty(companyName) ? "" : companyName;
    }

    /**
     * Double-checked cache: the first non-empty result wins, taken in order from the HumeSDK
     * channel, then the manifest meta-data CHANNEL, then the config channel.
     */
    public static String getSubChannel(Context context) {
        if (!TextUtils.isEmpty(subChannel)) {
            return subChannel;
        }
        synchronized (WalleAppData.class) {
            if (!TextUtils.isEmpty(subChannel)) {
                return subChannel;
            }
            // The class check comes before any call, so a build without that library skips this
            // step instead of failing on a missing class.
            if (ReflectionUtils.classExists("com.bytedance.hume.readapk.HumeSDK")) {
                String humeSDKChannel = HumeSDK.getChannel(context);
                LogUtils.d("getSubChannel///分包渠道===" + humeSDKChannel);
                if (!TextUtils.isEmpty(humeSDKChannel)) {
                    subChannel = humeSDKChannel;
                    return subChannel;
                }
            }
            String metaDataChannel = WalleUtils.getMetaData(context, "CHANNEL");
            LogUtils.d("getSubChannel: CHANNEL===" + metaDataChannel);
            if (!TextUtils.isEmpty(metaDataChannel)) {
                subChannel = metaDataChannel;
                return subChannel;
            }
            // The config channel is cached even when empty. An empty value fails the isEmpty
            // checks above, so the full lookup reruns on the next call.
            subChannel = WalleAppData.getInstance().getChannel();
            return subChannel;
        }
    }

    /**
     * 动态解析消除目标包找不到HumeSDK类的风险（不兼容极端情况）
     * @param context 上下文
     * @return channel
     */
    public static String getHumeSDKChannelDynamically(Context context) {
        String channel = "";
        try {
            if (context != null && ReflectionUtils.classExists("com.bytedance.hume.readapk.HumeSDK")) {
                String humeChannel = HumeSDK.getChannel(context);
                // Only a channel longer than one character is accepted: "a" yields "", while "ab"
                // is returned as is.
                if (humeChannel != null && humeChannel.length() > 1) {
                    channel = humeChannel;
                }
            }
        } catch (Exception e) {
        }
        return channel;
    }

    /**
     * The TreeMap orders keys alphabetically before they are copied into the JSONObject.
     */
    public static JSONObject toJSON() {
        Map<String, Object> data = new TreeMap<String, Object>();
        JSONObject eventData = null;
        try {
            // The ad id can arrive asynchronously after onApplicationCreate, so an empty one is
            // read again here, and imei is refreshed only together with it.
            if (TextUtils.isEmpty(gaid)) {
                gaid = FFDevice.getGooglePlayAdId(application);
                imei = FFDevice.getAndroidIMEI(application);
            }
            data.put("gaid", gaid == null ? "" : gaid);
            data.put("imei", imei == null ? "" : imei);
            data.put("androidId", androidId == null ? "" : androidId);
            data.put("idfa", "");
            data.put("idfv", "");
            data.put("deviceType", deviceType == null ? "" : deviceType);
            data.put("os", os);
            data.put("osVersion", osVersion == null ? "" : osVersion);
            data.put("timeZone", timeZone == null ? "" : timeZone);
            data.put("deviceLang", deviceLang == null ? "" : deviceLang);
            data.put("deviceId", deviceId == null ? "" : deviceId);
            data.put("deviceGloballyUniqueID", String.valueOf(deviceGloballyUniqueID));
            data.put("appVersion", appVersion == null ? "" : appVersion);
            data.put("pkgChannel", channel);
            data.put("appInstallTs", FFDevice.getFirstInstallTime(application));
            data.put("sdkVersion", "2.0.11");
            data.put("packageName", pkg_name);
            data.put("launchId", WalleUtils.generateUniqueId());
            data.put("mac", "");
            data.put("manufacturer", FFDevice.getBuildManufacturer(application));
            data.put("brand", FFDevice.getBuildBrand(application));
            data.put("hardware", Build.HARDWARE);
            data.put("model", FFDevice.getBuildModel(application));
            data.put("product", FFDevice.getBuildProduct(application));
            data.put("cpuAbi", Build.CPU_ABI);
            data.put("device", FFDevice.getBuildDevice(application));
            data.put("oaid", MSADeviceIdUtil.getInstance().getMSADeviceId().get("MSA_OAID"));
            data.put("ua", FFDevice.getUserAgent(application));
            data.put("eventTime", FFDevice.getCurrentTime());
            data.put("ram", FFDevice.getRamInfo(application));
            data.put("screenHeight", DimenUtils.getScreenHeight(application));
            data.put("networkType", FFNetUtils.getNetworkType(application));
            data.put("lib", "Native_SDK");
            data.put("disk", FFDevice.getDiskInfo());
            data.put("carrier", FFDevice.getNetworkOperatorName(application));
            data.put("screenWidth", DimenUtils.getScreenWidth(application));
            data.put("simulator", FFDevice.isSimulator(application) ? 1 : 0);
            data.put("fps", FPSMonitorUtils.getInstance().getFPS());
            data.put("channel", getInstance().getChannel());
            // May run the full sub-channel lookup the first time and cache its result.
            data.put("subChannel", getSubChannel(application));

            eventData = new JSONObject(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }

}
