/*
 * Facebook plugin for the SDK. Login, account switching and binding go through CPSFacebookHelper.
 * Each onLoginFinish result is formatted by ConvertTools, sent to Unity's "PassportCallback", and
 * then given to the caller's listener as a success (status 0 or 20000) or a failure. login does
 * not call the helper itself; it posts a LOGIN message that mHandler turns into doLogin. The user
 * id and token come from the WalleUserInfo singleton, and the device id comes from FFDevice.
 */
package com.drataro.commonsdk.platform;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalmevia.kds.fb.CPSFacebookHelper;
import com.drataro.commonsdk.WallePlugin;
import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.bridge.base.ConvertTools;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.listener.WalleAdsCallbackListener;
import com.drataro.commonsdk.listener.WalleCallbackListener;
import com.drataro.commonsdk.listener.WalleLoginCallbackListener;
import com.dalmevia.kds.core.utils.FFDevice;
import com.drataro.commonsdk.utils.LogUtils;

import org.json.JSONObject;

public class WalleSDK_Facebook extends WallePlugin {

    /**
     * Public and lazily created in getInstance without locking.
     */
    public static WalleSDK_Facebook walleSDKPlatform;
    private Activity mActivity;
    /**
     * Each listener field holds only the latest caller of its operation; a new call replaces it.
     */
    private WalleCallbackListener payCallbackListener, initCallbackListener;
    private WalleCallbackListener loginCallbackListener;
    private WalleAdsCallbackListener walleAdsCallbackListener;
    private WalleLoginCallbackListener walleloginCallbackListener;
    private WalleCallbackListener logoutCallbackListener;
    private WalleCallbackListener getProductListListener;
    private WalleCallbackListener showStoreReviewListener;
    private WalleCallbackListener showPrivacyDialogListener;
    private WalleCallbackListener bindAccountListener;
    private WalleCallbackListener unbindAccountListener;

    private String roleInfoType;
    private WalleRoleInfo roleInfo;
    private String TAG = this.getClass().getSimpleName();


    public static WalleSDK_Facebook getInstance() {
        if (walleSDKPlatform == null) {
            walleSDKPlatform = new WalleSDK_Facebook();
        }
        return walleSDKPlatform;
    }

    @Override
    public void onCreate(Bundle bundle, Activity activity) {
        mActivity = activity;
    }

