/*
 * Drives the SMS login through a lazily created single instance. phoneLogin keeps the caller's
 * listener and starts the login activity. onLoginFinish later formats the result as JSON, sends it
 * to Unity's PassportCallback and then to that listener, so phoneLogin has to run before
 * onLoginFinish.
 */
package com.drataro.commonsdk.loginauth;

import android.app.Activity;
import android.content.Intent;

import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.bridge.base.ConvertTools;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.listener.WalleCallbackListener;
import com.drataro.commonsdk.utils.LogUtils;

import org.json.JSONObject;

/**
 * Phone-number (SMS code) login: opens LoginContainerActivity for the steps and reports the
 * login result to Unity and to the caller's listener.
 */
public class LoginAuthHelper {
    private static final String TAG = "LoginAuthHelper";
    private static LoginAuthHelper _INSTANCE;
    /**
     * Replaced on each phoneLogin call, so only the latest caller receives the result.
     */
    private WalleCallbackListener mListener;

    public static LoginAuthHelper getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new LoginAuthHelper();
        }
        return _INSTANCE;
    }

    public void phoneLogin(Activity activity, WalleCallbackListener listener) {
        mListener = listener;
        LogUtils.d(TAG, "phoneLogin");
        activity.startActivity(new Intent(activity, LoginContainerActivity.class));
    }

    public void onLoginFinish(int code, String message, WalleUserInfo userInfo) {
        JSONObject result = ConvertTools.formatUserInfoResult(UnityMessage.TYPE_LOGIN, code, message, userInfo);
        LogUtils.d(TAG, "onLoginFinish" + result.toString());
        UnityMessage.sendMessageToUnity("PassportCallback", result.toString());
        // Codes 0 and 20000 both count as success, and any other code goes to onFailed; Unity
        // receives the same JSON in either case.
        if (code == 0 || code == 20000) {
            mListener.onSuccess(result.toString());
        } else {
            mListener.onFailed(result.toString());
        }
    }
}
