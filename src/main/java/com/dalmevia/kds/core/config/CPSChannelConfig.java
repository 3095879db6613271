/*
 * Holds one process-wide set of channel settings. init fills them from a JSON string and from the
 * host activity's package name, and the rest of the program reads them through getters. init
 * stores the raw JSON and parses its optional Cps, AIHelp, Xsolla and CLS sections into fields. It
 * then derives the real-name flag and the store channel from the package name, and the Japan
 * payments flag from the device country and a manifest meta-data value. Most fields are volatile,
 * so values written by init are visible to readers on other threads. Until init runs, getters
 * return null, false, zero or the default channel.
 */
package com.dalmevia.kds.core.config;

import android.app.Activity;
import android.content.Context;

import com.dalmevia.kds.core.utils.AppUtil;
import com.dalmevia.kds.core.utils.LogUtil;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.common.MetaDataUtils;

import org.json.JSONObject;

public class CPSChannelConfig {

    public final static String CHANNEL_RUSTORE = "rustore";
    public final static String CHANNEL_XSOLLA = "xsolla";
    public final static String CHANNEL_GOOGLE = "googleplay";
    public final static String CHANNEL_VIETNAM = "googleplay_vn";
    private static final String TAG = "CPSChannelConfig";

    /**
     * Stays false until init runs, and becomes true only when the device country is Japan and the
     * meta-data flag is also set.
     */
    volatile private boolean enableJapanExternalPaymentsProgram = false;

    // Cps Config
    volatile private String gameId;
    volatile private String gameSecret;
    /**
     * Holds the Google channel before init runs; init always replaces it based on the package
     * name.
     */
    volatile private String channel = CHANNEL_GOOGLE;
    volatile private int env = 0;
    volatile private boolean debug = false;
    volatile private boolean offlineEnable = false;
    volatile private boolean enableRealName = false;
    private boolean autoBind = false;
    volatile private String passportUrl;
    volatile private String paymentUrl;
    volatile private String googlePlaySignInToken;

    // AIHelp Config
    volatile private String aihelp_appId;
    volatile private String aihelp_appKey;
    volatile private String aihelp_domain;

    // Xsolla Config
    volatile private String xsolla_appId;

    // Tencent CLS Config
    volatile private String cls_endpoint;
    volatile private String cls_secretId;
    volatile private String cls_secretKey;
    volatile private String cls_topicId;

    /**
     * Kept exactly as passed to init, including null, and returned unchanged by
     * getRawJsonConfigData.
     */
    volatile private String rawJsonConfigData;
    public String getRawJsonConfigData() {
        return rawJsonConfigData;
    }

    /**
     * Private, so getInstance is the only way to reach the shared instance.
     */
    private CPSChannelConfig() {
    }

    /**
     * Reads the country through AppUtil and accepts three codes in any letter case; a null country
     * counts as not Japan. For example, country "jp" with FF_ENABLE_JAPAN_EXTERNAL_PAYMENTS set to
     * true yields true, while country "US" yields false whatever the meta-data says. A missing
     * meta-data entry falls back to false.
     */
    private void setEnableJapanExternalPaymentsProgram(Context context) {
        boolean isJapan = false;
        String country = AppUtil.getCountry(context);
        if (country != null) {
            if (country.equalsIgnoreCase("JP") || country.equalsIgnoreCase("JPN") || country.equalsIgnoreCase("392")) {
                isJapan = true;
            }
        }
        boolean isEnabled = MetaDataUtils.getBooleanValue(context,"FF_ENABLE_JAPAN_EXTERNAL_PAYMENTS",false);
        enableJapanExternalPaymentsProgram = isEnabled && isJapan;
        PlainLogger.d("CPSChannelConfigsetEnableJapanExternalPaymentsProgram(...) called , enable state == " + enableJapanExternalPaymentsProgram);
    }

