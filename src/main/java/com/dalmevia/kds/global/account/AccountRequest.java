/*
 * Manages the account session against a remote account service. Guest, session-key, social, email,
 * bind, unbind, update-bind, reset and history-order requests are built as JSON and posted on
 * ThreadPoolManager.SINGLE_EXECUTOR. Each non-empty response goes to a Handler that reads its code
 * and routes it to success or failure handling and the caller's listener. A success becomes an
 * FFUserInfo held in the static currentUserInfo, written to SharedPreferences, and the session is
 * marked logged in. An empty response usually falls back to an offline login or reset built from
 * the cached user, which registers a network listener that retries login on reconnect. The
 * activity, listener, social type and social user of the latest call sit in shared fields that the
 * Handler reads when it runs.
 */
package com.dalmevia.kds.global.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.account.AccountListener;
import com.dalmevia.kds.core.account.FFGameParams;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.account.GlobalAccountListener;
import com.dalmevia.kds.core.account.RealNameListener;
import com.dalmevia.kds.core.account.VnIDVerificationInfo;
import com.dalmevia.kds.core.bridges.FacebookPluginBridge;
import com.dalmevia.kds.core.bridges.GooglePluginBridge;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.listener.OnHistoryOrdersListener;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.social.FFSocialUser;
import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.utils.FFNetUtils;
import com.dalmevia.kds.core.utils.FFUtils;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.Logger;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.dalmevia.kds.core.utils.Utils;
import com.dalmevia.kds.global.AccountConfig;
import com.dalmevia.kds.global.BuildConfig;
import com.dalmevia.kds.global.util.FFMessage;
import com.dalmevia.kds.global.util.ThreadPoolManager;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 用来管理登录状态
 */
public class AccountRequest {
    /**
     * Tag passed to LogUtil by the unbind flow.
     */
    private static final String TAG = "AccountRequest#";
    /**
     * Set to true only by createTheFFUserInfo, once a server response has produced a user; the
     * offline paths leave it unchanged.
     */
    private static volatile boolean isLoggedIn;
    /**
     * Format for every listener message: the server environment in brackets, then the text. For
     * example, env "test" and "Login successful !" give "(test) Login successful !"; an env never
     * received prints as "(null) ...".
     */
    private final String FORMAT_MESSAGE_INFO;
    /**
     * Message code for a server response; its value 0 must match the case 0 label in the Handler
     * callback.
     */
    private final int PARSE_RESPONSE;
    /**
     * Message code for the offline fallback; its value 1 must match the case 1 label in the
     * Handler callback.
     */
    private final int OFFLINE_LOGIN;
    /**
     * Built without an explicit Looper, so it is bound to the looper of the thread that constructs
     * this object, and all response handling runs on that thread.
     */
    private final Handler mHandler;
    private final AccountConfig mAccountConfig;
    /**
     * Activity and listener of the most recent request. The Handler reads them when a message is
     * processed, not when it was posted, and drops the message while either is null.
     */
    private volatile Activity mActivity;
    private volatile AccountListener accountListener;
    /**
     * Social platform type and user of the latest social, switch, bind, unbind or update-bind
     * call; failure handling and the social success path read them back later.
     */
    private volatile int mSocialType;
    private volatile FFSocialUser mSocialUser;
    /**
     * Environment label copied from the last response that had an "env" key; it is placed in front
     * of every formatted listener message.
     */
    private volatile String env;
    /**
     * Login type that picks the SharedPreferences key the user is saved under. It is set from a
     * response's numeric "payload" and put back to 1 after each save.
     */
    private int login_type = 1;
    /**
     * Server code and message of the response being parsed, held only until the API cost report is
     * sent and then cleared.
     */
    private volatile String ret_code;
    private volatile String msg;
    /**
     * Offline-session state, kept static so the static network listener can retry login with the
     * same activity and listener once connectivity returns. Offline login or reset sets it, and a
     * successful createTheFFUserInfo clears the flag.
     */
    private static boolean isOfflineLogin;
    private static Activity offlineActivity;
    private static AccountListener offlineAccountListener;
    /**
     * Active user shared by all instances. It is replaced on each successful response and on
     * offline login or reset.
     */
    private static volatile FFUserInfo currentUserInfo;

    public static boolean isLogin() {
        return isLoggedIn;
    }

    /**
     * Creates an empty FFUserInfo on first use, so callers get a user object before any login;
     * that empty user is not saved.
     */
    static FFUserInfo getCurrentUserInfo() {
        if (currentUserInfo == null) {
            currentUserInfo = new FFUserInfo();
        }
        return currentUserInfo;
    }

    /**
     * Returns the cached user for the stored login type. When nothing is cached or the cache
     * cannot be parsed, it returns a new user carrying only the device UUID, which is not written
     * back.
     */
    static FFUserInfo getOfflineUser(Context context) {
        PlainLogger.d("AccountRequest#getOfflineUser(...) called");
        FFUserInfo readUser = readLocalUserInfo(context);
        if (readUser == null) {
            readUser = new FFUserInfo();
            readUser.setClientId(FFUtils.getDeviceUUID(context));
        }
        return readUser;
    }

    /**
     * 读取本地用户信息
     *
     * @param context
     * @return
     */
    public static FFUserInfo readLocalUserInfo(Context context) {
        // Reads the "type" int (default 1) from the "com.puzzle.sdk.account" preferences, then the
        // user JSON stored under that number as a key; for example, type 10 reads the string at
        // key "10".
        PlainLogger.d("AccountRequest#readLocalUserInfo(...) called");
        SharedPreferences preferences = context.getSharedPreferences("com.puzzle.sdk.account", Activity.MODE_PRIVATE);
        int loginType = preferences.getInt("type", 1);
        // Also sets FFUserInfo's static login type as a side effect, even when no user is cached.
        FFUserInfo.setLoginType(loginType);
        String cachedUserInfoJson = preferences.getString(String.valueOf(loginType), null);
        FFUserInfo cacheUser = null;
        // A missing or empty entry, or JSON that Gson cannot parse, leaves the result null, so
        // callers must handle null.
        if (!TextUtils.isEmpty(cachedUserInfoJson)) {
            try {
                Gson gson = new Gson();
                cacheUser = gson.fromJson(cachedUserInfoJson, FFUserInfo.class);
            } catch (Exception e) {
                PlainLogger.e("AccountRequest#readLocalUserInfo(...) called with parse error:" + e);
            }
        }
        return cacheUser;
    }

    /**
     * 本次用户信息至本地
     *
     * @param context
     * @param freelyUserInfo
     */
    private void saveLocalUserInfo(Context context, FFUserInfo freelyUserInfo) {
        // Writes the user as Gson JSON under the key String.valueOf(login_type) and records that
        // type under "type", so readLocalUserInfo finds the same entry again.
        PlainLogger.d("AccountRequest#saveLocalUserInfo(...) called with userInfo:" + freelyUserInfo);
        try {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("com.puzzle.sdk.account", Activity.MODE_PRIVATE)
                    .edit();
            editor.putInt("type", login_type);
            editor.putString(String.valueOf(login_type), new Gson().toJson(freelyUserInfo));
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            // login_type then goes back to 1, so a later save without a new payload uses key "1".
            editor.apply();
            //恢复默认
            login_type = 1;
        } catch (Exception e) {
            PlainLogger.e("AccountRequest#saveLocalUserInfo(...) called error:" + e);
        }
    }

