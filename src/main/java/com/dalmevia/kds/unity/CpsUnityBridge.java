/*
 * Exposes the native SDK to Unity scripts through one lazily created singleton whose methods the
 * game calls by name. Most methods log their arguments and forward to CpsSdk. Some first turn JSON
 * strings from Unity into an FFPlayer, an FFProduct or a list of product ids. Results reach Unity
 * as return values, or, for the asynchronous billing calls, as JSON strings sent through
 * UnityMessage.sendMessageToUnity under fixed callback names. Many methods read the current
 * Activity from ActivityUtil, so it must be set before UI, payment or device queries, and
 * initNativeSDK registers mSDKListener, which also receives GDPR and ping results.
 */
package com.dalmevia.kds.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.dalmevia.kds.core.FFPlayer;
import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.AppUtil;
import com.dalmevia.kds.core.utils.DimenUtils;
import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.utils.FFNetUtils;
import com.dalmevia.kds.core.utils.FFUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.dalmevia.kds.platform.CpsSdk;
import com.dalmevia.kds.unity.base.UnityMessage;
import com.safedk.android.utils.Logger;
import com.drataro.commonsdk.common.JsonScientificFixer;
import com.yuyh.jsonviewer.library.JsonRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CpsUnityBridge extends UnityMessage {

    /**
     * Prefix for every log line written by this bridge, so its output can be filtered in one
     * place.
     */
    private static final String TAG = "CpsUnityBridge#";
    /**
     * Volatile so that a thread seeing a non-null reference in the unlocked check also sees a
     * fully constructed object.
     */
    private static volatile CpsUnityBridge __INSTANCE = null;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check inside it stops two threads that both passed the first check from creating two
     * bridges.
     */
    public static CpsUnityBridge getInstance() {
        if (__INSTANCE == null) {
            synchronized (CpsUnityBridge.class) {
                if (__INSTANCE == null) {
                    __INSTANCE = new CpsUnityBridge();
                }
            }
        }
        return __INSTANCE;
    }

    /**
     * Passes the raw config JSON through unchanged and registers mSDKListener as the receiver of
     * SDK events, so calls that report through that listener, such as showGdpr and ping, depend on
     * this having run first.
     */
    public void initNativeSDK(Activity activity, String configjson) {
        PlainLogger.d(TAG + "initNativeSDK(...) called with configjson:" + "\n" + configjson);
        CpsSdk.getInstance().Initialize(activity, configjson, mSDKListener);
    }

    public void showGdpr() {
        PlainLogger.d(TAG + "showGdpr() called");
        // The consent answer is not returned to the caller; it arrives asynchronously and is
        // handed on to mSDKListener with whatever Boolean the SDK reports.
        CpsSdk.getInstance().showGdpr(new ICallback<Boolean>() {
            @Override
            public void callback(Boolean aBoolean) {
                PlainLogger.d(TAG + "showGdpr#callback(...) called with:" + aBoolean);
                mSDKListener.OnGdprAgreeHandler(aBoolean);
            }
        });
    }

    public void login(int socialType) {
        PlainLogger.d(TAG + "login(...) called with type:" + socialType);
        CpsSdk.getInstance().login(socialType);
    }

    public void logout() {
        // Kept as an entry point for Unity but only logs a warning; no session state is touched.
        PlainLogger.w(TAG + "logout() called , do nothing at all");
    }

    public void switchAccount(int socialType, boolean restartSwitchAccountForGuestAccount) {
        PlainLogger.d(TAG + "switchAccount(...) called with type:" + socialType + " , silent:" + restartSwitchAccountForGuestAccount);
        CpsSdk.getInstance().switchAccount(socialType, restartSwitchAccountForGuestAccount);
    }

    public void authBind(int socialType) {
        PlainLogger.d(TAG + "authBind(...) called with socialType:" + socialType);
        CpsSdk.getInstance().authBind(socialType);
    }

    public void authUnBind(int socialType) {
        PlainLogger.d(TAG + "authUnBind(...) called with socialType:" + socialType);
        CpsSdk.getInstance().authUnBind(socialType);
    }

    public String getSDKVersion() {
        PlainLogger.d(TAG + "getSDKVersion() called");
        // Reports the version name built into this module's BuildConfig, which can differ from the
        // host app's version returned by getAppVersionCode.
        return BuildConfig.VERSION_NAME;
    }

    public int getAppVersionCode() {
        PlainLogger.d(TAG + "getAppVersionCode() called");
        return AppUtil.getVersionCode(ActivityUtil.getInstance().getAct());
    }

    public boolean isBound(int socialType) {
        // The bound state is queried once for the log message and again for the return value.
        PlainLogger.d(TAG + "isBound() called with socialType:" + socialType + " , and the return value:" + CpsSdk.getInstance().isBound(socialType));
        return CpsSdk.getInstance().isBound(socialType);
    }

    public void enterGame(String user) {
        PlainLogger.d(TAG + "enterGame(...) called with playerString:" + user);
        // Missing keys do not fail: optString yields "" and optLong yields 0, so {"playerId":"7"}
        // gives a player with id "7", other strings empty and createTime 0.
        FFPlayer ffPlayer = new FFPlayer();
        try {
            JSONObject playerJson = new JSONObject(user);
            ffPlayer.setPlayerName(playerJson.optString("playerName"));
            ffPlayer.setPlayerId(playerJson.optString("playerId"));
            ffPlayer.setServerId(playerJson.optString("serverId"));
            ffPlayer.setLevel(playerJson.optString("level"));
            ffPlayer.setVipLevel(playerJson.optString("vipLevel"));
            ffPlayer.setCreateTime(playerJson.optLong("createTime"));
        } catch (Throwable throwable) {
            // A parse failure is only logged; the empty or partly filled FFPlayer is still sent
            // below, so enterGame always reaches CpsSdk.
            PlainLogger.e(TAG + "enterGame(...) called with error:" + throwable);
        }

        CpsSdk.getInstance().enterGame(ffPlayer);
    }


    public void localizedProducts(String pids) {
        PlainLogger.d(TAG + "localizedProducts(...) called with productIdsString:" + pids);
        // Null or empty input returns before the SDK is called at all.
        if (TextUtils.isEmpty(pids)) {
            return;
        }
        List<String> productIds = new ArrayList<>();
        try {
            // For example ["gem_1","gem_2"] yields a two-element list. If the text is not a JSON
            // array the error is logged and an empty list is still sent; if reading fails partway,
            // the ids read before the failure are kept.
            JSONArray idArray = new JSONArray(pids);
            for (int i = 0; i < idArray.length(); i++) {
                productIds.add(idArray.getString(i));
            }
        } catch (Throwable throwable) {
            PlainLogger.e(TAG + "localizedProducts(...) called with error:" + throwable);
        }
        CpsSdk.getInstance().localizedProducts(productIds);
    }

    public void pay(final String payjson) {
        PlainLogger.d(TAG + "pay(...) called with jsonString:" + payjson);
        // With no current Activity the payment request is dropped with no log or callback;
        // otherwise parsing and the pay call run later on the UI thread, so pay returns before
        // either happens.
        if (ActivityUtil.getInstance().getAct() != null) {
            ActivityUtil.getInstance().getAct().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject productJson = null;
                    boolean parsedAsJson = false;
                    try {
                        // First attempt on the raw text; a failure is swallowed and recorded only
                        // by parsedAsJson staying false.
                        productJson = new JSONObject(payjson);
                        parsedAsJson = true;
                    } catch (Throwable e) {
                    }
                    FFProduct product = new FFProduct();
                    try {
                        // Second parse attempt on the text after JsonScientificFixer. If it also
                        // fails, productJson stays null and the first optString throws. The outer catch
                        // logs it, and pay still goes ahead with an empty FFProduct.
                        if (parsedAsJson == false) {
                            //尝试使用另外的方法格式化
                            productJson = new JSONObject(JsonScientificFixer.fixScientificNotation(payjson));
                        }
                        product.setProductId(productJson.optString("productId"));
                        // realProductId falls back to productId only when the key is absent:
                        // {"productId":"gem_1"} sets both to gem_1, but an explicit
                        // "realProductId":"" is kept as empty.
                        if (productJson.has("realProductId")) {
                            product.setRealProductId(productJson.optString("realProductId"));
                        } else {
                            product.setRealProductId(productJson.optString("productId"));
                        }
                        product.setTitle(productJson.optString("title"));
                        product.setDescription(productJson.optString("description"));
                        product.setCurrency(productJson.optString("currency"));
                        product.setPrice(productJson.optString("price"));
                        product.setPayload(productJson.optString("payload"));
                        // Amount is optional: "4.99" becomes 4.99f, and a missing or empty value
                        // leaves the product's default. Text that Float.parseFloat rejects, such
                        // as "abc", is ignored without a log. A JSON number like 5 reads as "5"
                        // through optString and becomes 5.0f.
                        String _amount = productJson.optString("amount");
                        if (!TextUtils.isEmpty(_amount)) {
                            try {
                                product.setAmount(Float.parseFloat(_amount));
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Throwable throwable) {
                        PlainLogger.e(TAG + "pay(...) called with error:" + throwable);
                    }
                    //开始支付
                    CpsSdk.getInstance().pay(ActivityUtil.getInstance().getAct(), product);
                }
            });
        }
    }

    public String getCurrentClientId() {
        PlainLogger.d(TAG + "getCurrentClientId(...) called");
        // These identity getters add nothing but logging; the value and its null handling come
        // straight from CpsSdk.
        String clientId = CpsSdk.getInstance().getCurrentClientId();
        PlainLogger.d(TAG + "getCurrentClientId(...) called with the return value:" + clientId);
        return clientId;
    }

    public String getCurrentUserId() {
        PlainLogger.d(TAG + "getCurrentUserId(...) called");
        String userId = CpsSdk.getInstance().getCurrentUserId();
        PlainLogger.d(TAG + "getCurrentUserId(...) called with the return value:" + userId);
        return userId;
    }

    public String getDeviceId() {
        PlainLogger.d(TAG + "getDeviceId(...) called");
        String deviceId = CpsSdk.getInstance().getDeviceId();
        PlainLogger.d(TAG + "getDeviceId(...) called with the return value:" + deviceId);
        return deviceId;
    }

    public void showMsgBox(final String title, final String message) {
        PlainLogger.d(TAG + "showMsgBox(...) called with title:" + title + " , message:" + message);
        // The dialog is built on the UI thread. The message goes to JsonRecyclerView.bindJson, so
        // it is expected to be JSON text rather than plain prose, and the single positive button
        // only dismisses the dialog.
        ActivityUtil.getInstance().getAct().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = View.inflate(ActivityUtil.getInstance().getAct(), R.layout.sdkds_dialog_showmessage, null);
                JsonRecyclerView rv_json = view.findViewById(R.id.rv_json);
                rv_json.bindJson(message);
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityUtil.getInstance().getAct());
                builder.setTitle(title)
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
    }

    public String getOfflineUser() {
        PlainLogger.d(TAG + "getOfflineUser() called");
        // Converts the SDK's offline user to a JSON string so Unity receives text rather than an
        // object.
        return CpsSdk.getInstance().getOfflineUser().toJSON().toString();
    }

    public void SetHeartCallback() {
        // Like the other stubs below, this accepts the call from Unity so it resolves, but only
        // logs a warning and returns.
        PlainLogger.w(TAG + "SetHeartCallback() called , do nothing at all");
    }

    public void AntiaddictCheck() {
        PlainLogger.w(TAG + "AntiaddictCheck() called , do nothing at all");
    }

    public void PayCheck(final String pid) {
        PlainLogger.w(TAG + "PayCheck() called , do nothing at all");
    }

    public void AddPayNum(final String orderid) {
        PlainLogger.w(TAG + "AddPayNum() called , do nothing at all");
    }

    public void HideAgeTips() {
        PlainLogger.w(TAG + "HideAgeTips() called , do nothing at all");
    }

    public void ShowAgeTips(int arg1, int arg2, int arg3, int arg4, int arg5, String arg6) {
        PlainLogger.w(TAG + "ShowAgeTips() called , do nothing at all");
    }

    public static int getScreenHeight() {
        PlainLogger.d(TAG + "getScreenHeight() called");
        // Static, unlike most of the bridge, so these size queries need no instance; each measures
        // the current Activity.
        return DimenUtils.getScreenHeight(ActivityUtil.getInstance().getAct());
    }

    public static int getScreenWidth() {
        PlainLogger.d(TAG + "getScreenWidth() called");
        return DimenUtils.getScreenWidth(ActivityUtil.getInstance().getAct());
    }

    public static int getAgeTipsWidth() {
        PlainLogger.d(TAG + "getAgeTipsWidth() called");
        // The age-tips box is a fixed 45 by 60 dp, converted to pixels for the current screen so
        // Unity can place it.
        return DimenUtils.dp2px(ActivityUtil.getInstance().getAct(), 45);
    }

    public static int getAgeTipsHeight() {
        PlainLogger.d(TAG + "getAgeTipsHeight() called");
        return DimenUtils.dp2px(ActivityUtil.getInstance().getAct(), 60);
    }

    public boolean isNetworkAvailable() {
        PlainLogger.d(TAG + "isNetworkAvailable() called");
        // With no Activity to query, the network is reported as available rather than blocking the
        // caller.
        if (ActivityUtil.getInstance().getAct() == null) {
            return true;
        }
        return FFNetUtils.isNetworkAvailable(ActivityUtil.getInstance().getAct());
    }

    public void requestReview() {
        PlainLogger.d(TAG + "requestReview() called");
        // A review flow is only requested when an Activity exists; otherwise the call ends with an
        // error log.
        if (ActivityUtil.getInstance().getAct() != null) {
            PlainLogger.d(TAG + "calling CpsSdk.getInstance().requestReview()");
            CpsSdk.getInstance().requestReview();
        } else {
            PlainLogger.e(TAG + "requestReview() called with error: current activity is not set");
        }
    }

    public void storeDetails() {
        PlainLogger.d(TAG + "storeDetails() called");
        CpsSdk.getInstance().storeDetails();
    }

    public String getSystemLanguage() {
        PlainLogger.d(TAG + "getSystemLanguage() called");
        String _systemLanguage = AppUtil.getLanguage(ActivityUtil.getInstance().getAct());
        PlainLogger.d(TAG + "getSystemLanguage() called with the return value:" + _systemLanguage);
        return _systemLanguage;
    }

    public String getSystemCountry() {
        PlainLogger.d(TAG + "getSystemCountry() called");
        String _systemCountry = AppUtil.getCountry(ActivityUtil.getInstance().getAct());
        PlainLogger.d(TAG + "getSystemCountry() called with the return value:" + _systemCountry);
        return _systemCountry;
    }

    public String getTheCountryCodeOfGPStoreAccount() {
        PlainLogger.d(TAG + "getTheCountryCodeOfGPStoreAccount() called");
        String _code = CpsSdk.getInstance().getTheCountryCodeOfGPStoreAccount();
        PlainLogger.d(TAG + "getTheCountryCodeOfGPStoreAccount() called with the return value:" + _code);
        return _code;
    }

    public void checkBillingProgramAvailable() {
        PlainLogger.d(TAG + "checkBillingProgramAvailable() called");
        // The result goes to Unity asynchronously as {"is_available":"true"} or
        // {"is_available":"false"}, a string rather than a JSON boolean; if put fails, Unity
        // receives {}.
        CpsSdk.getInstance().checkBillingProgramAvailableAsync(new ICallback<Boolean>() {
            @Override
            public void callback(Boolean isAvailable) {
                JSONObject _callbackJson = new JSONObject();
                try {
                    _callbackJson.put("is_available", isAvailable ? "true" : "false");
                } catch (Throwable th) {
                }
                String callbackJson = _callbackJson.toString();
                PlainLogger.d(TAG + "checkBillingProgramAvailable#callbackJson:" + callbackJson);
                UnityMessage.sendMessageToUnity("CheckBillingProgramAvailableCallback", callbackJson);
            }
        });
    }

    public void createExternalTransactionToken() {
        PlainLogger.d(TAG + "createExternalTransactionToken() called");
        CpsSdk.getInstance().createExternalTransactionTokenAsync(new ICallback<String>() {
            @Override
            public void callback(String token) {
                JSONObject _callbackJson = new JSONObject();
                try {
                    // A token counts only when its trimmed length exceeds one character: null, "
                    // " and even a one-character token such as "x" are all sent as an empty
                    // string.
                    if (token != null && token.trim().length() > 1) {
                        _callbackJson.put("external_transaction_token", token);
                    } else {
                        _callbackJson.put("external_transaction_token", "");

                    }
                } catch (Throwable th) {
                }
                String callbackJson = _callbackJson.toString();
                PlainLogger.d(TAG + "createExternalTransactionToken#callbackJson:" + callbackJson);
                UnityMessage.sendMessageToUnity("CreateExternalTransactionTokenCallback", callbackJson);
            }
        });
    }

    public void prepareToLaunchExternalLink(String uriString) {
        PlainLogger.d(TAG + "prepareToLaunchExternalLink() called with uriString:" + uriString);
        // Same callback pattern as the billing check: the Boolean becomes the string "true" or
        // "false" under ready_to_launch, and the URI is passed through unchanged.
        CpsSdk.getInstance().prepareToLaunchExternalLinkAsync(uriString, new ICallback<Boolean>() {
            @Override
            public void callback(Boolean readyToLaunch) {
                JSONObject _callbackJson = new JSONObject();
                try {
                    _callbackJson.put("ready_to_launch", readyToLaunch ? "true" : "false");
                } catch (Throwable th) {
                }
                String callbackJson = _callbackJson.toString();
                PlainLogger.d(TAG + "prepareToLaunchExternalLink#callbackJson:" + callbackJson);
                UnityMessage.sendMessageToUnity("PrepareToLaunchExternalLinkCallback", callbackJson);
            }
        });
    }

    public String getDevicedId() {
        PlainLogger.d(TAG + "getDevicedId() called");
        // Unlike getDeviceId, this reads the Android ID directly through AppUtil without going
        // through CpsSdk.
        String androidId = AppUtil.getAndroidID();
        PlainLogger.d(TAG + "getDevicedId() called with the return value:" + androidId);
        return androidId;
    }

    public void SendEmail(String address, String subject, String body) {
        PlainLogger.d(TAG + "SendEmail(...) called");
        if (ActivityUtil.getInstance().getAct() != null) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // Subject and body are percent-encoded with Uri.encode, for example "Bug report"
            // becomes "Bug%20report", while the address is inserted as given. ACTION_SENDTO with a
            // mailto URI limits the chooser to apps that handle mailto.
            emailIntent.setData(Uri.parse("mailto:" + address + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)));
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(ActivityUtil.getInstance().getAct(),
                    Intent.createChooser(emailIntent, "Choose Email Client"));
        }
    }

    public boolean readConsentChoices() {
        PlainLogger.d(TAG + "===readConsentChoices");

        // Reads the default SharedPreferences, where the IAB TCF key IABTCF_PurposeConsents is
        // stored.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getInstance().getAct());
        String purposeConsents = pref.getString("IABTCF_PurposeConsents", "");
        PlainLogger.d(TAG + "readConsentChoices: purposeConsents===" + purposeConsents);
        boolean hasConsentForPurposeOne = false;
        // Each character of the consent string is a 0 or 1 flag for purposes 1, 2 and onward; only
        // the first is checked, so "1011" gives true, "0111" gives false, and a missing key reads
        // as "" and gives false.
        if (!purposeConsents.isEmpty()) {
            String purposeOneString = String.valueOf(purposeConsents.charAt(0));
            PlainLogger.d(TAG + "readConsentChoices: purposeOneString===" + purposeOneString);
            hasConsentForPurposeOne = purposeOneString.equals("1");
        }

        PlainLogger.d(TAG + "hasConsentForPurposeOne===" + hasConsentForPurposeOne);
        return hasConsentForPurposeOne;
    }

    public void initPush() {
        PlainLogger.w(TAG + "initPush() called , do nothing at all");
    }

    public String getPushToken() {
        // The token is fetched once for the log and again for the return value.
        PlainLogger.d(TAG + "getPushToken() called with the return value:" + CpsSdk.getInstance().getPushToken());
        return CpsSdk.getInstance().getPushToken();
    }

    public void setTopicEvent(boolean subscribe, String topic) {
        PlainLogger.d(TAG + "setTopicEvent(...) called with subscribe:" + subscribe + " , topic:" + topic);
        CpsSdk.getInstance().setTopicEvent(subscribe, topic);
    }

    public void TrackEvent(String key, String value) {
        PlainLogger.d(TAG + "TrackEvent(...) called with eventName:" + key + " , jsonParam:" + value);
        // Event name and JSON parameters are forwarded as raw strings; nothing is parsed here.
        CpsSdk.getInstance().TrackEvent(key, value);
    }

    public void showAIHelp(String entryId) {
        PlainLogger.d(TAG + "showAIHelp(...) called with entranceId:" + entryId);
        CpsSdk.getInstance().showAIHelp(entryId);
    }

    public void updateUserInfo(String userJson) {
        PlainLogger.d(TAG + "updateUserInfo(...) called with userInfo:" + userJson);
        CpsSdk.getInstance().updateUserInfo(userJson);
    }

    public void resetUserInfo() {
        PlainLogger.d(TAG + "resetUserInfo() called");
        CpsSdk.getInstance().resetUserInfo();
    }

    public void startUnreadMessageCountPolling() {
        PlainLogger.d(TAG + "startUnreadMessageCountPolling() called");
        CpsSdk.getInstance().startUnreadMessageCountPolling();
    }

    public boolean isGooglePlayAvail() {
        PlainLogger.d(TAG + "isGooglePlayAvail() called");
        boolean isGooglePlayAvail = CpsSdk.getInstance().isGooglePlayAvail();
        PlainLogger.d(TAG + "isGooglePlayAvail() called with the return value:" + isGooglePlayAvail);
        return isGooglePlayAvail;
    }

    public String getChannel(Activity activity) {
        PlainLogger.d(TAG + "getChannel(...) called");
        // Manifest meta-data under CHANNEL takes priority, and its object is converted with
        // toString; only when it is absent does the channel come from CPSChannelConfig.
        if (FFUtils.getMateData(activity, "CHANNEL") != null) {
            String metaDataChannel = FFUtils.getMateData(ActivityUtil.getInstance().getAct(), "CHANNEL").toString();
            PlainLogger.d(TAG + "getChannel(...) called with the return metaDataChannel:" + metaDataChannel);
            return metaDataChannel;
        } else {
            String configChannel = CPSChannelConfig.getInstance().getChannel();
            PlainLogger.d(TAG + "getChannel(...) called with the return configChannel:" + configChannel);
            return configChannel;
        }
    }

    public String getMetaData(Activity activity, String key) {
        PlainLogger.d(TAG + "getMetaData(...) called with key:" + key);
        Object metaData = FFUtils.getMateData(activity, key);
        PlainLogger.d(TAG + "MetaData(" + key + ") => " + metaData);
        if (metaData != null) {
            String value = metaData.toString();
            PlainLogger.d(TAG + "getMetaData(...) called with the return value:" + value);
            return value;
        }
        // A missing key yields an empty string, never null, so Unity callers need no null check.
        return "";
    }

    public void initFlexionPlay(Activity activity, GlobalPayListener globalPayListener) {
        PlainLogger.d(TAG + "initFlexionPlay(...) called");
        // Without an Activity the call returns before reaching the SDK, and nothing reports the
        // skip.
        if (activity == null) {
            return;
        }
        CpsSdk.getInstance().initFlexionPlay(activity, globalPayListener);
    }

    public String getBiValue(Activity activity, String key) {
        PlainLogger.d(TAG + "getBiValue(...) called with keyName:" + key);
        // An empty or unrecognised key falls through every branch and returns "".
        String value = "";
        if (!TextUtils.isEmpty(key)) {
            if (key.equals("Android_ID")) {
                value = FFDevice.getAndroidId(activity);
                // When the device reports this one fixed Android ID, a new random UUID is returned
                // instead, so for such devices the value changes on every call.
                if ("9774d56d682e549c".equals(value)) {
                    //已经弃用的ANDROID_ID
                    value = UUID.randomUUID().toString();
                }
            } else if (key.equals("GAID")) {
                // With no GAID recorded in FFAppData, the placeholder "adid-test" is returned
                // rather than an empty string.
                if (TextUtils.isEmpty(FFAppData.gaid)) {
                    value = "adid-test";
                } else {
                    value = FFAppData.gaid;
                }
            } else if (key.equals("mail_google")) {
                // The two mail keys read the offline user's email through getEmail with different
                // arguments, 13 for mail_google and 10 for mail_facebook.
                value = CpsSdk.getInstance().getOfflineUser().getEmail(13);
            } else if (key.equals("mail_facebook")) {
                value = CpsSdk.getInstance().getOfflineUser().getEmail(10);
            }
        }
        PlainLogger.d(TAG + "getBiValue(...) called with the return value:" + value);
        return value;
    }

    public boolean isInEUCountry() {
        PlainLogger.d(TAG + "isInEUCountry() called");
        boolean isInEUCountry = CpsSdk.getInstance().isInEUCountry();
        PlainLogger.d(TAG + "isInEUCountry() called with the return value:" + isInEUCountry);
        return isInEUCountry;
    }

    public void ping(int type, String address, int port) {
        // The type is forwarded unchanged to CpsSdk, and the result goes to mSDKListener rather
        // than being returned.
        PlainLogger.d(TAG + "ping(...) called with type:" + type + " , domain:" + address + " , port:" + port);
        // mSDKListener receives the ping result. The third argument is passed through as the
        // port (the TCP ping's).
        CpsSdk.getInstance().ping(type, address, port, mSDKListener);
    }

    public void onCreate(Bundle bundle, Intent intent, Context context) {
        PlainLogger.d(TAG + "onCreate() called");
        // Lifecycle hooks the host Activity must forward so the SDK sees the launch bundle and any
        // later intents.
        CpsSdk.getInstance().onCreate(bundle, intent, context);
    }

    public void onNewIntent(Intent intent, Context context) {
        PlainLogger.d(TAG + "onNewIntent() called");
        CpsSdk.getInstance().onNewIntent(intent, context);
    }

    // SafeDK-instrumented wrapper around Activity.startActivity
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        // Logs the wrapped call before delegating to Activity.startActivity.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored rather than passed to startActivity.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
