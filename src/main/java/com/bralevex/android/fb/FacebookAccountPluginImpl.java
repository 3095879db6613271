/*
 * Adapts the Facebook login code to the AccountPluginProtocol interface used by the host. Login,
 * account switching and cached-account lookup all go to the FacebookAccountImpl singleton, so
 * their results arrive asynchronously through the ResultCallback it stores. Logout is handled
 * synchronously here. Lifecycle hooks, initialize, bindAccount and unbindAccount only log, and
 * initialize reports success at once without preparing anything.
 */
package com.bralevex.android.fb;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.AccountPluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.ResultCallback;
import com.drataro.commonsdk.protocols.callbacks.ResultConstants;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.models.AuthorizedAccountInfo;

import java.util.HashMap;

public class FacebookAccountPluginImpl extends AccountPluginProtocol {
    @Override
    public void onApplicationCreate(Application application) {
        PlainLogger.d("FacebookAccountPluginImpl.onApplicationCreate(...) called , do nothing for now");
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle state) {
        PlainLogger.d("FacebookAccountPluginImpl.onActivityCreate(...) called , do nothing for now");
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> initParam, StatusCallback callback) {
        PlainLogger.d("FacebookAccountPluginImpl.initialize(...) called , do nothing for now");

        // Success is reported unconditionally. No Facebook setup happens here; FBAccountActivity
        // initializes the SDK when it is opened and finds it uninitialized.
        callback.onFinished(true);
    }

    @Override
    public void loginAccount(Activity activity, HashMap<String, Object> argParams, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        PlainLogger.d("FacebookAccountPluginImpl.loginAccount(...) called");
        // argParams is not read. FacebookAccountImpl holds the callback and calls it once the
        // login or profile lookup ends.
        FacebookAccountImpl.getInstance().login(activity, resultCallback);
    }

    @Override
    public void switchAccount(Activity activity, HashMap<String, Object> argParams, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        PlainLogger.w("FacebookAccountPluginImpl.switchAccount(...) called , " +
                "calling this.loginAccount(...) instead");
        // Switching is a plain new login with the same parameters and callback; the current
        // session is not logged out first.
        loginAccount(activity, argParams, resultCallback);
    }

    @Override
    public void bindAccount(Activity activity, HashMap<String, Object> argParams, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        // resultCallback is not called here, so a caller waiting on it gets no reply.
        PlainLogger.w("FacebookAccountPluginImpl.bindAccount(...) called , do nothing for now");
    }

    @Override
    public void unbindAccount(Activity activity, HashMap<String, Object> argParams, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        PlainLogger.w("FacebookAccountPluginImpl.unbindAccount(...) called , do nothing for now");
    }

    @Override
    public void logoutAccount(Activity activity, HashMap<String, Object> argParams, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        PlainLogger.d("FacebookAccountPluginImpl.logoutAccount(...) called");
        try {
            FacebookAccountImpl.getInstance().logout();
            // Success is reported as soon as logOut returns, with account info that holds only the
            // type.
            resultCallback.callback(ResultConstants.SUCCEEDED_CODE,
                                    "succeeded",
                                    new AuthorizedAccountInfo(FacebookAccountImpl.FACEBOOK_ACCOUNT_TYPE));
        }
        catch (Exception e) {
            // An exception from this block becomes UNKNOWN_FAILED_CODE with its message, so the
            // caller still gets a reply.
            resultCallback.callback(ResultConstants.UNKNOWN_FAILED_CODE,
                                    e.getMessage(),
                                    new AuthorizedAccountInfo(FacebookAccountImpl.FACEBOOK_ACCOUNT_TYPE));
        }
    }

    @Override
    public void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> argParams, boolean refreshToken, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        PlainLogger.d("FacebookAccountPluginImpl.retrieveCachedValidAccountInfo(...) called");
        // refreshToken and argParams are ignored. An unexpired current token leads to a direct
        // profile fetch; otherwise the full login screen is shown.
        FacebookAccountImpl.getInstance().acquireUserInfo(activity, resultCallback);
    }
}