    AccountRequest(AccountConfig accountConfig) {
        FORMAT_MESSAGE_INFO = "(%s) %s";
        PARSE_RESPONSE = 0;
        OFFLINE_LOGIN = 1;
        // Handles the two message kinds posted by parseResponse and handleOfflineLogin. Returning
        // false lets Handler's own handleMessage run too, which does nothing by default.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // A message that arrives while no activity or listener is set is dropped with no
                // callback and no report.
                if (mActivity == null || accountListener == null) {
                    return false;
                }
                switch (message.what) {
                    // PARSE_RESPONSE
                    case 0:
                        // arg1 carries the FFOperate value and obj the raw response text, both set
                        // in parseResponse.
                        int operate = message.arg1;
                        String responseJsonString = (String) message.obj;
                        try {
                            // The body must be a JSON object. optInt gives 0 when "code" is
                            // absent, so a body without a code is handled as a success.
                            JSONObject responseJson = new JSONObject(responseJsonString);
                            int code = responseJson.optInt("code");
                            String payload = responseJson.optString("payload");
                            // A non-empty payload must parse as an int. Otherwise
                            // NumberFormatException jumps to the catch below and the operation
                            // fails with 20011.
                            if (!TextUtils.isEmpty(payload)) {
                                login_type = Integer.parseInt(payload);
                            }
                            if (responseJson.has("env")) {
                                env = responseJson.optString("env");
                            }
                            // Codes 0 and 20021 are both treated as success and pass the "data"
                            // string on. Every other code except 20014 goes to
                            // handleOperateFailed.
                            switch (code) {
                                case 0:
                                case 20021:
                                    // optString gives "" when "data" is missing.
                                    // createTheFFUserInfo then logs the parse error and still
                                    // saves an empty user.
                                    String data = responseJson.optString("data");
                                    handleOperateSuccess(mActivity, data, operate, accountListener);
                                    break;
                                case 20014:
                                    /**
                                     * sessionKey已过期！
                                     */
                                    FFUserInfo cacheUserInfo = readLocalUserInfo(mActivity);
                                    // The cached user keeps its ids, loses its session key and is
                                    // saved again. Login then restarts through
                                    // AccountProcess.autoLogin with the same activity and
                                    // listener.
                                    cacheUserInfo.setSessionKey("");
                                    saveLocalUserInfo(mActivity, cacheUserInfo);
                                    AccountProcess.getInstance().autoLogin(mActivity, accountListener);
                                    break;
                                default:
                                    handleOperateFailed(mActivity, operate, code, accountListener);
                            }
                            // Code and msg are recorded after the callbacks have run, so the cost
                            // report below describes this response.
                            ret_code = String.valueOf(code);
                            msg = responseJson.optString("msg", "");
                        } catch (Exception e) {
                            // Any parse or handling exception reaches the listener as 20011, with
                            // the exception message as the reported msg; ret_code keeps whatever
                            // value it had.
                            msg = e.getMessage();
                            handleOperateFailed(mActivity, operate, 20011, accountListener);
                        }
                        // Reports the URL, HTTP status and cost held in OkHttpUtils statics. It
                        // then clears status, cost and the held code and message so the next
                        // report does not reuse them; the url static is left as it is.
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost, BuildConfig.VERSION_NAME);
                        OkHttpUtils.http_status = null;
                        OkHttpUtils.cost = null;
                        ret_code = null;
                        msg = null;
                        break;
                    // OFFLINE_LOGIN
                    case 1:
                        // Offline login succeeds only when AccountConfig enables it; otherwise the
                        // listener gets 10000 and a null user.
                        if (mAccountConfig.isOfflineEnable()) {
                            // Storing the activity and listener statically lets
                            // mOnNetStateChangeListener retry a real login on reconnect.
                            isOfflineLogin = true;
                            offlineActivity = mActivity;
                            offlineAccountListener = accountListener;
                            FFNetUtils.NetWorkChangeReceiver.register(mActivity, mOnNetStateChangeListener);
                            // The cached user becomes current. With no cache, a new user holding
                            // the device UUID is created and saved, so later offline logins reuse
                            // the same client id.
                            currentUserInfo = readLocalUserInfo(mActivity);
                            if (currentUserInfo == null) {
                                currentUserInfo = new FFUserInfo();
                                currentUserInfo.setClientId(FFUtils.getDeviceUUID(mActivity));
                                saveLocalUserInfo(mActivity, currentUserInfo);
                            }
                            // ":Net is not available" is appended when the device has no network,
                            // so the report tells a dead network apart from a server that did not
                            // answer.
                            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_network,
                                    "20000", "Offline login successful" + (FFNetUtils.isNetworkAvailable(mActivity) ? "" : ":Net is not available"), currentUserInfo.getUserId(), currentUserInfo.getClientId(), BuildConfig.VERSION_NAME);
                            if (accountListener != null) {
                                // Code 20000 marks an offline result; isLoggedIn is not changed
                                // here.
                                accountListener.onLoginFinish(20000, "Offline login successful !", currentUserInfo);
                            }
                        } else {
                            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_network,
                                    "10000", "http connect error" + (FFNetUtils.isNetworkAvailable(mActivity) ? "" : ":Net is not available"), "", "", BuildConfig.VERSION_NAME);
                            if (accountListener != null) {
                                accountListener.onLoginFinish(10000, "Account login request, http connect error !", null);
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // Assigned after the handler is built; the callback reads it only when a message arrives,
        // after construction has finished.
        this.mAccountConfig = accountConfig;
    }

