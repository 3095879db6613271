/*
 * Reads the AIHelp app id, app key and domain from the "AIHelp" object in the app's config JSON
 * into a lazily created singleton. init must run before the getters return anything; until then,
 * and for any absent key, they return null. The fields are volatile, so values written by
 * parseJson are visible to threads calling the getters.
 */
package com.drataro.commonsdk.platform;

import android.content.Context;
import android.text.TextUtils;

import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.utils.LogUtils;

import org.json.JSONObject;

public class WalleSDKConfig_AIHelp {

    private volatile String aihelp_appId;
    private volatile String aihelp_appKey;
    private volatile String aihelp_domain;

    /**
     * Holder-class idiom: the JVM creates INSTANCE on the first getInstance call, thread-safely
     * and without locks.
     */
    private static final class WalleChannelConfigHolder {
        private static final WalleSDKConfig_AIHelp INSTANCE = new WalleSDKConfig_AIHelp();
    }

    public String getAIHelp_AppId() {
        return aihelp_appId;
    }

    public String getAIHelp_AppKey() {
        return aihelp_appKey;
    }

    public String getAIHelp_Domain() {
        return aihelp_domain;
    }

    public static WalleSDKConfig_AIHelp getInstance() {
        return WalleChannelConfigHolder.INSTANCE;
    }

    public void init(Context context) {
        LogUtils.d("WalleSDKConfig_AIHelp", "config AIHelp for pkg:" + context.getPackageName());
        // A null or empty config leaves the earlier values in place.
        if (!TextUtils.isEmpty(WalleAppData.getConfigContent())) {
            parseJson(WalleAppData.getConfigContent());
        }
    }
    /**
     * Each field is overwritten only when its key is present, so a partial config keeps the
     * earlier values of the others. The "AIHelp" value is read with optString and parsed again, so
     * either a nested object or a JSON string holding one works. Malformed JSON is logged, and any
     * fields already set stay set.
     */
    public void parseJson(String jsonString) {

        try {
            JSONObject configData = new JSONObject(jsonString);
            if (configData.has("AIHelp")) {
                JSONObject aihelpData = new JSONObject(configData.optString("AIHelp"));
                if (aihelpData.has("appId")) {
                    aihelp_appId = aihelpData.optString("appId");
                }
                if (aihelpData.has("appKey")) {
                    aihelp_appKey = aihelpData.optString("appKey");
                }
                if (aihelpData.has("domain")) {
                    aihelp_domain = aihelpData.optString("domain");
                }
            }
            // appKey is masked so it does not end up in the log
            LogUtils.d("WalleSDKConfig_AIHelp", "[ " + aihelp_appId + " , " + (aihelp_appKey != null ? "***" : null) + " , " + aihelp_domain + " ]");
        } catch (Exception e) {
            LogUtils.e("WalleSDKConfig_AIHelp", "parseJson: AIHelp config not read: " + e);
        }
    }
}
