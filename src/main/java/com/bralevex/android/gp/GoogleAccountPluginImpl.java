/*
 * Plugs the Google account flows into the account plugin protocol. Login and switch read
 * "googleToken" from the options map and hand it to GoogleAccountImpl. Logout goes to
 * GoogleAccountImpl.logout, and an exception thrown during that call becomes a failure callback.
 * initialize reports success at once. Bind, unbind and cached-account lookup only log a warning
 * and never call their callbacks.
 */
package com.bralevex.android.gp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drataro.commonsdk.common.MapUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.AccountPluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.ResultCallback;
import com.drataro.commonsdk.protocols.callbacks.ResultConstants;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.models.AuthorizedAccountInfo;

import java.util.HashMap;

public class GoogleAccountPluginImpl extends AccountPluginProtocol {

    @Override
    public void onApplicationCreate(Application application) {
        PlainLogger.d("GoogleAccountPluginImpl.onApplicationCreate(...) called , do nothing for now");
        // do nothing for now
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        PlainLogger.d("GoogleAccountPluginImpl.onActivityCreate(...) called , do nothing for now");
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> options,
                           StatusCallback statusCallback) {
        PlainLogger.d("GoogleAccountPluginImpl.initialize(...) called , do nothing for now");
        // Reports success synchronously on the caller's thread, with nothing set up first.
        statusCallback.onFinished(true);
    }

    @Override
    public void loginAccount(Activity activity, HashMap<String, Object> options,
                             ResultCallback<AuthorizedAccountInfo> loginResultCallback) {
        PlainLogger.d("GoogleAccountPluginImpl.loginAccount(...) called");
        // The token key must be "googleToken"; whatever MapUtils returns for a missing key is
        // passed on, and GoogleAccountImpl only logs an empty token.
        final String googleToken = MapUtils.getStringValueFromMap("googleToken", options);
        GoogleAccountImpl.getInstance().login(activity, googleToken, loginResultCallback);
    }

    @Override
    public void switchAccount(Activity activity, HashMap<String, Object> options,
                              ResultCallback<AuthorizedAccountInfo> loginResultCallback) {
        PlainLogger.d("GoogleAccountPluginImpl.switchAccount(...) called");
        final String googleToken = MapUtils.getStringValueFromMap("googleToken", options);
        // Like loginAccount, but GoogleAccountImpl starts the activity with type "logout".
        GoogleAccountImpl.getInstance().switchAccount(activity, googleToken, loginResultCallback);
    }

    @Override
    public void bindAccount(Activity activity, HashMap<String, Object> validation,
                            ResultCallback<AuthorizedAccountInfo> resultCallback) {
        // The callback is never invoked, so a caller waiting on it gets no result.
        PlainLogger.w("GoogleAccountPluginImpl.bindAccount(...) called , do nothing for now");
        // do nothing for now
    }

    @Override
    public void unbindAccount(Activity activity, HashMap<String, Object> validation,
                              ResultCallback<AuthorizedAccountInfo> resultCallback) {
        // As with bindAccount, the callback is never invoked.
        PlainLogger.w("GoogleAccountPluginImpl.unbindAccount(...) called , do nothing for now");
        // do nothing for now
    }

    @Override
    public void logoutAccount(Activity activity, HashMap<String, Object> options,
                              ResultCallback<AuthorizedAccountInfo> loginResultCallback) {
        PlainLogger.d("GoogleAccountPluginImpl.logoutAccount(...) called");
        try {
            // Only exceptions thrown synchronously by this call, such as while creating the
            // credential manager, reach the catch; failures in the async clear arrive through
            // logout's own error callback.
            GoogleAccountImpl.getInstance().logout(activity, loginResultCallback);
        } catch (Exception e) {
            loginResultCallback.callback(ResultConstants.UNKNOWN_FAILED_CODE, e.getMessage(),
                    new AuthorizedAccountInfo(GoogleAccountImpl.GOOGLE_ACCOUNT_TYPE));
        }
    }

    @Override
    public void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> options,
                                               boolean silently, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        // The callback is never invoked, so a silent or interactive lookup gets no result.
        PlainLogger.w("GoogleAccountPluginImpl.retrieveCachedValidAccountInfo(...) called , do nothing for now");
        // do nothing for now
    }
}
