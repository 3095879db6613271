/*
 * Single shared entry point for account operations: init stores the result listener and
 * initializes AccountProcess, and later calls delegate to AccountProcess with the current activity
 * from ActivityUtil and that listener. login, authBind and authUnBind first map the numeric login
 * type to a BI source label, keep it in the static BI_CPS_SOURCE, and report a "start" passport
 * event before delegating. isBound, isLogin, getCurrentUserInfo and getOfflineUser read state kept
 * by AccountRequest. init should run before the other operations, because until then the listener
 * handed to AccountProcess is null.
 */
package com.dalmevia.kds.global.account;

import android.content.Context;
import android.text.TextUtils;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.account.GlobalAccountListener;
import com.dalmevia.kds.core.listener.BiReportDataListener;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.drataro.commonsdk.common.PlainLogger;
import com.dalmevia.kds.global.AccountConfig;
import com.dalmevia.kds.global.BuildConfig;

/**
 * 对外提供的统一操作
 */

public class CpsAccount {
    private static final String TAG = "CpsAccount#";

    /**
     * Set only by init and passed unchanged into each AccountProcess call; volatile so a listener
     * set on one thread is seen by calls made on another.
     */
    private volatile GlobalAccountListener mAccountListener = null;
    /**
     * Volatile is what makes the double-checked locking in getInstance sound: without it another
     * thread could see a reference to a CpsAccount that is not fully constructed.
     */
    private volatile static CpsAccount _instance = null;

    /**
     * Shared, mutable source label that each login, authBind and authUnBind call overwrites, so it
     * holds the value from the most recent of those calls.
     */
    public static String BI_CPS_SOURCE;
    /**
     * Event labels passed to OnReportPassport: the state goes first, the sub event second, and the
     * action in the fourth position of the finish report.
     */
    public static String BI_PASSPORT_state_start = "start";
    public static String BI_PASSPORT_state_authclient = "authclient";
    public static String BI_PASSPORT_state_serververify = "serververify";
    public static String BI_PASSPORT_state_finish = "finish";
    public static String BI_SUB_EVENT_login = "login";
    public static String BI_SUB_EVENT_auth_bind = "auth_bind";
    public static String BI_SUB_EVENT_auth_unbind = "auth_unbind";
    public static String BI_PASSPORT_action_user = "user";
    public static String BI_PASSPORT_action_guest = "guest";
    public static String BI_PASSPORT_action_network = "network";
    public static String BI_PASSPORT_action_session = "session";
    public static String BI_PASSPORT_action_authclient = "authclient";
    public static String BI_PASSPORT_action_serververify = "serververify";

    //game开始真人验证跟踪
    public static String CPS_SUB_EVENT_vnIdVerify = "vnIDVerification";
    public static String CPS_PASSPORT_vnIdVerify_start = "start";
    public static String CPS_PASSPORT_vnIdVerify_start_0 = "start_0";
    public static String CPS_PASSPORT_vnIdVerify_start_1 = "start_1";
    public static String CPS_PASSPORT_vnIdVerify_start_2 = "start_2";
    public static String CPS_PASSPORT_vnIdVerify_start_3 = "start_3";
    public static String CPS_PASSPORT_vnIdVerify_start_4 = "start_4";
    public static String CPS_PASSPORT_vnIdVerify_start_5 = "start_5";
    public static String CPS_PASSPORT_vnIdVerify_start_6 = "start_6";
    public static String CPS_PASSPORT_vnIdVerify_start_7 = "start_7";
    public static String CPS_PASSPORT_vnIdVerify_start_8 = "start_8";
    public static String CPS_PASSPORT_vnIdVerify_startSuccess = "startSucceeded";
    public static String CPS_PASSPORT_vnIdVerify_finishSuccess = "finishSucceeded";
    public static String CPS_PASSPORT_vnIdVerify_skip = "jumpOver";
    public static String CPS_PASSPORT_vnIdVerify_reStart = "reStart";
    public static String CPS_PASSPORT_vnIdVerify_finishFailed = "finishFailed";

    /**
     * The outer null check avoids taking the lock once the instance exists; the inner check stops
     * two threads that both passed the outer check from creating two instances.
     */
    public static CpsAccount getInstance() {
        if (null == _instance) {
            synchronized (CpsAccount.class) {
                if (null == _instance) {
                    _instance = new CpsAccount();
                }
            }
        }
        return _instance;
    }

    /**
     * 账号系统初始化
     */
    public void init(AccountConfig accountConfig, GlobalAccountListener mAccountListener) {
        this.mAccountListener = mAccountListener;
        AccountProcess.getInstance().initialize(accountConfig);
    }

