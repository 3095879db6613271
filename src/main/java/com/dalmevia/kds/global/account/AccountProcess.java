/*
 * Routes account actions for the game: login, switching, binding and unbinding of Facebook, Google
 * and VK accounts, email registration, login and binding, password reset and order history. A
 * single lazily created instance owns an AccountRequest, which initialize must create before any
 * routed call, since every server step is handed to it. Social actions first run the provider's
 * auth flow through the plugin bridges. A callback of the same shape then forwards a valid social
 * user (code 0, non-null) to AccountRequest, or reports the failure to BI and the listener.
 * Network and login-state checks answer the listener directly with 10000 or 21001.
 */
package com.dalmevia.kds.global.account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.account.AccountListener;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.account.GlobalAccountListener;
import com.dalmevia.kds.core.bridges.FacebookPluginBridge;
import com.dalmevia.kds.core.bridges.GooglePluginBridge;
import com.dalmevia.kds.core.bridges.VKPluginBridge;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.listener.OnHistoryOrdersListener;
import com.dalmevia.kds.core.social.FFSocialAuthListener;
import com.dalmevia.kds.core.social.FFSocialUser;
import com.dalmevia.kds.core.utils.FFNetUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.dalmevia.kds.global.AccountConfig;
import com.dalmevia.kds.global.BuildConfig;

/**
 * 账号代理的主要实现
 * */
public class AccountProcess {
    private static final String TAG = "AccountProcess#";

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static AccountProcess _instance;
    /**
     * Only assigned in initialize; calls that reach it before initialize fail with a
     * NullPointerException.
     */
    private volatile AccountRequest mAccountRequest;

    public static AccountProcess getInstance() {
        // The outer check skips locking once the instance exists; the inner check, made under the
        // lock, stops two threads that both saw null from creating two instances.
        if (_instance == null) {
            synchronized (AccountProcess.class) {
                if (_instance == null) {
                    _instance = new AccountProcess();
                }
            }
        }
        return _instance;
    }

    /**
     * Replaces any earlier AccountRequest, so a second call drops the previous config.
     */
    synchronized void initialize(AccountConfig accountConfig) {
        PlainLogger.d(TAG + "initialize(...) called");
        mAccountRequest = new AccountRequest(accountConfig);
    }

    public void handleLogin(final Activity activity, int type, final AccountListener listener) {
        PlainLogger.d(TAG + "handleLogin(...) called with type:" + type);
        // Set before dispatch, so when autoLogin re-enters handleLogin the stored type overwrites
        // this one.
        FFUserInfo.setLoginType(type);
        // 0 reuses a stored session key, 1 logs in as a guest, and any other value goes to
        // socialLogin; exceptions from socialLogin are only logged, and the listener then gets no
        // callback.
        if (type == 0) {
            this.silentSessionKeyLogin(activity, listener);
        } else if (type == 1) {
            this.guestLogin(activity, listener);
        } else {
            try {
                this.socialLogin(activity, type, listener);
            } catch (Exception e) {
                PlainLogger.d(TAG + "socialLogin(...) called with exception:" + e);
            }
        }
    }