    @Override
    public void init(Activity activity, WalleCallbackListener callbackListener) {
        mActivity = activity;
        initCallbackListener = callbackListener;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void showPrivacyDialog(Activity activity, WalleCallbackListener callbackListener){
        showPrivacyDialogListener = callbackListener;
    }


    /**
     * The login type travels as a boxed Integer in Message.obj, and handleMessage unboxes it.
     */
    @Override
    public void login(Activity activity, int loginType, WalleCallbackListener callbackListener) {
        loginCallbackListener = callbackListener;
        Message loginMsg = new Message();
        loginMsg.what = LOGIN;
        loginMsg.obj = loginType;
        mHandler.sendMessage(loginMsg);
    }


    /**
     * Only onLoginFinish delivers a result; the other three callbacks have empty bodies.
     * loginCallbackListener is read when the result arrives, so a later login or switchAccount
     * call gets this result.
     */
    public void doLogin(int loginType) {
        CPSFacebookHelper.getInstance().login(mActivity, new WalleLoginCallbackListener() {
            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onLogout(String msg) {

            }

            @Override
            public void onLoginFinish(int status, String msg, WalleUserInfo userInfo) {
                // The result is tagged TYPE_LOGIN; Unity receives the JSON before the Java
                // listener, whatever the status.
                JSONObject loginResult = ConvertTools.formatUserInfoResult(TYPE_LOGIN, status, msg, userInfo);
                LogUtils.d(TAG, "doLogin///onLoginFinish: " + loginResult.toString());
                UnityMessage.sendMessageToUnity("PassportCallback", loginResult.toString());
                if (status == 0 || status == 20000) {
                    loginCallbackListener.onSuccess(loginResult.toString());
                }else {
                    loginCallbackListener.onFailed(loginResult.toString());
                }
            }
        });

    }

    @Override
    public void logout(Activity activity,WalleCallbackListener callbackListener){
        logoutCallbackListener = callbackListener;

    }

    /**
     * Shares loginCallbackListener with login, so whichever of the two ran last receives this
     * result, tagged TYPE_SWITCH_ACCOUNT.
     */
    @Override
    public void switchAccount(Activity activity,int loginType,WalleCallbackListener callbackListener){
        loginCallbackListener = callbackListener;
        LogUtils.d(TAG, "switchAccount,type =" + loginType);
        CPSFacebookHelper.getInstance().switchAccount(activity, new WalleLoginCallbackListener() {
            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onLogout(String msg) {

            }

            @Override
            public void onLoginFinish(int status, String msg, WalleUserInfo userInfo) {
                JSONObject loginResult = ConvertTools.formatUserInfoResult(TYPE_SWITCH_ACCOUNT, status, msg, userInfo);
                LogUtils.d(TAG, "switchAccount///onLoginFinish: " + loginResult.toString());
                UnityMessage.sendMessageToUnity("PassportCallback", loginResult.toString());
                if (status == 0 || status == 20000) {
                    loginCallbackListener.onSuccess(loginResult.toString());
                }else {
                    loginCallbackListener.onFailed(loginResult.toString());
                }
            }
        });

    }

    /**
     * Same result flow as login, tagged TYPE_BIND and reported to bindAccountListener; the same
     * status rule, 0 or 20000, decides success.
     */
    @Override
    public void bindAccount(Activity activity,int socialType,WalleCallbackListener callbackListener){
        bindAccountListener = callbackListener;
        LogUtils.d(TAG, "bindAccount,socialType =" + socialType);

        CPSFacebookHelper.getInstance().bindAccount(activity, new WalleLoginCallbackListener() {
            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onLogout(String msg) {

            }

            @Override
            public void onLoginFinish(int status, String msg, WalleUserInfo userInfo) {
                JSONObject loginResult = ConvertTools.formatUserInfoResult(TYPE_BIND, status, msg, userInfo);
                LogUtils.d(TAG, "bindAccount///onLoginFinish" + loginResult.toString());
                UnityMessage.sendMessageToUnity("PassportCallback", loginResult.toString());
                if (status == 0 || status == 20000) {
                    bindAccountListener.onSuccess(loginResult.toString());
                }else {
                    bindAccountListener.onFailed(loginResult.toString());
                }
            }
        });

    }

    @Override
    public void unbindAccount(Activity activity,int socialType,WalleCallbackListener callbackListener){
        unbindAccountListener = callbackListener;
        LogUtils.d(TAG, "unbindAccount,type =" + socialType);
    }


    @Override
    public String getUserId(){
        LogUtils.d(TAG, "UserId===" + WalleUserInfo.getInstance().getUserId());
        return WalleUserInfo.getInstance().getUserId();
    }



    @Override
    public String getToken(){
        LogUtils.d(TAG, "getToken");
        return WalleUserInfo.getInstance().getSessionKey();
    }


    @Override
    public String getDeviceId(){
        LogUtils.d(TAG, "getDeviceId===" + FFDevice.getDeviceInstallId(mActivity));
        return FFDevice.getDeviceInstallId(mActivity);
    }

    /**
     * Must stay a constant variable, because handleMessage uses it as a case label.
     */
    private final int LOGIN = 1;


    /**
     * Handler(Callback) binds to the Looper of the thread that creates this instance and throws if
     * that thread has none, so doLogin runs on that thread. Returning false lets the Handler's own
     * handleMessage run too.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN:
                    doLogin((int) msg.obj);
                    break;
            }
            return false;
        }
    });

}