    public boolean getEnableJapanExternalPaymentsProgram() {
        PlainLogger.d("CPSChannelConfiggetEnableJapanExternalPaymentsProgram() returned with enabled:"+enableJapanExternalPaymentsProgram);
        return enableJapanExternalPaymentsProgram;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    /**
     * init also calls this, overwriting any value set earlier here or parsed from the config.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public int getEnv() {
        return env;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public boolean isAutoBind() {
        return autoBind;
    }

    public String getPassportUrl() {
        return passportUrl;
    }

    public String getPaymentUrl() { return paymentUrl; }

    public String getGooglePlaySignInToken() {
        return googlePlaySignInToken;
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

    public String getXsolla_AppId() {
        return xsolla_appId;
    }

    public String getCls_endpoint() {
        return cls_endpoint;
    }

    public String getCls_secretId() {
        return cls_secretId;
    }

    public String getCls_secretKey() {
        return cls_secretKey;
    }

    public String getCls_topicId() {
        return cls_topicId;
    }

    /**
     * init also calls this, so a value set beforehand does not survive a later init.
     */
    public void setEnableRealName(boolean enable) {
        enableRealName = enable;
    }

    public boolean enableRealName() {
        return enableRealName;
    }

    /**
     * Must run before the getters return configured values. Calling it again parses the new JSON
     * over the existing fields, so keys absent from the new config keep their old values.
     */
    public void init(Activity activity, String configJsonData) {
        // The raw config holds secrets, so only its presence is logged
        PlainLogger.d("CPSChannelConfiginit(...) called with: " + (configJsonData == null ? "null" : "config data"));
        this.rawJsonConfigData = configJsonData;
        // Parsing runs first, so the package-name rules below win over any channel key in the
        // config.
        parseConfigJsonData();

        // Lowercasing makes the suffix checks case-insensitive. For example, package
        // "com.example.game.VN" becomes "com.example.game.vn" and selects the Vietnam channel. A
        // package with none of the listed suffixes falls back to the Google channel.
        String pkgName = activity.getPackageName().toLowerCase();
        // True for one exact package name only and false for every other package, replacing any
        // earlier value.
        setEnableRealName(pkgName.equalsIgnoreCase("com.ddup.zombiewaves.zw.vn"));

        if (pkgName.endsWith(".rustore")) {
            setChannel(CHANNEL_RUSTORE);
        }else if (pkgName.endsWith(".ru")) {
            setChannel(CHANNEL_XSOLLA);
        }else if (pkgName.endsWith(".vn")) {
            setChannel(CHANNEL_VIETNAM);
        } else {
            setChannel(CHANNEL_GOOGLE);
        }

        enableJapanExternalPaymentsProgram = false;
        // Recomputes the flag from the activity's country and meta-data, so the value always
        // reflects the latest init.
        setEnableJapanExternalPaymentsProgram(activity);

        // Logged through toString, which masks the game secret and the CLS secret key.
        LogUtil.d(TAG, toString());
    }

    /**
     * Any failure, including null or malformed JSON or a section that is not an object, is
     * logged, leaving the fields set before the failing point and the rest unchanged. Each
     * known section is optional, and each key is applied only when present, so a missing key never
     * clears an earlier value.
     */
    private void parseConfigJsonData() {
        try {
            JSONObject json = new JSONObject(rawJsonConfigData);
            if(json.has("Cps")) {
                // optString turns a nested object back into JSON text, which is then parsed again.
                // As a result, a section given as a string holding JSON text is accepted the same
                // way as an object.
                JSONObject fp = new JSONObject(json.optString("Cps"));
                if(fp.has("debug")) {
                    this.debug = fp.optBoolean("debug");
                }
                if(fp.has("env")) {
                    // optInt yields 0 when the value cannot be read as a number.
                    this.env = fp.optInt("env");
                }
                if(fp.has("gameId")) {
                    this.gameId = fp.optString("gameId");
                }
                if(fp.has("secret")) {
                    this.gameSecret = fp.optString("secret");
                }
                if(fp.has("channel")) {
                    this.channel = fp.optString("channel");
                }
                if(fp.has("offlineEnable")) {
                    this.offlineEnable = fp.optBoolean("offlineEnable");
                }
                if(fp.has("autoBind")) {
                    this.autoBind = fp.optBoolean("autoBind");
                }
                if(fp.has("passportUrl")) {
                    this.passportUrl = fp.optString("passportUrl");
                }
                if(fp.has("paymentUrl")) {
                    this.paymentUrl = fp.optString("paymentUrl");
                }
                if(fp.has("googlePlaySignInToken")) {
                    this.googlePlaySignInToken = fp.optString("googlePlaySignInToken");
                }
            }
            if(json.has("AIHelp")) {
                JSONObject fp = new JSONObject(json.optString("AIHelp"));
                if( fp.has("appId")) {
                    this.aihelp_appId = fp.optString("appId");
                }
                if( fp.has("appKey")) {
                    this.aihelp_appKey = fp.optString("appKey");
                }
                if( fp.has("domain")) {
                    this.aihelp_domain = fp.optString("domain");
                }
            }
            if(json.has("Xsolla")) {
                JSONObject fp = new JSONObject(json.optString("Xsolla"));
                if( fp.has("appId")) {
                    this.xsolla_appId = fp.optString("appId");
                }
            }
            if(json.has("CLS")) {
                JSONObject fp = new JSONObject(json.optString("CLS"));
                if( fp.has("endpoint")) {
                    this.cls_endpoint = fp.optString("endpoint");
                }
                if( fp.has("secretId")) {
                    this.cls_secretId = fp.optString("secretId");
                }
                if( fp.has("secretKey")) {
                    this.cls_secretKey = fp.optString("secretKey");
                }
                if( fp.has("topicId")) {
                    this.cls_topicId = fp.optString("topicId");
                }
            }
        } catch (Throwable t) {
            // The exception's text may quote the config with its secrets, so only its type is logged.
            LogUtil.e(TAG, "parseConfigJsonData failed, the config is malformed: " + t.getClass().getSimpleName());
        }
    }

    @Override
    public String toString() {
        // Secret values are masked since this string is logged
        return "ChannelConfig: {" +
                " gameId='" + gameId + '\'' +
                ", gameSecret='" + (gameSecret == null ? null : "***") + '\'' +
                ", channel='" + channel + '\'' +
                ", env=" + env +
                ", debug=" + debug +
                ", offlineEnable=" + offlineEnable +
                ", autoBind=" + autoBind +
                ", passportUrl='" + passportUrl + '\'' +
                ", paymentUrl='" + paymentUrl + '\'' +
                ", googlePlaySignInToken='" + googlePlaySignInToken + '\'' +
                ", aihelp_appId='" + aihelp_appId + '\'' +
                ", aihelp_appKey='" + aihelp_appKey + '\'' +
                ", aihelp_domain='" + aihelp_domain + '\'' +
                ", cls_endpoint='" + cls_endpoint + '\'' +
                ", cls_secretId='" + cls_secretId + '\'' +
                ", cls_secretKey='" + (cls_secretKey == null ? null : "***") + '\'' +
                ", cls_topicId='" + cls_topicId + '\'' +
                " }";
    }

    /**
     * Class initialization creates the single instance lazily, on the first getInstance call, and
     * the JVM runs it only once even when calls arrive concurrently.
     */
    private static final class ChannelConfigHolder {
        static final CPSChannelConfig INSTANCE = new CPSChannelConfig();
    }

    public static CPSChannelConfig getInstance(){
        return ChannelConfigHolder.INSTANCE;
    }
}