    /**
     * 登录
     *
     * @param type 登录类型
     */
    public void login(int type) {
        PlainLogger.d(TAG + "login(...) called with type:" + type);
        // Maps the type to a source label: 13 gives "googleplay", 10 "facebook", 21 "vk", 1
        // "guest", 0 "session", and anything else "unknow". For example login(10) reports source
        // "facebook" with "10" as the fourth argument.
        if (type == 13)
            BI_CPS_SOURCE = "googleplay";
        else if (type == 10)
            BI_CPS_SOURCE = "facebook";
        else if (type == 21)
            BI_CPS_SOURCE = "vk";
        else if (type == 1)
            BI_CPS_SOURCE = "guest";
        else if (type == 0)
            BI_CPS_SOURCE = "session";
        else
            BI_CPS_SOURCE = "unknow";
        // Reports the start event before any login work begins; user and client id are sent as
        // empty strings because no user is known yet.
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(BI_PASSPORT_state_start, BI_SUB_EVENT_login, BI_CPS_SOURCE, type + "", "", "", "", "", BuildConfig.VERSION_NAME);
        AccountProcess.getInstance().handleLogin(ActivityUtil.getInstance().getAct(), type, mAccountListener);
    }

    /**
     * 切换账号
     */
    public void switchAccount(int type, boolean silent) {
        // Unlike login and the bind calls, switching reports no BI event and leaves BI_CPS_SOURCE
        // unchanged.
        PlainLogger.d(TAG + "switchAccount(...) called with type:" + type + " , silent:" + silent);
        AccountProcess.getInstance().switchAccount(ActivityUtil.getInstance().getAct(), type, silent, mAccountListener);
    }

    /**
     * 绑定
     */
    public void authBind(int type) {
        PlainLogger.d(TAG + "authBind(...) called with type:" + type);
        // Only the three social types are mapped here, so guest (1) or session (0) is reported as
        // "unknow".
        if (type == 13)
            BI_CPS_SOURCE = "googleplay";
        else if (type == 10)
            BI_CPS_SOURCE = "facebook";
        else if (type == 21)
            BI_CPS_SOURCE = "vk";
        else
            BI_CPS_SOURCE = "unknow";
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(BI_PASSPORT_state_start, BI_SUB_EVENT_auth_bind, BI_CPS_SOURCE, type + "", "", "", "", "", BuildConfig.VERSION_NAME);

        AccountProcess.getInstance().bindAccount(ActivityUtil.getInstance().getAct(), type, mAccountListener);
    }

    /**
     * 绑定状态，根据现有UserInfo对象
     */
    public boolean isBound(int socialType) {
        PlainLogger.d(TAG + "isBound(...) called with socialType:" + socialType);
        // Being logged in through the queried type counts as bound even without a bind entry; for
        // example, after a facebook login, isBound(10) returns true.
        if (FFUserInfo.getLoginType() == socialType) {
            return true;
        }
        // Otherwise it is bound only when a current user exists, has a bind entry for this type,
        // and that entry has a non-empty id; a missing user or entry gives false.
        if (AccountRequest.getCurrentUserInfo() != null && AccountRequest.getCurrentUserInfo().getBindInfo(socialType) != null) {
            return !TextUtils.isEmpty(AccountRequest.getCurrentUserInfo().getBindInfo(socialType).id);
        } else {
            return false;
        }
    }

    /**
     * 是否登录
     */
    public boolean isLogin() {
        PlainLogger.d(TAG + "isLogin() called");
        return AccountRequest.isLogin();
    }

    /**
     * 获取平台用户信息
     *
     * @return FFUserInfo
     */
    public FFUserInfo getCurrentUserInfo() {
        PlainLogger.d(TAG + "getCurrentUserInfo() called");
        return AccountRequest.getCurrentUserInfo();
    }

    /**
     * 获取 SDK 版本号
     */
    public String getSdkVersion() {
        PlainLogger.d(TAG + "getSdkVersion() called");
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 获取离线用户信息，用于账号查询提示。
     */
    public FFUserInfo getOfflineUser(Context context) {
        PlainLogger.d(TAG + "getOfflineUser(...) called");
        return AccountRequest.getOfflineUser(context);
    }

    /**
     * 解绑
     */
    public void authUnBind(int type) {
        PlainLogger.d(TAG + "authUnBind(...) called with type:" + type);
        if (type == 13)
            BI_CPS_SOURCE = "googleplay";
        else if (type == 10)
            BI_CPS_SOURCE = "facebook";
        else if (type == 21)
            BI_CPS_SOURCE = "vk";
        else
            BI_CPS_SOURCE = "unknow";
        BiReportDataListener listener = BiReportUtil.getInstance().getmBiReportDataListener();
        // Unlike login, the start event carries the current user and client ids, with empty
        // strings when no user is logged in.
        listener.OnReportPassport(BI_PASSPORT_state_start, BI_SUB_EVENT_auth_unbind, BI_CPS_SOURCE, type + "", "", "", AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getUserId() : "",
                AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getClientId() : "", BuildConfig.VERSION_NAME);
        // An unbind of a type that is not bound never reaches AccountProcess: it reports a finish
        // event with code 20016 and calls onUnbindFinish directly, and that callback is skipped
        // when no listener has been set.
        if (!isBound(type)) {
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(BI_PASSPORT_state_finish, BI_SUB_EVENT_auth_unbind, BI_CPS_SOURCE, BI_PASSPORT_action_user, "" + 20016, "Current User not bound",
                    AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getUserId() : "", AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getClientId() : "", BuildConfig.VERSION_NAME);
            if (mAccountListener != null)
                mAccountListener.onUnbindFinish(20016, "Current User not bound !", null);
        } else {
            AccountProcess.getInstance().unbindAccount(ActivityUtil.getInstance().getAct(), type, mAccountListener);
        }
    }


}
