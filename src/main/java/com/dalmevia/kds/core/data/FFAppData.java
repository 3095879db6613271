/*
 * Keeps device, app, account, player and game attributes in static fields shared across the
 * process, and turns the device, app and SDK values into one JSON object. onApplicationCreate must
 * run first: it stores the Application and reads the device attributes, and toJSON relies on that
 * Application for its own lookups. initData, setUserInfo, setPlayer and setGameInfo fill in the
 * SDK, account, player and game values as they become known.
 */
package com.dalmevia.kds.core.data;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.dalmevia.kds.core.FFGameInfo;
import com.dalmevia.kds.core.FFPlayer;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.utils.Utils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FFAppData {
    /**
     * These public player fields start as empty strings and are replaced only when setPlayer
     * receives a non-null player.
     */
    public static String playerId = "";
    public static String playerName = "";
    public static long playerCreateTime;
    public static String serverId = "";
    public static String level = "";
    public static String vipLevel = "";
    private static String lang = "";
    private static String gameId = "";
    private static String clientId = "";
    public static String sdkVersion = "";
    private static String channel = "";
    private static String fpid = "";
    private static long fpid_create_ts;
    public static String gaid;
    private static String imei;
    private static String androidId;
    private static String deviceType;
    private static String timeZone;
    public static String os;
    public static String osVersion;
    private static String deviceLang;
    private static String deviceId;
    public static String appVersion;
    private static String pkg_name = "";
    private static String launchId = "";
    private static String game_version = "";
    private static String res_version = "";
    /**
     * Set by onApplicationCreate. toJSON passes it to FFDevice lookups, so calling toJSON before
     * onApplicationCreate hands those lookups null.
     */
    private static Application application;

    public static void onApplicationCreate(Application application) {
        FFAppData.application = application;
        FFAppData.gaid = FFDevice.getGooglePlayAdId(application);
        FFAppData.imei = FFDevice.getAndroidIMEI(application);
        FFAppData.androidId = FFDevice.getAndroidId(application);
        FFAppData.deviceType = FFDevice.getDeviceName();
        FFAppData.os = FFDevice.getOsName();
        FFAppData.osVersion = FFDevice.getOsVersion();
        FFAppData.timeZone = FFDevice.getCurrentTimeZone();
        FFAppData.deviceLang = FFDevice.getLanguage(Locale.getDefault());
        FFAppData.deviceId = FFDevice.getDeviceInstallId(application);
        FFAppData.appVersion = Utils.getAppVersionName(application);
        pkg_name = application.getPackageName();
    }

    public static void initData(String gameId, String sdkVersion, String channel) {
        FFAppData.gameId = gameId;
        FFAppData.sdkVersion = sdkVersion;
        FFAppData.channel = channel;

    }

    /**
     * Reads from info without a null check, so callers must pass a non-null value, unlike
     * setPlayer and setGameInfo, which ignore null.
     */
    public static void setUserInfo(FFUserInfo info) {
        fpid = info.getUserId();
        clientId = info.getClientId();
        fpid_create_ts = info.getUserIdCreateTs();
    }

    /**
     * A null player leaves every earlier player value in place.
     */
    public static void setPlayer(FFPlayer player) {
        if (player != null) {
            playerId = player.getPlayerId();
            playerName = player.getPlayerName();
            playerCreateTime = player.getCreateTime();
            serverId = player.getServerId();
            level = player.getLevel();
            vipLevel = player.getVipLevel();
        }
    }

    public static String getUserId() {
        return fpid;
    }

    public static void setGameInfo(FFGameInfo info) {
        if (info != null) {
            lang = info.getGameLanguage();
            game_version = info.getGameVersion();
            res_version = info.getResVersion();
        }
    }

    /**
     * json is assigned before any put, so on a JSONException the object built so far is still
     * returned rather than null.
     */
    public static JSONObject toJSON() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Looks up the advertising ID again whenever the cached value is empty and refreshes
            // the IMEI along with it, so an ID unavailable at startup can appear in later calls.
            if(TextUtils.isEmpty(gaid)) {
                gaid = FFDevice.getGooglePlayAdId(application);
                imei = FFDevice.getAndroidIMEI(application);
            }
            json.put("gaid", gaid == null ? "" : gaid);
            json.put("imei", imei == null ? "" : imei);
            json.put("androidId", androidId == null ? "" : androidId);
            // idfa, idfv and mac are always sent as empty strings, so these keys are always
            // present.
            json.put("idfa", "");
            json.put("idfv", "");
            json.put("deviceType", deviceType == null ? "" : deviceType);
            // os, pkgChannel, appId and launchId are put without a null guard; org.json's put
            // removes the key when the value is null, so a null here means the key is left out.
            json.put("os", os);
            json.put("osVersion", osVersion == null ? "" : osVersion);
            json.put("timeZone", timeZone == null ? "" : timeZone);
            json.put("deviceLang",deviceLang == null ? "" : deviceLang);
            json.put("deviceIdCommon", deviceId == null ? "" : deviceId);
            json.put("appVersion", appVersion == null ? "" : appVersion);
            json.put("pkgChannel", channel);
            // Install time and build details are read fresh on every call instead of being cached
            // in fields.
            json.put("appInstallTs",FFDevice.getFirstInstallTime(application));
            json.put("sdkVersion",sdkVersion == null ? "" : sdkVersion);
            json.put("appId", pkg_name);
            json.put("launchId", launchId);
            json.put("mac", "");
            json.put("manufacturer", FFDevice.getBuildManufacturer(application));
            json.put("board", FFDevice.getBuildBoard(application));
            json.put("brand", FFDevice.getBuildBrand(application));
            json.put("hardware", Build.HARDWARE);
            json.put("model", FFDevice.getBuildModel(application));
            json.put("product", FFDevice.getBuildProduct(application));
            json.put("cpuAbi", Build.CPU_ABI);
            json.put("device", FFDevice.getBuildDevice(application));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