    public void silentSessionKeyLogin(Activity activity, AccountListener listener) {
        PlainLogger.d(TAG + "silentSessionKeyLogin(...) called");
        FFUserInfo userInfo = AccountRequest.readLocalUserInfo(activity);
        // Falls back to autoLogin when nothing is stored locally or when the session key or the
        // user id is empty; only a complete pair goes to the server.
        if (userInfo == null) {
            PlainLogger.w(TAG + "Local User Info is null");
            this.autoLogin(activity, listener);
            return;
        }
        String sessionKey = userInfo.getSessionKey();
        String userId = userInfo.getUserId();
        if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(userId)) {
            PlainLogger.w(TAG + "sessionKey or userId is empty");
            this.autoLogin(activity, listener);
            return;
        }
        mAccountRequest.doSessionKeyLogin(activity, sessionKey, userId, listener);
    }

    public void guestLogin(Activity activity, AccountListener listener) {
        PlainLogger.d(TAG + "guestLogin(...) called");
        // An empty device id is passed here, whereas deviceLogin sends the caller's token through
        // the same request.
        String deviceId = "";
        this.mAccountRequest.doGuestAccountLogin(activity, deviceId, listener);
    }

    public void autoLogin(Activity activity, AccountListener listener) {
        PlainLogger.d(TAG + "autoLogin(...) called");
        SharedPreferences preferences = activity.getSharedPreferences("com.puzzle.sdk.account",
                Activity.MODE_PRIVATE);
        // The last login type comes from private preferences and defaults to 1 (guest) when
        // absent; for example, a stored 13 is fed back into handleLogin and reaches the Google
        // branch of socialLogin.
        int loginType = preferences.getInt("type", 1);
        this.handleLogin(activity, loginType, listener);
    }

    public void socialLogin(final Activity activity, final int loginType, final AccountListener listener) {
        PlainLogger.d(TAG + "socialLogin(...) called");
        FFSocialAuthListener socialAuthListener = (authCode, message, socialUser) -> {
            PlainLogger.d(TAG + "socialLogin#onAuthFinish(...) called" +
                    " , code:" + authCode + " , message:" + message + " , socialUser:" + socialUser);
            // Every provider uses this one callback: code 0 with a user goes on to the server-side
            // social login, and anything else is reported as a finished login and passed to the
            // listener with a null user.
            boolean signValid = authCode == 0 && null != socialUser;
            if (signValid) {
                // 返回三方用户信息客户端登录
                mAccountRequest.socialLoginExecute(activity, loginType, socialUser, listener);
            } else {
                // 登陆失败上报
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_authclient,String.valueOf(authCode),message,"","", BuildConfig.VERSION_NAME);
                // A null listener only skips the callback; the failure is still reported to BI.
                if (null != listener) {
                    listener.onLoginFinish(authCode, message, null);
                }
            }
        };
        // 准备认证上报
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_authclient, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, String.valueOf(loginType),"","","","", BuildConfig.VERSION_NAME);
        // The start of client auth is reported before dispatch, with the requested type as the
        // action value; an unknown type then fails at once through the same callback with code -1,
        // which also sends the finish report.
        switch (loginType) {
            case 13:
                // google auth login
                GooglePluginBridge.getInstance().login(activity,
                        CPSChannelConfig.getInstance().getGooglePlaySignInToken(), socialAuthListener);
                break;
            case 21:
                // vk auth login
                VKPluginBridge.getInstance().loginAccount(activity, socialAuthListener);
                break;
            case 10:
                // facebook auth login
                FacebookPluginBridge.getInstance().loginAccount(activity, socialAuthListener);
                break;
            default:
                socialAuthListener.onAuthFinish(-1, "the account type NOT supported", null);
                break;
        }
    }

    void switchAccount(final Activity activity, final int switchType, final boolean update,
                       final GlobalAccountListener listener) {
        // Follows the socialLogin pattern but sends no BI reports; a valid user goes to
        // switchAccountExecute.
        PlainLogger.d(TAG + "switchAccount(...) called");

        FFSocialAuthListener socialAuthListener = (authCode, message, socialUser) -> {
            PlainLogger.d(TAG + "switchAccount#onAuthFinish(...) called" +
                    " , code:" + authCode + " , message:" + message + " , socialUser:" + socialUser);
            boolean signValid = authCode == 0 && null != socialUser;
            if (signValid) {
                // 返回三方用户信息客户端登录
                mAccountRequest.switchAccountExecute(activity, switchType, socialUser, listener);
            } else {
                if (null != listener) {
                    listener.onSwitchAccountFinish(authCode, message, null);
                }
            }
        };
        switch (switchType) {
            case 13:
                GooglePluginBridge.getInstance().switchAccount(activity,
                        CPSChannelConfig.getInstance().getGooglePlaySignInToken(), socialAuthListener);
                break;
            case 21:
                VKPluginBridge.getInstance().switchAccount(activity, update, socialAuthListener);
                break;
            case 10:
                // The update flag is passed to VK unchanged. For Facebook, true only re-reads the
                // user info and false logs out and logs in again. Google ignores it.
                if (update) {
                    // 仅更新Token
                    FacebookPluginBridge.getInstance().acquireUserInfo(activity, socialAuthListener);
                } else {
                    // 切换账户
                    FacebookPluginBridge.getInstance().logoutAccount(activity);
                    FacebookPluginBridge.getInstance().loginAccount(activity, socialAuthListener);
                }
                break;
            default:
                socialAuthListener.onAuthFinish(-1, "the account type NOT supported", null);
                break;
        }
    }

    void bindAccount(final Activity activity, final int bindType,
                     final GlobalAccountListener listener) {
        PlainLogger.d(TAG + "bindAccount(...) called");
        // Binding needs a logged-in user, otherwise code 21001 is reported and returned. With a
        // null listener it returns silently and sends no report either.
        boolean valid = CpsAccount.getInstance().isLogin();
        if (!valid) {
            if (null != listener) {
                // BI reports carry the current user's id and client id, or empty strings when
                // there is no current user info.
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_bind, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_user,String.valueOf(21001),"User not logged",AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getUserId() : "",AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getClientId() : "", BuildConfig.VERSION_NAME);
                listener.onBindFinish(21001, "User Not Logged In Yet", null);
            }
            return;
        }

        FFSocialAuthListener socialAuthListener = (authCode, message, socialUser) -> {
            PlainLogger.d(TAG + "bindAccount#onAuthFinish(...) called" +
                    " , code:" + authCode + " , message:" + message + " , socialUser:" + socialUser);

            // Success needs both code 0 and a user; a code-0 callback without a user is still
            // treated as a failure.
            if (authCode == 0 && null != socialUser) {
                mAccountRequest.bindAccountExecute(activity, bindType, socialUser, listener);
            } else {
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_bind, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_authclient,String.valueOf(authCode),message,AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getUserId() : "",AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getClientId() : "", BuildConfig.VERSION_NAME);
                if (null != listener) {
                    listener.onBindFinish(authCode, message, null);
                }
            }
        };
        // Facebook binds with a logout followed by a login, and Google reuses its switch-account
        // call rather than login, as unbindAccount also does; VK has its own bind call.
        switch (bindType) {
            case 10:
                // facebook bind
                FacebookPluginBridge.getInstance().logoutAccount(activity);
                FacebookPluginBridge.getInstance().loginAccount(activity, socialAuthListener);
                break;
            case 13:
                GooglePluginBridge.getInstance().switchAccount(activity,
                        CPSChannelConfig.getInstance().getGooglePlaySignInToken(), socialAuthListener);
                break;
            case 21:
                // vk bind
                VKPluginBridge.getInstance().bindAccount(activity, socialAuthListener);
                break;
            default:
                socialAuthListener.onAuthFinish(-1, "the account type NOT supported", null);
                break;
        }
    }

    // 执行第三方登录解绑
    void unbindAccount(final Activity activity, final int type,
                       final GlobalAccountListener listener) {
        // The listener must be non-null here, because both the offline path and the auth callback
        // call it directly. Offline, code 10000 is reported and returned.
        boolean networkIsAvailable = FFNetUtils.isNetworkAvailable(activity);
        if (!networkIsAvailable) {
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_unbind, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_network,String.valueOf(10000),"Net is not available",AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getUserId() : "",AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getClientId() : "", BuildConfig.VERSION_NAME);
            listener.onUnbindFinish(10000, "Net is not available!Please try later.", null);
            return;
        }

        FFSocialAuthListener socialAuthListener = (authCode, message, socialUser) -> {
            if (authCode == 0 && null != socialUser) {
                // Requires current user info once auth succeeds. The bound account for this type
                // must have the same id as the one just signed in: a different id ends with 20019,
                // no bound account goes to handleUserNotBind, and only a match proceeds to the
                // server unbind.
                FFSocialUser ffSocialUser = AccountRequest.getCurrentUserInfo().getBindInfo(type);
                if (null != ffSocialUser) {
                    boolean equals = ffSocialUser.id.equals(socialUser.id);
                    if (!equals) {
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_unbind, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_authclient,String.valueOf(20019),"unbind do not match current account",AccountRequest.getCurrentUserInfo() == null ? "":AccountRequest.getCurrentUserInfo().getUserId(),AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getClientId() : "", BuildConfig.VERSION_NAME);
                        // 返回账户不一致标识
                        listener.onUnbindFinish(20019, "unbind social account do not match with current social account", null);
                    } else {
                        mAccountRequest.unbindAccountExecute(activity, type, socialUser, listener);
                    }
                } else {
                    this.handleUserNotBind(type, listener);
                }
            } else {
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_unbind, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_authclient,String.valueOf(authCode),message,AccountRequest.getCurrentUserInfo() == null ? "":AccountRequest.getCurrentUserInfo().getUserId(),AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getClientId() : "", BuildConfig.VERSION_NAME);
                if (null != listener) {
                    listener.onUnbindFinish(authCode, message, null);
                }
            }
        };
        // Types other than 10, 13 and 21 start no auth flow, so the listener gets no callback.
        if (10 == type) {
            FacebookPluginBridge.getInstance().logoutAccount(activity);
            FacebookPluginBridge.getInstance().loginAccount(activity, socialAuthListener);
        } else if (13 == type) {
            GooglePluginBridge.getInstance().switchAccount(activity,
                    CPSChannelConfig.getInstance().getGooglePlaySignInToken(), socialAuthListener);
        } else if (21 == type) {
            VKPluginBridge.getInstance().unbindAccount(activity, socialAuthListener);
        }
    }

    /**
     * 当前用户未绑定该第三方账号
     *
     * @param type     当前登录的第三方账户类型
     */
    private void handleUserNotBind(final int type, final GlobalAccountListener listener) {
        // Each provider type gets its own code: 10 gives 41001, 13 gives 46001, 15 gives 42001 and
        // 21 gives 47001, each reported to BI and then sent to the listener. Any other type, or a
        // null listener, produces nothing.
        if (null == listener) {
            return;
        }
        if (type == 10) {
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_unbind, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_user,String.valueOf(41001),"Current user not bind Facebook",AccountRequest.getCurrentUserInfo() == null ? "":AccountRequest.getCurrentUserInfo().getUserId(),AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getClientId() : "", BuildConfig.VERSION_NAME);
            listener.onUnbindFinish(41001, "Current user not bind Facebook !", null);
        } else if (type == 13) {
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_unbind, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_user,String.valueOf(46001),"Current user not bind Google",AccountRequest.getCurrentUserInfo() == null ? "":AccountRequest.getCurrentUserInfo().getUserId(),AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getClientId() : "", BuildConfig.VERSION_NAME);
            listener.onUnbindFinish(46001, "Current user not bind Google !", null);
        } else if (type == 15) {
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_unbind, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_user,String.valueOf(42001),"Current user not bind Twitter",AccountRequest.getCurrentUserInfo() == null ? "":AccountRequest.getCurrentUserInfo().getUserId(),AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getClientId() : "", BuildConfig.VERSION_NAME);
            listener.onUnbindFinish(42001, "Current user not bind Twitter !", null);
        } else if (type == 21) {
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_unbind, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_user,String.valueOf(47001),"Current user not bind VK",AccountRequest.getCurrentUserInfo() == null ? "":AccountRequest.getCurrentUserInfo().getUserId(),AccountRequest.getCurrentUserInfo() != null ? AccountRequest.getCurrentUserInfo().getClientId() : "", BuildConfig.VERSION_NAME);
            listener.onUnbindFinish(47001, "Current user not bind VK !", null);
        }
    }

    // 根据登录类型 执行 更新token，更新绑定关系
    void updateBind(final Activity activity, int loginType, final GlobalAccountListener listener) {
        // Network is checked before login state, so a logged-out user who is offline gets 10000,
        // not 21001; the listener must be non-null for that offline answer.
        boolean networkIsAvailable = FFNetUtils.isNetworkAvailable(activity);

        if (!networkIsAvailable) {
            listener.onBindFinish(10000, "Net is not available!Please try later.", null);
            return;
        }
        boolean valid = CpsAccount.getInstance().isLogin();
        if (!valid) {
            if (null != listener) {
                listener.onBindFinish(21001, "User not logged in !", null);
            }
            return;
        }

        // This path sends no BI reports; a valid user goes to executeUpdateBind, and anything else
        // returns the provider's code and message to the listener.
        FFSocialAuthListener socialAuthListener = (code, msg, user) -> {
            if (code == 0 && null != user) {
                mAccountRequest.executeUpdateBind(activity, loginType, user, listener);
            } else {
                if (null != listener) {
                    listener.onBindFinish(code, msg, null);
                }
            }
        };
        // To get fresh user data, Facebook only re-reads the user info, Google runs its login flow
        // and VK its unbind call. Other types start nothing, and the listener is never called.
        switch (loginType) {
            case 10:
                // Facebook 获取用户数据信息更新token
                FacebookPluginBridge.getInstance().acquireUserInfo(activity, socialAuthListener);
                break;
            case 13:
                // Google 获取用户数据信息更新token
                GooglePluginBridge.getInstance().login(activity,
                        CPSChannelConfig.getInstance().getGooglePlaySignInToken(), socialAuthListener);
                break;
            case 21:
                // vk 获取用户数据信息更新token
                VKPluginBridge.getInstance().unbindAccount(activity, socialAuthListener);
                break;
        }
    }

    /**
     * 重置密码
     */
    void resetAccount(final Activity activity, final String email, final GlobalAccountListener listener) {
        // Passed straight through; no network or login check happens here.
        mAccountRequest.resetAccountExecute(activity, email, listener);

    }

    /**
     * 获取访客登录账号信息
     */
    void deviceLogin(final Activity activity, final String deviceToken, final AccountListener listener) {
        // Same request as guestLogin, but with the caller's device token instead of an empty id.
        mAccountRequest.doGuestAccountLogin(activity, deviceToken, listener);
    }

    /**
     * 用户历史订单查询
     */
    void historyOrders(final Activity activity, int orderType, final OnHistoryOrdersListener listener) {
        // Delegated without checks; orderType is passed on unchanged.
        mAccountRequest.doQueryHistoryOrders(activity, orderType, listener);
    }

    // 邮箱注册
    void emailRegister(final Activity activity, final String email, final String pwd, final String uuid, final AccountListener listener) {

        // With no network nothing is registered and the listener gets 10000.
        boolean isNetWorkAvailable = FFNetUtils.isNetworkAvailable(activity);
        if (!isNetWorkAvailable) {
            // 无网络时不注册
            if (null != listener) {
                listener.onLoginFinish(10000, "Net is not available!Please try later.", null);
            }
            return;
        }
        // Online, the registration goes to AccountRequest with email, password and uuid unchanged.
        mAccountRequest.doEmailRegister(activity, email, pwd, uuid, listener);

    }

    // 邮箱登录
    void emailLogin(final Activity activity, final String cpsId, final String cpsPwd, boolean isGuestLogin, final GlobalAccountListener listener) {

        boolean isNetWorkAvailable = FFNetUtils.isNetworkAvailable(activity);
        // Offline, the credentials and guest flag are dropped and AccountRequest's offline login
        // answers instead, so an offline call never tries the email account.
        if (!isNetWorkAvailable) {
            // 离线登录操作
            mAccountRequest.handleOfflineLogin(activity, listener);
            return;
        }
        mAccountRequest.doEmailLogin(activity, cpsId, cpsPwd, isGuestLogin, listener);
    }

    /**
     * Checks in the same order as updateBind (network 10000, then login 21001), then binds the
     * email to CpsAccount's current user.
     */
    void emailBind(final Activity activity, final String email, final String pwd, final String uuid, final GlobalAccountListener listener) {
        boolean isNetWorkAvailable = FFNetUtils.isNetworkAvailable(activity);
        if (!isNetWorkAvailable) {
            listener.onBindFinish(10000, "Net is not available!Please try later.", null);
            return;
        }
        boolean valid = CpsAccount.getInstance().isLogin();
        if (!valid) {
            if (null != listener) {
                listener.onBindFinish(21001, "User not logged in !", null);
            }
            return;
        }
        mAccountRequest.bindEmailExecute(activity, CpsAccount.getInstance().getCurrentUserInfo(), email, pwd, uuid, listener);

    }
}