    /**
     * 创建用户
     *
     * @param context
     * @param responseJsonString
     * @param thirdPartyUserInfo 第三方用户信息
     * @return ffUser
     */
    private FFUserInfo createTheFFUserInfo(Context context, String responseJsonString, FFSocialUser thirdPartyUserInfo) {
        // Builds the user from the response's "data" object: ids, session key, creation time (0
        // when absent), new-user flag, optional real-name info, game server params and the bind
        // list.
        PlainLogger.d("AccountRequest#createTheFFUserInfo(...) called");
        FFUserInfo ffUserInfo = new FFUserInfo();
        try {
            JSONObject jsonObject = new JSONObject(responseJsonString);
            ffUserInfo.setUserId(jsonObject.optString("userId"));
            ffUserInfo.setSessionKey(jsonObject.optString("sessionKey"));
            ffUserInfo.setUserIdCreateTs(jsonObject.has("createTimeMs") ? jsonObject.optLong("createTimeMs") : 0L);
            ffUserInfo.setClientId(jsonObject.optString("clientUuid"));
            ffUserInfo.setNew(jsonObject.has("new") && jsonObject.optBoolean("new"));
            // Real-name info is attached only when the channel enables it. A missing
            // "vnIDVerificationInfo" object gives status 0 with empty msg and data, which
            // callbackFinalLoginSucceeded treats as no verification step.
            if (CPSChannelConfig.getInstance().enableRealName()) {//是越南渠道，才开启实名
                Logger.i("WSDK", "当前是越南渠道， 开启实名");
                VnIDVerificationInfo vnIDVerificationInfo = new VnIDVerificationInfo();
                JSONObject infoJson = jsonObject.optJSONObject("vnIDVerificationInfo");
                if (infoJson != null) {
                    Logger.i("WSDK", "实名：" + infoJson.toString());
                    vnIDVerificationInfo.setStatus(infoJson.optInt("status"));
                    vnIDVerificationInfo.setMsg(infoJson.optString("msg"));
                    vnIDVerificationInfo.setData(infoJson.optString("data"));
                } else {
                    vnIDVerificationInfo.setStatus(0);
                    vnIDVerificationInfo.setMsg("");
                    vnIDVerificationInfo.setData("");
                }
                ffUserInfo.setVerificationInfo(vnIDVerificationInfo);
                // Every user built with real-name enabled sends this report, even when the
                // response had no verification object.
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.CPS_PASSPORT_vnIdVerify_start_0, CpsAccount.CPS_SUB_EVENT_vnIdVerify, CpsAccount.BI_CPS_SOURCE, "", "0",
                        "success", ffUserInfo.getUserId(), ffUserInfo.getClientId(), BuildConfig.VERSION_NAME);
            } else {
                Logger.i("WSDK", "当前不是越南渠道， 不开启实名");
            }
            FFGameParams gameParams = new FFGameParams();
            // Missing server fields default to "" for host and port and to 0 for status.
            gameParams.setHost(jsonObject.has("serverHost") ? jsonObject.optString("serverHost") : "");
            gameParams.setPort(jsonObject.has("serverPort") ? jsonObject.optString("serverPort") : "");
            gameParams.setStatus(jsonObject.has("serverStatus") ? jsonObject.optInt("serverStatus") : 0);
            ffUserInfo.setGameParams(gameParams);
            // The client id from the server replaces the stored device UUID, so later requests
            // send the same clientUuid.
            FFUtils.setDeviceUuid(context, ffUserInfo.getClientId());
            JSONArray bindArray = jsonObject.optJSONArray("bindInfos");
            // Example: with bindInfos [{bindType:10,bindData:{...}},{bindType:13,bindData:{...}}]
            // and a third-party user of type 10, the type-10 entry takes the third-party name,
            // email and avatar. The type-13 entry keeps the server values, and both get the
            // third-party token. Entries without bindData are skipped.
            if (null != bindArray && bindArray.length() > 0) {
                for (int i = 0; i < bindArray.length(); i++) {
                    JSONObject bindJson = new JSONObject(bindArray.get(i).toString());
                    int bindType = bindJson.optInt("bindType");
                    JSONObject bindDataJson = bindJson.optJSONObject("bindData");
                    if (null != bindDataJson) {
                        FFSocialUser socialUserBindData = new FFSocialUser();
                        socialUserBindData.id = bindDataJson.optString("id", "");
                        socialUserBindData.name = bindDataJson.optString("name", "");
                        socialUserBindData.email = bindDataJson.optString("email", "");
                        socialUserBindData.avatar = bindDataJson.optString("avatar", "");
                        if (null != thirdPartyUserInfo && bindType == thirdPartyUserInfo.type) {
                            socialUserBindData.name = thirdPartyUserInfo.name;
                            socialUserBindData.email = thirdPartyUserInfo.email;
                            socialUserBindData.avatar = thirdPartyUserInfo.avatar;
                        }
                        if (null != thirdPartyUserInfo) {
                            socialUserBindData.token = thirdPartyUserInfo.token;
                        }
                        ffUserInfo.setBindInfo(bindType, socialUserBindData);
                    }
                }
            }

        } catch (Exception e) {
            // An exception stops parsing where it happened. The partly filled user is still saved
            // below and the session is marked logged in.
            PlainLogger.e("AccountRequest#createTheFFUserInfo(...) called with error:" + e);
        }
        //用户信息至本地
        saveLocalUserInfo(context, ffUserInfo);
        //登录状态修改
        isLoggedIn = true;
        // Clearing the offline flag stops the network listener from retrying a login that has now
        // succeeded.
        isOfflineLogin = false;
        return ffUserInfo;
    }

    /**
     * 把响应交给 mHandler 解析处理
     */
    private void parseResponse(Activity activity, int operate, String responseJsonString, AccountListener listener) {
        // Stores the activity and listener in the shared fields, then posts the response to
        // mHandler. Parsing and all callbacks therefore run on the handler's thread, not the
        // executor thread.
        PlainLogger.d("AccountRequest#parseResponse(...) called with operateType:" + operate);
        mActivity = activity;
        accountListener = listener;
        Message message = new Message();
        message.what = PARSE_RESPONSE;
        message.arg1 = operate;
        message.obj = responseJsonString;
        mHandler.sendMessage(message);
    }

    /**
     * 用户的sessionKey登录
     *
     * @param activity
     * @param sessionKey sessionKey
     * @param userId     上次登录用户Id
     */
    public void doSessionKeyLogin(final Activity activity, String sessionKey, String userId, AccountListener mAccountListener) {
        // Sends the cached session key and user id, with the stored login type as payload. The
        // response is handled as SESSION_LOGIN, and an empty response falls back to offline login.
        PlainLogger.d("AccountRequest#doSessionKeyLogin(...) called");
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject requestJson = FFAppData.toJSON();
            try {
                requestJson.put("gameId", mAccountConfig.getGameId());
                requestJson.put("deviceId", FFDevice.getDeviceInstallId(activity));
                requestJson.put("deviceUuid", FFDevice.getUniquePseudoID());
                requestJson.put("clientUuid", FFUtils.getDeviceUUID(activity));
                SharedPreferences preferences = activity.getSharedPreferences("com.puzzle.sdk.account", Activity.MODE_PRIVATE);
                // Payload is the stored "type" preference, defaulting to 1 like readLocalUserInfo.
                requestJson.put("payload", String.valueOf(preferences.getInt("type", 1)));
                requestJson.put("sessionKey", sessionKey);
                requestJson.put("userId", userId);
                if (CPSChannelConfig.getInstance().enableRealName()) {
                    requestJson.put("vnIDVerificationEnable", 1);
                }
            } catch (Exception e) {
            }
            // Any exception while filling the request is swallowed, so the request goes out with
            // whatever fields were already set.
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_serververify, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_session,
                    "", "", "", "", BuildConfig.VERSION_NAME);
            PlainLogger.d("AccountRequest#doSessionKeyLogin(...) sending request");
            String responseJsonString = OkHttpUtils.syncPostRequest(Constants.sessionKeyLoginUrl, requestJson);
            PlainLogger.d("AccountRequest#doSessionKeyLogin(...) response received");
            // An empty string is what this code treats as no answer from syncPostRequest.
            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, FFOperate.SESSION_LOGIN, responseJsonString, mAccountListener);
            } else {
                handleOfflineLogin(activity, mAccountListener);
            }
        });
    }

    /**
     * 游客模式登录
     *
     * @param activity
     * @param deviceId
     * @param mAccountListener
     */
    public void doGuestAccountLogin(final Activity activity, String deviceId, AccountListener mAccountListener) {
        // The shared activity and listener are set here at once, before the request is queued.
        PlainLogger.d("AccountRequest#doGuestAccountLogin(...) called");
        mActivity = activity;
        accountListener = mAccountListener;
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject requestJson = FFAppData.toJSON();
            try {
                requestJson.put("gameId", mAccountConfig.getGameId());
                // A caller-given deviceId wins; an empty or null one falls back to the install id.
                if (!TextUtils.isEmpty(deviceId)) {
                    requestJson.put("deviceId", deviceId);
                } else {
                    requestJson.put("deviceId", FFDevice.getDeviceInstallId(activity));
                }
                requestJson.put("deviceUuid", FFDevice.getUniquePseudoID());
                requestJson.put("clientUuid", FFUtils.getDeviceUUID(activity));
                // Guest logins always send payload "1", the default login type.
                requestJson.put("payload", String.valueOf(1));
                if (CPSChannelConfig.getInstance().enableRealName()) {
                    requestJson.put("vnIDVerificationEnable", 1);
                }
            } catch (Throwable e) {
            }
            PlainLogger.d("AccountRequest#doGuestAccountLogin(...) called with the reqeust json:" + requestJson.toString());
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_serververify, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_guest,
                    "", "", "", "", BuildConfig.VERSION_NAME);
            String responseJsonString;
            // The channel's auto-bind setting picks which login URL is used; the response is
            // handled the same way either way.
            if (CPSChannelConfig.getInstance().isAutoBind()) {
                responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountLoginUrl, requestJson);
            } else {
                responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountLoginNotAutoBindUrl, requestJson);
            }
            PlainLogger.d("AccountRequest#doGuestAccountLogin(...) response received");
            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, FFOperate.GUEST_LOGIN, responseJsonString, mAccountListener);
            } else {
                handleOfflineLogin(activity, mAccountListener);
            }
        });
    }

    /** 构建社交平台请求data */
    private JSONObject buildSocialDataForRequest(int mSocialType, FFSocialUser socialUser, Map<String, String> extraMap) {
        // Starts from FFAppData.toJSON() and adds the identity fields, the social type as both
        // payload and bindType, the access token and a bindData object with id, name, email and
        // avatar.
        JSONObject requestJson = FFAppData.toJSON();
        try {
            // With extraMap, the request carries the map's entries (gameId, deviceId and
            // clientUuid for login and switch). Without it, the request carries the current user's
            // client id and session key plus gameId, as bind, unbind and update-bind use.
            if (extraMap != null) {
                for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                    requestJson.put(entry.getKey(), entry.getValue());
                }
            } else {
                requestJson.put("clientUuid", currentUserInfo.getClientId());
                requestJson.put("sessionKey", currentUserInfo.getSessionKey());
                requestJson.put("gameId", mAccountConfig.getGameId());
            }
            requestJson.put("deviceUuid", FFDevice.getUniquePseudoID());
            requestJson.put("payload", String.valueOf(mSocialType));
            requestJson.put("bindType", mSocialType);
            requestJson.put("accessToken", socialUser.token);// access token
            if (CPSChannelConfig.getInstance().enableRealName()) {
                requestJson.put("vnIDVerificationEnable", 1);
            }

            // Social type 15 also sends the token secret.
            if (mSocialType == 15) {
                requestJson.put("tokenSecret", socialUser.tokenSecret);
            }
            JSONObject socialJson = new JSONObject();
            socialJson.put("id", socialUser.id);
            socialJson.put("name", socialUser.name);
            socialJson.put("email", socialUser.email);
            socialJson.put("avatar", socialUser.avatar);
            requestJson.put("bindData", socialJson);
        } catch (Exception e) {
        }
        // An exception while filling is swallowed, and the JSON built so far is returned.
        return requestJson;
    }

    /**
     * 三方登录执行等待请求响应
     *
     * @param activity
     * @param socialType   平台类型
     * @param socialUser   三方登录用户信息
     * @param accountListener 回调
     */
    public void socialLoginExecute(final Activity activity, int socialType, FFSocialUser socialUser, AccountListener accountListener) {
        // The social type and user go into shared fields before queuing, because failure handling
        // and the success path read them back. The request sends a fresh UUID from
        // getNewDeviceUUID as clientUuid.
        PlainLogger.d("AccountRequest#socialLoginExecute(...) called with socialType:" + socialType);
        mSocialType = socialType;
        mSocialUser = socialUser;
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("gameId", mAccountConfig.getGameId());
            requestMap.put("deviceId", FFDevice.getDeviceInstallId(activity));
            requestMap.put("clientUuid", FFUtils.getNewDeviceUUID());
            JSONObject requestJson = buildSocialDataForRequest(mSocialType, mSocialUser, requestMap);
            PlainLogger.d("AccountRequest#socialLoginExecute(...) sending request");
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_serververify, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, String.valueOf(socialType),
                    "", "", "", "", BuildConfig.VERSION_NAME);
            String responseJsonString;
            if (CPSChannelConfig.getInstance().isAutoBind()) {
                responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountSocialLoginUrl, requestJson);
            } else {
                //不自动绑定
                responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountSocialLoginNotAutoBindUrl, requestJson);
            }
            PlainLogger.d("AccountRequest#socialLoginExecute(...) response received");
            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, FFOperate.SOCIAL_LOGIN, responseJsonString, accountListener);
            } else {
                // An empty response fails with 10000 and sign-out, which logs out the social SDK.
                // For SOCIAL_LOGIN, code 10000 then falls back to offline login.
                handleRelateSocialOperateFailed(activity, FFOperate.SOCIAL_LOGIN, 10000, "Social login request, http connect error !", mSocialUser, true, mSocialType, accountListener);
            }
        });
    }

    void switchAccountExecute(final Activity activity, int socialType, FFSocialUser socialUser, GlobalAccountListener accountListener) {
        // Sends the same request as socialLoginExecute, without the BI start report. The response
        // is parsed as SWITCH_ACCOUNT, so success calls onSwitchAccountFinish instead of
        // onLoginFinish.
        PlainLogger.d("AccountRequest#switchAccountExecute(...) called with socialType:" + socialType);
        mSocialType = socialType;
        mSocialUser = socialUser;
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("gameId", mAccountConfig.getGameId());
            requestMap.put("deviceId", FFDevice.getDeviceInstallId(activity));
            requestMap.put("clientUuid", FFUtils.getNewDeviceUUID());
            JSONObject requestJson = buildSocialDataForRequest(mSocialType, mSocialUser, requestMap);
            PlainLogger.d("AccountRequest#switchAccountExecute(...) sending request");
            String responseJsonString;
            if (CPSChannelConfig.getInstance().isAutoBind()) {
                responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountSocialLoginUrl, requestJson);
            } else {
                // 不自动绑定
                responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountSocialLoginNotAutoBindUrl, requestJson);
            }
            PlainLogger.d("AccountRequest#switchAccountExecute(...) response received");

            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, FFOperate.SWITCH_ACCOUNT, responseJsonString, accountListener);
            } else {
                // Failure reaches onSwitchAccountFinish with a user holding only this bind info; a
                // switch has no offline fallback.
                handleRelateSocialOperateFailed(activity, FFOperate.SWITCH_ACCOUNT, 10000, "Switch account request, http connect error !", mSocialUser, true, mSocialType, accountListener);
            }
        });
    }

    /**
     * 三方登录绑定
     *
     * @param activity
     * @param socialType
     * @param socialUser
     * @param accountListener
     */
    public void bindAccountExecute(final Activity activity, int socialType, FFSocialUser socialUser, GlobalAccountListener accountListener) {
        // Binds a social account to the current user. The request is built without extraMap, so it
        // uses currentUserInfo's client id and session key.
        PlainLogger.d("AccountRequest#bindAccountExecute(...) called with socialType:" + socialType);
        mSocialType = socialType;
        mSocialUser = socialUser;
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject requestJson = buildSocialDataForRequest(socialType, socialUser, null);
            PlainLogger.d("AccountRequest#bindAccountExecute(...) sending request");
            // getCurrentUserInfo creates an empty user when none exists, before its ids are read
            // for the report.
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_serververify, CpsAccount.BI_SUB_EVENT_auth_bind, CpsAccount.BI_CPS_SOURCE, String.valueOf(socialType),
                    "", "", getCurrentUserInfo() == null ? "" : getCurrentUserInfo().getUserId(), getCurrentUserInfo() == null ? "" : getCurrentUserInfo().getClientId(), BuildConfig.VERSION_NAME);
            String responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountBindUrl, requestJson);
            PlainLogger.d("AccountRequest#bindAccountExecute(...) response received");
            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, FFOperate.BIND_ACCOUNT, responseJsonString, accountListener);
            } else {
                // An empty response logs out the social SDK and reaches onBindFinish with 10000
                // and a user holding only this bind info.
                handleRelateSocialOperateFailed(activity, FFOperate.BIND_ACCOUNT, 10000, "Bind account request, http connect error !", socialUser, true, socialType, accountListener);
            }
        });
    }

    /**
     * 账号成功后的相关处理操作
     */
    private void handleOperateSuccess(Activity activity, String data, int operate, AccountListener accountListener) {
        // First rebuilds currentUserInfo from the response data. mSocialUser is passed only for
        // social login, switch and bind, so only those bind entries get the third-party profile
        // and token. The listener method for the operation is called afterwards.
        PlainLogger.d("AccountRequest#handleOperateSuccess(...) called with operateType:" + operate);
        switch (operate) {
            case FFOperate.SOCIAL_LOGIN:
            case FFOperate.SWITCH_ACCOUNT:
            case FFOperate.BIND_ACCOUNT:
                currentUserInfo = createTheFFUserInfo(activity, data, mSocialUser);
                break;
            default:
                currentUserInfo = createTheFFUserInfo(activity, data, null);
                break;
        }
        // Real-name info is read from the newly built user, so it reflects this response.
        VnIDVerificationInfo vnIDVerificationInfo = currentUserInfo.getVerificationInfo();
        switch (operate) {
            case FFOperate.GUEST_LOGIN:
            // Guest, session, social and email logins all end in callbackFinalLoginSucceeded,
            // which may hold back onLoginFinish behind the real-name screen.
            case FFOperate.SESSION_LOGIN:
                if (accountListener != null) {
                    callbackFinalLoginSucceeded(activity, vnIDVerificationInfo, operate, accountListener);
                }
                break;
            case FFOperate.RESET_ACCOUNT:
                // Reset, bind, update-bind and unbind results need GlobalAccountListener methods,
                // so these branches cast the listener.
                if (accountListener != null) {
                    ((GlobalAccountListener) accountListener).onResetFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Reset account successful !"), currentUserInfo);
                }
                break;
            case FFOperate.SOCIAL_LOGIN:
                if (accountListener != null) {
                    callbackFinalLoginSucceeded(activity, vnIDVerificationInfo, operate, accountListener);
                }
                break;
            case FFOperate.SWITCH_ACCOUNT:
                if (accountListener != null) {
                    accountListener.onSwitchAccountFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Switch account successful !"), currentUserInfo);
                }
                break;
            case FFOperate.BIND_ACCOUNT:
                if (accountListener != null) {
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_bind, CpsAccount.BI_CPS_SOURCE, String.valueOf(operate),
                            "0", "sucess", currentUserInfo.getUserId(), currentUserInfo.getClientId(), BuildConfig.VERSION_NAME);
                    ((GlobalAccountListener) accountListener).onBindFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Bind account successful !"), currentUserInfo);
                }
                break;
            case FFOperate.UPDATE_BIND:
                // Update-bind success reports through onBindFinish, without a BI report.
                if (accountListener != null) {
                    ((GlobalAccountListener) accountListener).onBindFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Update bind successful !"), currentUserInfo);
                }
                break;
            case FFOperate.UNBIND_ACCOUNT:
                //facebook unbindsdk
                FacebookPluginBridge.getInstance().logoutAccount(activity);
                if (accountListener != null) {
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_unbind, CpsAccount.BI_CPS_SOURCE, String.valueOf(operate),
                            "0", "sucess", currentUserInfo.getUserId(), currentUserInfo.getClientId(), BuildConfig.VERSION_NAME);
                    ((GlobalAccountListener) accountListener).onUnbindFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Unbind account successful !"), currentUserInfo);
                }
                break;
            case FFOperate.EMAIL_LOGIN:
                if (accountListener != null) {//更新新的userInfo成功
                    callbackFinalLoginSucceeded(activity, vnIDVerificationInfo, operate, accountListener);
                }
                break;
        }
    }


    /**
     * 回调最终登录结果，因为CPS渠道越南实名，所以最终登录结果要延后
     */
    private void callbackFinalLoginSucceeded(final Activity activity, VnIDVerificationInfo vnIDVerificationInfo, final int operate, final AccountListener accountListener) {
        // The real-name flow runs only when the channel enables it and the response carried a
        // non-zero verification status. For example, status 0, or the channel setting turned off,
        // goes straight to the else branch and finishes the login at once.
        if (CPSChannelConfig.getInstance().enableRealName() && vnIDVerificationInfo.getStatus() != 0) {//如果是越南渠道，并且用户已申请实名信息已返回 才进行实名，否则直接回调结果
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.CPS_PASSPORT_vnIdVerify_start, CpsAccount.CPS_SUB_EVENT_vnIdVerify, CpsAccount.BI_CPS_SOURCE, String.valueOf(operate), "0",
                    "success", currentUserInfo.getUserId(), currentUserInfo.getClientId(), BuildConfig.VERSION_NAME);
            boolean passFlag = false;
            // passFlag comes from the verification "data" string parsed as JSON; a missing key or
            // unparsable data leaves it false.
            try {
                String vnIDData = vnIDVerificationInfo.getData();
                passFlag = new JSONObject(vnIDData).optBoolean("passFlag");
            } catch (JSONException e) {
                Logger.i("passFlag参数解析异常");
            }
            try {
                JSONObject loginParams = new JSONObject();
                loginParams.put("userId", currentUserInfo.getUserId());
                loginParams.put("operate", String.valueOf(operate));
                loginParams.put("clientId", currentUserInfo.getClientId());
                loginParams.put("passFlag", passFlag);//当前用户是否已实名：true表示已经实名,false则为没有

                // The real-name screen is loaded by class name at run time. If the class, its
                // public mRealNameListener field or the activity start fails, the catch below
                // reports and retries.
                Class<?> realNameClass = Class.forName("com.drataro.plugin.account.RealNameActivity");
                final Intent intent = new Intent(activity, realNameClass);
                intent.putExtra("loginParams", loginParams.toString());
                // On this path, onAuthSuccess is what finally delivers onLoginFinish; the caller
                // hears nothing until the screen reports success.
                RealNameListener realNameListener = new RealNameListener() {
                    @Override
                    public void onAuthSuccess(String callbackInfo) {
                        Logger.i("start callback login success");
                        if (operate != FFOperate.EMAIL_LOGIN) {
                            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, String.valueOf(operate), "0",
                                    "success", currentUserInfo.getUserId(), currentUserInfo.getClientId(), BuildConfig.VERSION_NAME);
                        }
                        accountListener.onLoginFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Login successful !"), currentUserInfo);
                    }
                };
                // The listener is placed in the screen's public mRealNameListener field before the
                // activity starts, so the screen can call back into this login.
                Field mRealNameListenerField = realNameClass.getField("mRealNameListener");
                mRealNameListenerField.setAccessible(true);
                mRealNameListenerField.set(realNameClass, realNameListener);
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
            } catch (Throwable t) {
                // On any failure the error is reported, then the whole method runs again 3000 ms
                // later on the main looper. Each failed attempt schedules another, with a BI
                // report each time.
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.CPS_PASSPORT_vnIdVerify_start_1, CpsAccount.CPS_SUB_EVENT_vnIdVerify, CpsAccount.BI_CPS_SOURCE, String.valueOf(operate), "0",
                        t.getMessage(), currentUserInfo.getUserId(), currentUserInfo.getClientId(), BuildConfig.VERSION_NAME);
                // 3 秒后重试
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callbackFinalLoginSucceeded(activity, vnIDVerificationInfo, operate, accountListener);
                    }
                }, 3000);
            }
        } else {
            // Email logins skip the login-finish BI report here; the other login kinds report
            // success before onLoginFinish.
            if (operate != FFOperate.EMAIL_LOGIN) {
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, String.valueOf(operate), "0",
                        "success", currentUserInfo.getUserId(), currentUserInfo.getClientId(), BuildConfig.VERSION_NAME);
            }
            accountListener.onLoginFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Login successful !"), currentUserInfo);
        }
    }

    /**
     * 失败处理
     *
     * @param code 返回错误码
     */
    private void handleOperateFailed(Activity activity, int operate, int code, AccountListener accountListener) {
        // Maps a failing server code to the listener method for the operation. With a null
        // listener nothing happens, not even the BI report or the social sign-out.
        if (accountListener != null) {
            switch (operate) {
                case FFOperate.GUEST_LOGIN:
                case FFOperate.SESSION_LOGIN:
                case FFOperate.EMAIL_LOGIN:
                    // Login failures report the code and its localized message, then pass the code
                    // and the env-prefixed message with a null user.
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login,
                            CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_serververify, String.valueOf(code),
                            FFMessage.getErrorMsg(activity, code), "", "", BuildConfig.VERSION_NAME);
                    accountListener.onLoginFinish(code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)), null);
                    break;
                case FFOperate.SOCIAL_LOGIN:
                    // Social login and switch failures sign out of the social SDK; for social
                    // login, a code other than 10000 then reaches onLoginFinish.
                    handleRelateSocialOperateFailed(activity, FFOperate.SOCIAL_LOGIN, code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)), mSocialUser, true, mSocialType, accountListener);
                    break;
                case FFOperate.SWITCH_ACCOUNT:
                    handleRelateSocialOperateFailed(activity, FFOperate.SWITCH_ACCOUNT, code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)), mSocialUser, true, mSocialType, accountListener);
                    break;
                case FFOperate.RESET_ACCOUNT:
                    ((GlobalAccountListener) accountListener).onResetFinish(code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)), null);
                    break;
                case FFOperate.BIND_ACCOUNT:
                // Update-bind failures are passed on as BIND_ACCOUNT, so they reach onBindFinish
                // along with a BI bind report.
                case FFOperate.UPDATE_BIND:
                    handleRelateSocialOperateFailed(activity, FFOperate.BIND_ACCOUNT, code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)), mSocialUser, true, mSocialType, accountListener);
                    break;
                case FFOperate.UNBIND_ACCOUNT:
                    // For code 20019 the Facebook plugin is logged out before the failure is
                    // passed on. Unbind failures are sent with signOut false, so the socialType
                    // switch does not sign them out.
                    if (code == 20019) {
                        FacebookPluginBridge.getInstance().logoutAccount(activity);
                    }
                    handleRelateSocialOperateFailed(activity, FFOperate.UNBIND_ACCOUNT, code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)), mSocialUser, false, mSocialType, accountListener);
                    break;
            }
        }
    }

    /**
     * 第三方账号相关错误处理
     *
     * @param operate  操作
     * @param code     错误码
     * @param extra    额外信息
     * @param social   社交用户
     * @param signOut  是否登出
     * @param socialType 社交类型
     * @param listener 回调接口
     */
    private void handleRelateSocialOperateFailed(Activity activity, int operate, int code, String extra, FFSocialUser social, boolean signOut, int socialType, Object listener) {
        // signOut logs out type 10 (Facebook) or type 13 (GooglePlus) before the listener runs;
        // other types have no logout here.
        if (signOut) {  //登出社交SDK
            switch (socialType) {
                case 10:
                    //facebook
                    FacebookPluginBridge.getInstance().logoutAccount(activity);
                    break;
                case 13:
                    //GooglePlus
                    GooglePluginBridge.getInstance().logout(activity);
                    break;
            }
        }
        if (listener != null) {
            // Failure callbacks get a new user carrying only this social bind info, not the
            // current user.
            FFUserInfo info = new FFUserInfo();
            info.setBindInfo(socialType, social);
            // Only switch, bind, social login and unbind have cases here; any other operate gets
            // no callback.
            switch (operate) {
                case FFOperate.SWITCH_ACCOUNT:
                    ((GlobalAccountListener) listener).onSwitchAccountFinish(code, extra, info);
                    break;
                case FFOperate.BIND_ACCOUNT:
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_bind, CpsAccount.BI_CPS_SOURCE,
                            CpsAccount.BI_PASSPORT_state_serververify, String.valueOf(code), extra,
                            (getCurrentUserInfo() != null ? getCurrentUserInfo().getUserId() : ""),
                            (getCurrentUserInfo() != null ? getCurrentUserInfo().getClientId() : ""), BuildConfig.VERSION_NAME);
                    ((GlobalAccountListener) listener).onBindFinish(code, extra, info);
                    break;
                case FFOperate.SOCIAL_LOGIN:
                    // only a request that got no answer falls back to offline login; the server's rejection is reported
                    if (code == 10000) {
                        handleOfflineLogin(activity, (AccountListener) listener);
                    } else {
                        ((AccountListener) listener).onLoginFinish(code, extra, null);
                    }
                    break;
                case FFOperate.UNBIND_ACCOUNT:
                    //BI设置
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_unbind, CpsAccount.BI_CPS_SOURCE,
                            CpsAccount.BI_PASSPORT_state_serververify, String.valueOf(code), extra,
                            (getCurrentUserInfo() != null ? getCurrentUserInfo().getUserId() : ""),
                            (getCurrentUserInfo() != null ? getCurrentUserInfo().getClientId() : ""), BuildConfig.VERSION_NAME);
                    ((GlobalAccountListener) listener).onUnbindFinish(code, extra, info);
                    break;
            }
        }
    }

    /**
     * Posts an OFFLINE_LOGIN message after storing the activity and listener, so the offline
     * result is delivered on the handler's thread like a parsed response.
     */
    public void handleOfflineLogin(Activity activity, AccountListener mAccountListener) {
        mActivity = activity;
        accountListener = mAccountListener;
        Message message = new Message();
        message.what = OFFLINE_LOGIN;
        mHandler.sendMessage(message);
    }

    void unbindAccountExecute(final Activity activity, int socialType, FFSocialUser socialUser, GlobalAccountListener accountListener) {
        // The unbind request uses the current user's session (no extraMap). An empty response
        // fails with 10000 without signing out of the social SDK.
        LogUtil.d(TAG, "unbindAccountExecute");
        mSocialUser = socialUser;
        mSocialType = socialType;
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject requestJson = buildSocialDataForRequest(socialType, socialUser, null);
            LogUtil.d(TAG, "FFAccount unbindAccount sending request");
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_serververify, CpsAccount.BI_SUB_EVENT_auth_unbind, CpsAccount.BI_CPS_SOURCE, String.valueOf(socialType),
                    "", "", (getCurrentUserInfo() == null ? "" : getCurrentUserInfo().getUserId()), (getCurrentUserInfo() == null ? "" : getCurrentUserInfo().getClientId()), BuildConfig.VERSION_NAME);
            String responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountUnbindUrl, requestJson);
            LogUtil.d(TAG, "FFAccount unbindAccount response received");
            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, FFOperate.UNBIND_ACCOUNT, responseJsonString, accountListener);
            } else {
                handleRelateSocialOperateFailed(activity, FFOperate.UNBIND_ACCOUNT, 10000, "Unbind account request, http connect error !", socialUser, false, socialType, accountListener);
            }
        });
    }

    /**
     * 更新绑定信息
     *
     * @param activity
     * @param socialType
     * @param ffsocialUser
     * @param accountListener
     */
    void executeUpdateBind(final Activity activity, int socialType, FFSocialUser ffsocialUser, GlobalAccountListener accountListener) {
        // Update-bind posts to its own URL, sends no BI start report and parses the response as
        // UPDATE_BIND.
        mSocialUser = ffsocialUser;
        mSocialType = socialType;
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject requestJson = buildSocialDataForRequest(socialType, ffsocialUser, null);
            Logger.i("FFAccount updateBind sending request");
            String responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountUpdateBindUrl, requestJson);
            Logger.i("FFAccount updateBind response received");
            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, FFOperate.UPDATE_BIND, responseJsonString, accountListener);
            } else {
                // An empty response is passed on as a BIND_ACCOUNT failure with sign-out, so it
                // reaches onBindFinish.
                handleRelateSocialOperateFailed(activity, FFOperate.BIND_ACCOUNT, 10000, "Update bind request, http connect error !", ffsocialUser, true, socialType, accountListener);
            }
        });
    }

    /**
     * Builds a user with only "fpid" as user id and the client id; data that cannot be parsed
     * returns the empty user.
     */
    private FFUserInfo parseBindResponse(String data) {
        FFUserInfo infoData = new FFUserInfo();
        try {
            JSONObject dataJson = new JSONObject(data);
            infoData.setUserId(dataJson.optString("fpid"));
            infoData.setClientId(dataJson.optString("clientUuid"));
        } catch (Exception e) {

        }
        return infoData;
    }

    /**
     * 离线模式的重置模式
     *
     * @param uuid
     */
    private void handleOfflineReset(Activity activity, String uuid, GlobalAccountListener accountListener) {
        // Mirrors offline login for a reset. With offline mode on, a brand-new user replaces the
        // current one, using the given uuid or a refreshed device UUID when uuid is empty, and is
        // saved with result 20000. Without offline mode, the caller gets 10000 and null.
        if (mAccountConfig.isOfflineEnable()) {
            Logger.i("FFAccount reset offlineMode.");
            isOfflineLogin = true;
            offlineActivity = activity;
            offlineAccountListener = accountListener;
            FFNetUtils.NetWorkChangeReceiver.register(activity, mOnNetStateChangeListener);
            currentUserInfo = new FFUserInfo();
            if (TextUtils.isEmpty(uuid)) {
                currentUserInfo.setClientId(FFUtils.refreshDeviceUUID(activity));
            } else {
                currentUserInfo.setClientId(uuid);
            }
            saveLocalUserInfo(activity, currentUserInfo);
            if (accountListener != null) {
                accountListener.onResetFinish(20000, "Offline reset account successful !",
                        currentUserInfo);
            }
        } else {
            if (accountListener != null) {
                accountListener.onResetFinish(10000, "Account reset request, http connect error !",
                        null);
            }
        }
    }

    void doQueryHistoryOrders(final Activity activity, final int productType, final OnHistoryOrdersListener historyOrdersListener) {
        // With no network, the listener gets 10000 at once on the caller's thread and no request
        // is queued.
        if (!FFNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            if (historyOrdersListener != null) {
                historyOrdersListener.onHistoryOrders(10000, "Query history orders request, http connect error !", null);
            }
            return;
        }
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject requestJson = FFAppData.toJSON();
            try {
                requestJson.put("gameId", mAccountConfig.getGameId());
                requestJson.put("deviceId", FFDevice.getDeviceInstallId(activity));
                requestJson.put("deviceUuid", FFDevice.getUniquePseudoID());
                requestJson.put("sessionKey", currentUserInfo.getSessionKey());
                requestJson.put("productType", productType);
            } catch (Exception e) {
            }
            Logger.i("FFAccount query history orders sending request");
            String jsonString = OkHttpUtils.syncPostRequest(Constants.historyPaidUrl,
                    requestJson);
            Logger.i("FFAccount query history orders response=" + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                // These locals hide the ret_code and msg fields, so the Handler's values are
                // untouched; on a JSON error, ret_code stays null in the report.
                String ret_code = null, msg;
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.optInt("code");
                    // Only code 0 parses orders; any other code passes the server msg and a null
                    // list.
                    if (code == 0) {
                        List<FFOrder> historyOrders = parseHistoryOrdersResponse(jsonObject.optString("data"));
                        if (historyOrdersListener != null) {
                            historyOrdersListener.onHistoryOrders(code, "Query history orders successful !", historyOrders);
                        }
                    } else {
                        if (historyOrdersListener != null) {
                            historyOrdersListener.onHistoryOrders(code, jsonObject.optString("msg"), null);
                        }
                    }
                    ret_code = String.valueOf(code);
                    msg = jsonObject.optString("msg");
                } catch (JSONException e) {
                    msg = "JSONException: " + "Cause=" + e.getCause() + ", Message=" + e.getMessage();
                    if (historyOrdersListener != null) {
                        // A malformed body reaches the listener as 20011, and the exception's
                        // cause and message become the reported msg.
                        historyOrdersListener.onHistoryOrders(20011, "parse data exception !", null);
                    }
                }
                // Status and cost are cleared after reporting; the url static stays.
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost, BuildConfig.VERSION_NAME);
                OkHttpUtils.http_status = null;
                OkHttpUtils.cost = null;
            } else {
                if (historyOrdersListener != null) {
                    historyOrdersListener.onHistoryOrders(10000, "Query history orders request, http connect error !", null);
                }
            }
        });
    }

    /**
     * Returns null when data has no "payInfos" array or is not valid JSON. Otherwise it returns
     * one FFOrder per object entry and skips entries that are not objects.
     */
    private List<FFOrder> parseHistoryOrdersResponse(String data) {
        List<FFOrder> orderList = null;
        try {
            JSONObject dataJson = new JSONObject(data);
            if (!dataJson.has("payInfos")) {
                return null;
            }
            JSONArray orderArray = dataJson.optJSONArray("payInfos");
            if (null == orderArray) {
                return null;
            }
            int sumHistory = orderArray.length();
            orderList = new ArrayList<>(sumHistory);
            for (int i = 0; i < sumHistory; i++) {
                JSONObject o = orderArray.optJSONObject(i);
                if (o != null) {
                    FFOrder order = new FFOrder();
                    order.setOrderId(o.optString("order_id"));
                    order.setProductId(o.optString("product_id"));
                    order.setTransactionId(o.optString("transaction_id"));
                    order.setPayload(o.optString("payload"));
                    // amount is parsed from text, so a missing or non-numeric amount throws and
                    // the catch below swallows it. Example: with three entries where the second
                    // lacks an amount, the list holds only the first order.
                    order.setAmount(Float.parseFloat(o.optString("amount")));
                    order.setCurrency(o.optString("currency"));
                    orderList.add(order);
                }
            }
        } catch (Exception e) {
        }

        return orderList;
    }

    /**
     * Kept static so offline login and offline reset can register the same object.
     */
    static FFNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener mOnNetStateChangeListener = new FFNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener() {

        @Override
        public void onNetDisconnected() {
        }

        @Override
        public void onNetConnected(NetworkInfo currentNetInfo) {
            // While offline, a reconnect calls AccountProcess.handleLogin with the stored activity
            // and listener and 0. A successful createTheFFUserInfo clears isOfflineLogin, so later
            // reconnects do nothing.
            if (isOfflineLogin) {
                // 尝试自动重连
                AccountProcess.getInstance().handleLogin(offlineActivity, 0, offlineAccountListener);
            }
        }
    };

    void resetAccountExecute(final Activity activity, String uuid, GlobalAccountListener accountListener) {
        // With no network, the request is skipped and the offline reset runs at once on the
        // caller's thread.
        if (!FFNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            handleOfflineReset(activity, uuid, accountListener);
            return;
        }
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject requestJson = FFAppData.toJSON();
            try {
                requestJson.put("gameId", mAccountConfig.getGameId());
                requestJson.put("deviceId", FFDevice.getDeviceInstallId(activity));
                requestJson.put("deviceUuid", FFDevice.getUniquePseudoID());
                requestJson.put("payload", String.valueOf(1));
                // An empty uuid sends a freshly generated UUID as clientUuid; a given uuid is sent
                // as is.
                if (TextUtils.isEmpty(uuid)) {
                    requestJson.put("clientUuid", FFUtils.getNewDeviceUUID());
                } else {
                    requestJson.put("clientUuid", uuid);
                }
            } catch (JSONException e) {
            }
            Logger.i("FFAccount resetAccount requestJsonString=" + requestJson.toString());
            String responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountNewAccountUrl,
                    requestJson);
            Logger.i("FFAccount resetAccount response received");
            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, FFOperate.RESET_ACCOUNT,
                        responseJsonString, accountListener);
            } else {
                // An empty response also falls back to the offline reset, with the same uuid rule.
                handleOfflineReset(activity, uuid, accountListener);
            }
        });
    }

    /**
     * 第一步 - 邮箱注册
     *
     * @param activity  application context
     * @param code      验证码
     * @param email     邮箱
     * @param pwd       密码
     * @param listener  回调
     */
    void doEmailRegister(final Activity activity, final String email, final String pwd, final String code, AccountListener listener) {
        // Registers an email account: bind type 102, the email as bindKey and as bindInfo id and
        // email, the MD5 of the password and the verification code. The response is parsed as
        // EMAIL_LOGIN, so success also logs the user in.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject data = FFAppData.toJSON();
            try {
                data.put("bindType", 102);
                data.put("bindKey", email);
                data.put("password", Utils.md5(pwd));
                data.put("code", code);
                data.put("gameId", mAccountConfig.getGameId());
                data.put("clientUuid", FFUtils.getDeviceUUID(activity));
                data.put("payload", String.valueOf(102));
                JSONObject bindInfo = new JSONObject();
                bindInfo.put("email", email);
                bindInfo.put("id", email);
                bindInfo.put("name", "");
                bindInfo.put("avatar", "");
                data.put("bindInfo", bindInfo);
            } catch (JSONException e) {
            }
            Logger.i("FFAccount emailLogin sending request");
            String responseJsonString = OkHttpUtils.syncPostRequest(Constants.ACCOUNT_REGISTER_URL, data);
            Logger.i("FFAccount emailLogin response received");
            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, FFOperate.EMAIL_LOGIN,
                        responseJsonString, listener);
            } else {
                // An empty response reports -1 "null response!", with no offline fallback.
                if (listener != null) {
                    listener.onLoginFinish(-1, "null response!", null);
                }
            }
        });
    }

    /**
     * 邮箱快速登录
     * 登录成功后会回调onLoginFinish方法，登录失败则onLoginFinish错误码非0
     *
     * @param activity          application context
     * @param email             邮箱
     * @param pwd               密码
     * @param listener          回调监听
     */
    void doEmailLogin(final Activity activity, final String email, final String pwd, final boolean isSwitch, GlobalAccountListener listener) {
        // Email login sends the same bind fields without a code. With isSwitch, the result is
        // parsed as SWITCH_ACCOUNT, so success calls onSwitchAccountFinish rather than
        // onLoginFinish.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject data = FFAppData.toJSON();
            try {
                data.put("clientUuid", FFUtils.getDeviceUUID(activity));
                data.put("deviceUuid", FFDevice.getUniquePseudoID());
                data.put("payload", String.valueOf(102));
                data.put("bindType", 102);
                data.put("bindKey", email);
                data.put("password", Utils.md5(pwd));
                data.put("gameId", mAccountConfig.getGameId());
                JSONObject bindInfo = new JSONObject();
                bindInfo.put("email", email);
                bindInfo.put("id", email);
                bindInfo.put("name", "");
                bindInfo.put("avatar", "");
                data.put("bindInfo", bindInfo);
            } catch (JSONException e) {
            }
            Logger.i("FFAccount emailLogin sending request");
            String responseJsonString = OkHttpUtils.syncPostRequest(Constants.ACCOUNT_LOGIN_URL, data);
            Logger.i("FFAccount emailLogin response received");
            if (!TextUtils.isEmpty(responseJsonString)) {
                if (isSwitch) {
                    parseResponse(activity, FFOperate.SWITCH_ACCOUNT,
                            responseJsonString, listener);
                } else {
                    parseResponse(activity, FFOperate.EMAIL_LOGIN,
                            responseJsonString, listener);
                }
            } else {
                // An empty response falls back to offline login even when isSwitch is true.
                handleOfflineLogin(activity, listener);
            }
        });
    }

    /**
     * 绑定邮箱
     *
     * @param activity
     * @param userInfo          用户信息
     * @param email
     * @param code              验证码
     * @param listener          回调监听
     */
    void bindEmailExecute(final Activity activity, final Object userInfo, final String email, final String pwd, final String code, GlobalAccountListener listener) {
        // Binds an email to the logged-in user. userInfo must be an FFUserInfo, because both the
        // request builder and the empty-response path cast it.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject data = buildEmailForRequest(userInfo, email, pwd, code);
            Logger.i("FFAccount bindAccount sending request");
            String responseJsonString = OkHttpUtils.syncPostRequest(Constants.accountBindUrl, data);
            Logger.i("FFAccount bindAccount response received");
            if (!TextUtils.isEmpty(responseJsonString)) {
                parseResponse(activity, FFOperate.BIND_ACCOUNT,
                        responseJsonString, listener);
            } else {
                // With an empty response, onBindFinish gets -1 and the caller's own user.
                listener.onBindFinish(-1, "Bind failed. ", (FFUserInfo) userInfo);
            }
        });
    }

    /**
     * Uses the current user's client id and session key, the BIND_EMAIL message type, the code and
     * the MD5 password, with the given user's session key as accessToken. A bindInfo object is
     * attached with the email as both id and email.
     */
    private JSONObject buildEmailForRequest(Object userInfo, String email, String pwd, String code) {
        JSONObject requestJson = FFAppData.toJSON();
        try {
            requestJson.put("clientUuid", currentUserInfo.getClientId());
            requestJson.put("sessionKey", currentUserInfo.getSessionKey());
            requestJson.put("deviceUuid", FFDevice.getUniquePseudoID());
            requestJson.put("payload", String.valueOf(102));
            requestJson.put("bindType", 102);
            requestJson.put("msgType", SMSType.BIND_EMAIL.getType());
            requestJson.put("code", code);
            requestJson.put("password", Utils.md5(pwd));
            requestJson.put("accessToken", ((FFUserInfo) userInfo).getSessionKey());  // access token

            JSONObject socialJson = new JSONObject();
            socialJson.put("id", email);
            socialJson.put("name", "");
            socialJson.put("email", email);
            socialJson.put("avatar", "");
            requestJson.put("bindInfo", socialJson);
        } catch (Exception e) {
        }
        return requestJson;
    }

    /**
     * Logs a fixed debug line, then starts the activity for the intent; a null intent returns
     * without starting anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
