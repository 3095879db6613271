/*
 * Runs the SDK's own login flows (guest, phone and session-key auto login) through one shared
 * instance. login stores the activity and callback in fields, then posts a message to a Handler
 * whose doLogin picks the flow by type. The guest and session-key flows check the network, build a
 * JSON body and call WalleSDK.doRequestLogin on a single executor. Each outcome is formatted by
 * ConvertTools, sent to Unity as PassportCallback and passed to the stored callback. Session-key
 * login falls back to autoLogin, which reruns login with the type saved in preferences.
 */
package com.drataro.commonsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drataro.commonsdk.WallePlugin;
import com.drataro.commonsdk.WalleSDK;
import com.drataro.commonsdk.bean.WalleType;
import com.drataro.commonsdk.bean.WalleUserData;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.bi.WalleBIDataKeys;
import com.drataro.commonsdk.bridge.base.ConvertTools;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.data.WalleConstants;
import com.drataro.commonsdk.listener.WalleCallbackListener;
import com.drataro.commonsdk.listener.WalleLoginCallbackListener;
import com.drataro.commonsdk.loginauth.LoginAuthHelper;
import com.drataro.commonsdk.utils.LogUtils;
import com.drataro.commonsdk.utils.ThreadPoolManager;
import com.drataro.commonsdk.utils.WalleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequest extends WallePlugin {
    /**
     * WalleAccount reaches the flows through this one instance, so the fields below are shared
     * across logins.
     */
    private static AccountRequest mSingle;

    public final String TAG = getClass().getSimpleName();
    private Activity mActivity;
    /**
     * Overwritten by each login call and read when a request finishes, so a response goes to
     * whichever callback was stored last.
     */
    private WalleCallbackListener loginCallbackListener;
    private WalleCallbackListener initCallbackListener;
    /**
     * Chooses TYPE_SWITCH_ACCOUNT over TYPE_LOGIN in every result sent to Unity; WalleAccount
     * resets it to false before each SDK login.
     */
    private boolean isSwitchAccount = false;
    private final int LOGIN = 1;

    public static AccountRequest getInstance() {
        if (mSingle == null) {
            mSingle = new AccountRequest();
        }
        return mSingle;
    }

    /**
     * Built without a Looper argument, so it is tied to the looper of the thread that creates the
     * singleton, and doLogin runs there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == LOGIN) {
                doLogin((int) msg.obj);
            }
            // Returning false lets Handler.handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public void init(Activity activity, WalleCallbackListener callback) {
        this.mActivity = activity;
        this.initCallbackListener = callback;
    }

    @Override
    public void login(Activity activity, int type, WalleCallbackListener callback) {
        this.mActivity = activity;
        WalleAppData.getInstance().init(activity);
        loginCallbackListener = callback;
        Message msg = new Message();
        msg.what = LOGIN;
        msg.obj = type;
        mHandler.sendMessage(msg);
    }

    public void doLogin(int type) {
        // Types other than guest, phone and auto match no case and are dropped without any
        // callback.
        switch (type) {
            case WalleType.TYPE_GUEST:
                guestLogin(mActivity, loginCallbackListener);
                break;
            case WalleType.TYPE_PHONE:
                LoginAuthHelper.getInstance().phoneLogin(mActivity, loginCallbackListener);
                break;
            case WalleType.TYPE_AUTO:
                session_key_login(mActivity, loginCallbackListener);
                break;
        }
    }

    public void setSwitchAccount(boolean isSwitchAccount) {
        this.isSwitchAccount = isSwitchAccount;
    }


    private void guestLogin(Activity mActivity, WalleCallbackListener callback) {
        loginCallbackListener = callback;
        this.mActivity = mActivity;
        // With no network, the login fails with code 10000 and no request is made.
        if (!WalleUtils.isNetworkAvailable(mActivity)) {
            LogUtils.i("Network not available. doLogin");
            String result = ConvertTools.formatUserInfoResult(isSwitchAccount ? TYPE_SWITCH_ACCOUNT : TYPE_LOGIN, 10000, "Network not available !", null).toString();
            UnityMessage.sendMessageToUnity("PassportCallback", result);
            callback.onFailed(result);
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("loginType", "guest");
                jsonObject.put("extData", WalleAppData.toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.i("FFAccount login requestJsonString=" + jsonObject.toString());
            WalleSDK.getInstance().doRequestLogin(this.mActivity, WalleType.TYPE_GUEST, WalleConstants.accountLoginUrl, jsonObject, new WalleLoginCallbackListener() {

                @Override
                public void onLoginFinish(int code, String msg, WalleUserInfo userInfo) {
                    JSONObject result = ConvertTools.formatUserInfoResult(isSwitchAccount ? TYPE_SWITCH_ACCOUNT : TYPE_LOGIN, code, msg, userInfo);
                    LogUtils.d(TAG, "onLoginFinish" + result.toString());
                    UnityMessage.sendMessageToUnity("PassportCallback", result.toString());
                    // Codes 0 and 20000 both count as success; any other code goes to onFailed.
                    // Example: code 20000 sends the result to Unity and then to onSuccess.
                    if (code == 0 || code == 20000) {
                        loginCallbackListener.onSuccess(result.toString());
                    } else {
                        loginCallbackListener.onFailed(result.toString());
                    }

                }

                // Only onLoginFinish carries the outcome here; the other listener methods are left
                // empty.
                @Override
                public void onFailed(String s) {
                }

                @Override
                public void onLogout(String s) {
                }

                @Override
                public void onSuccess(String s) {
                }
            });
        });

    }

    void session_key_login(Activity mActivity, WalleCallbackListener callback) {
        loginCallbackListener = callback;
        this.mActivity = mActivity;
        // Missing stored user info, or an empty session key or user id, falls back to autoLogin
        // instead of failing.
        WalleUserInfo info = WalleSDK.readLocalUserInfo(mActivity);
        if (null == info) {
            LogUtils.d(TAG, "session_key_login,null == info");
            autoLogin(mActivity, callback);
            return;
        }
        String sessionKey = info.getSessionKey();
        String fpid = info.getUserId();
        if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(fpid)) {
            LogUtils.d(TAG, "session_key_login,sessionKey = " + TextUtils.isEmpty(sessionKey) + ",fpid" + TextUtils.isEmpty(fpid));
            autoLogin(mActivity, callback);
            return;
        }
        // The network check comes after the stored-data checks, so the fallback to autoLogin
        // happens even offline.
        if (!WalleUtils.isNetworkAvailable(this.mActivity)) {
            LogUtils.i("Network not available. doLogin");
            String result = ConvertTools.formatUserInfoResult(isSwitchAccount ? TYPE_SWITCH_ACCOUNT : TYPE_LOGIN, 10000, "Network not available !", null).toString();
            UnityMessage.sendMessageToUnity("PassportCallback", result);
            callback.onFailed(result);
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            JSONObject jsonObject = new JSONObject();
            try {
                // The saved type under key "type" is mapped to the server's loginType string. The
                // default is guest, and any type other than guest, facebook or google sends an
                // empty string.
                int loginType = mActivity.getSharedPreferences("com.merryrealm.sdk.account", Context.MODE_PRIVATE).getInt("type", WalleType.TYPE_GUEST);
                String type = "";
                switch (loginType) {
                    case WalleType.TYPE_GUEST:
                        type = "guest";
                        break;
                    case WalleType.TYPE_FACEBOOK:
                        type = "facebook";
                        break;
                    case WalleType.TYPE_GOOGLE:
                        type = "google";
                        break;
                }

                jsonObject.put("loginType", type);
                jsonObject.put("sessionKey", sessionKey);
                jsonObject.put("userId", fpid);
                jsonObject.put("extData", WalleAppData.toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.i("FFAccount login requestJsonString=" + jsonObject.toString());
            // Uses the session-key URL with TYPE_AUTO; result handling matches guestLogin, with 0
            // and 20000 as success.
            WalleSDK.getInstance().doRequestLogin(this.mActivity, WalleType.TYPE_AUTO, WalleConstants.sessionKeyLoginUrl, jsonObject, new WalleLoginCallbackListener() {

                @Override
                public void onLoginFinish(int code, String msg, WalleUserInfo userInfo) {
                    JSONObject result = ConvertTools.formatUserInfoResult(isSwitchAccount ? TYPE_SWITCH_ACCOUNT : TYPE_LOGIN, code, msg, userInfo);
                    LogUtils.d(TAG, "onLoginFinish" + result.toString());
                    UnityMessage.sendMessageToUnity("PassportCallback", result.toString());

                    if (code == 0 || code == 20000) {
                        loginCallbackListener.onSuccess(result.toString());
                    } else {
                        loginCallbackListener.onFailed(result.toString());
                    }
                }

                @Override
                public void onFailed(String s) {
                }

                @Override
                public void onLogout(String s) {
                }

                @Override
                public void onSuccess(String s) {
                }
            });
        });
    }


    /**
     * Re-enters login with the type saved in preferences, defaulting to guest. Example: a saved
     * guest type posts TYPE_GUEST and ends in guestLogin.
     */
    void autoLogin(Activity activity, WalleCallbackListener callbackListener) {
        int intLoginType = activity.getSharedPreferences("com.merryrealm.sdk.account", Context.MODE_PRIVATE).getInt("type", WalleType.TYPE_GUEST);
        login(activity, intLoginType, callbackListener);
    }

    /*手机登录以后,将accessToken和随机数上传到服务器*/
    public void verificationCode(int loginType, WalleUserData userData, String accessToken, String RND_STR, WalleLoginCallbackListener callback) {
        // accessToken and RND_STR are joined into one string with no separator; for example, "ab"
        // and "12" send "ab12".
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("loginType", "phonenumber");
            requestJson.put("accessToken", accessToken + RND_STR);
            requestJson.put("extData", WalleAppData.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "onLoginInCallBack requestJsonString=" + requestJson.toString());
        // Only non-null userData triggers the request, which uses the activity stored by the last
        // init or login. Otherwise subEvent is only logged, and the callback, if present, gets
        // code -1 with a null user.
        if (userData != null) {
            WalleSDK.getInstance().doRequestLogin(mActivity, loginType, WalleConstants.accountLoginUrl, requestJson, callback);
        } else {
            String subEvent = WalleBIDataKeys.BI_CPS_IS_BIND ? WalleBIDataKeys.BI_SUB_EVENT_auth_bind : WalleBIDataKeys.BI_SUB_EVENT_login;
            LogUtils.d(TAG, "onLoginInCallBack,subEvent=" + subEvent);
            if (callback != null) {
                callback.onLoginFinish(-1, "user is null", null);
            }
        }
    }

    @Override
    public String getUserId() {
        // Both getters read the shared WalleUserInfo singleton rather than fields of this class.
        LogUtils.d(TAG, "UserId===" + WalleUserInfo.getInstance().getUserId());
        return WalleUserInfo.getInstance().getUserId();
    }

    @Override
    public String getToken() {
        LogUtils.d(TAG, "getToken===" + WalleUserInfo.getInstance().getSessionKey());
        return WalleUserInfo.getInstance().getSessionKey();
    }

    public void onTestLoginSuccess(WalleCallbackListener callback) {
        // Builds a fixed user with guest login type and reports it as a code 0 success to Unity
        // and the callback, with no network check or request.
        WalleUserInfo userInfo = new WalleUserInfo();
        String userId = "290517981863680";
        String sessionKey = "YOUR_TEST_SESSION_KEY";
        userInfo.setAppId("100100100");
        userInfo.setUserId(userId);
        userInfo.setSessionKey(sessionKey);
        userInfo.setSessionKeyTimeout(86400L);
        userInfo.setFirstLoginTime(1739502020L);
        userInfo.setFirstLoginFlag(false);
        userInfo.setGameType(2);
        userInfo.setLoginType(WalleType.TYPE_GUEST);
        JSONObject result = ConvertTools.formatUserInfoResult(isSwitchAccount ? TYPE_SWITCH_ACCOUNT : TYPE_LOGIN,
                0,
                "Login successful !",
                userInfo);
        LogUtils.d(TAG, "onLoginFinish" + result.toString());
        UnityMessage.sendMessageToUnity("PassportCallback", result.toString());
        // The callback is called without a null check, so a null argument throws
        // NullPointerException after Unity has already been told.
        callback.onSuccess(result.toString());
    }
}
