/*
 * Entry point for a login request. doLogin records the login type on the shared WalleUserInfo,
 * fills BI fields and reports a start event. It then routes guest, phone and auto logins to
 * AccountRequest and any other type to a plugin found by type. isBound checks whether a social
 * account type is either the current login type or has a stored bind id.
 */
package com.drataro.commonsdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.drataro.commonsdk.WallePlugin;
import com.drataro.commonsdk.WalleSDK;
import com.drataro.commonsdk.bean.WalleType;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.bi.WalleBIDataKeys;
import com.drataro.commonsdk.bi.WalleBIManager;
import com.drataro.commonsdk.bridge.base.ConvertTools;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.listener.WalleCallbackListener;

/**
 * 账号管理
 */
public class WalleAccount {
    private static WalleAccount _INSTANCE;
    private Activity mActivity;
    /**
     * Set on each login and passed on to whichever handler runs the flow.
     */
    private WalleCallbackListener loginCallbackListener = null;
    private final String TAG = getClass().getSimpleName();

    /**
     * Created lazily on first call; later calls return the same instance with its stored activity
     * and callback.
     */
    public static WalleAccount getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new WalleAccount();
        }
        return _INSTANCE;
    }

    /**
     * Stores the callback before doLogin because doLogin reads it from the field, not from a
     * parameter.
     */
    public void login(Activity activity, int loginType, WalleCallbackListener callback) {
        this.mActivity = activity;
        loginCallbackListener = callback;
        doLogin(activity, loginType);
    }

    public void doLogin(Activity activity, int loginType) {

        WalleUserInfo.getInstance().setLoginType(loginType);
        /*收集数据*/
        WalleBIDataKeys.BI_CPS_SOURCE = WalleBIDataKeys.resolveSource(loginType);
        WalleBIDataKeys.BI_CPS_LOGIN_TYPE = String.valueOf(loginType);
        WalleBIDataKeys.BI_CPS_IS_BIND = false;
        WalleBIManager.getInstance().OnReportPassport(WalleBIDataKeys.BI_PASSPORT_state_start, WalleBIDataKeys.BI_SUB_EVENT_login, WalleBIDataKeys.BI_CPS_SOURCE, String.valueOf(loginType), "", "");
        switch (loginType) {
            case WalleType.TYPE_AUTO:
            case WalleType.TYPE_GUEST:
            case WalleType.TYPE_PHONE:
                // Clears switch-account mode so results go to Unity as TYPE_LOGIN.
                AccountRequest.getInstance().setSwitchAccount(false);
                AccountRequest.getInstance().login(activity, loginType, loginCallbackListener);
                break;
            // Any other type goes to a plugin chosen by type; if none matches, the login fails
            // with code -1 to Unity and the callback.
            default:
                WallePlugin plugin =WalleSDK.getInstance().findPluginByType(loginType);
                if  (plugin != null) {
                    Log.d(TAG, "login: Using plugin=" + plugin.getClass().getSimpleName());
                    plugin.login(activity, loginType, loginCallbackListener);
                } else {
                    Log.e(TAG, "login: No valid plugin found for type=" + loginType);
                    String result = ConvertTools.formatUserInfoResult(UnityMessage.TYPE_LOGIN, -1, "No valid plugin found for type=" + loginType, null).toString();
                    UnityMessage.sendMessageToUnity("PassportCallback", result);
                    loginCallbackListener.onFailed(result);
                }
                break;
        }
    }

    public boolean isBound(int socialType) {
        Log.d(TAG, "isBound: getLoginType===" + WalleUserInfo.getInstance().getLoginType() + " ;socialType=" + socialType);
        // A type that equals the current login type counts as bound without looking at bind info.
        if (WalleUserInfo.getInstance().getLoginType() == socialType) {
            return true;
        } else {
            // Otherwise, bound means bind info exists and its id is non-empty; for example, bind
            // info with an empty id returns false.
            if (WalleUserInfo.getInstance().getBindInfo(socialType) != null) {
                Log.d(TAG, "isBound: 绑定第三方OpenID是否有值===" + !TextUtils.isEmpty(WalleUserInfo.getInstance().getBindInfo(socialType).id));
                return WalleUserInfo.getInstance() != null && WalleUserInfo.getInstance().getBindInfo(socialType) != null && !TextUtils.isEmpty(WalleUserInfo.getInstance().getBindInfo(socialType).id);
            } else {
                return false;
            }
        }
    }

}
