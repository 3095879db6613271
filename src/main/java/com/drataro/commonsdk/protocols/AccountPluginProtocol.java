/*
 * Declares the account operations a plugin must supply: login, bind, unbind, switch, logout, and
 * fetching cached account info. Each takes the calling Activity and a loose key-value map of
 * inputs, and answers through a ResultCallback that carries a code, extra text and an
 * AuthorizedAccountInfo.
 */
package com.drataro.commonsdk.protocols;

import android.app.Activity;

import com.drataro.commonsdk.protocols.callbacks.ResultCallback;
import com.drataro.commonsdk.protocols.models.AuthorizedAccountInfo;

import java.util.HashMap;

public abstract class AccountPluginProtocol extends BasePluginProtocol {
    public abstract void loginAccount(Activity context, HashMap<String, Object> loginInfo, ResultCallback<AuthorizedAccountInfo> resultCallback);
    public abstract void bindAccount(Activity context, HashMap<String, Object> bindInfo, ResultCallback<AuthorizedAccountInfo> resultCallback);
    public abstract void unbindAccount(Activity context, HashMap<String, Object> unbindInfo, ResultCallback<AuthorizedAccountInfo> resultCallback);
    public abstract void switchAccount(Activity context, HashMap<String, Object> switchInfo, ResultCallback<AuthorizedAccountInfo> resultCallback);
    public abstract void logoutAccount(Activity context, HashMap<String, Object> logoutInfo, ResultCallback<AuthorizedAccountInfo> resultCallback);
    /**
     * needVerify is handed to the implementation unchanged; what a check involves is left to the
     * subclass.
     */
    public abstract void retrieveCachedValidAccountInfo(Activity context, HashMap<String, Object> retrieveInfo, boolean needVerify, ResultCallback<AuthorizedAccountInfo> resultCallback);
}
