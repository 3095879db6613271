/*
 * Wraps a Facebook account plugin that is loaded by class name through reflection when the single
 * shared bridge is first created. Only login, logout and cached-account retrieval reach the
 * plugin. initialize reports success at once, the lifecycle hooks do nothing, and switch, bind and
 * unbind always fail. Failure is reported as code -1 with an empty message and null info, both
 * when no plugin loaded and when the plugin throws. The overloads that take an
 * FFSocialAuthListener turn an AuthorizedAccountInfo into an FFSocialUser of type 10.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalmevia.kds.core.social.FFSocialAuthListener;
import com.dalmevia.kds.core.social.FFSocialUser;
import com.drataro.commonsdk.utils.ReflectionUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.AccountPluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.ResultCallback;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.models.AuthorizedAccountInfo;

import java.util.HashMap;

public class FacebookPluginBridge extends AccountPluginProtocol {

    /**
     * Resolved only once, in the constructor; a missing class leaves the bridge unusable instead
     * of failing.
     */
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.bralevex.android.fb.FacebookAccountPluginImpl";

    private static volatile FacebookPluginBridge __instance = null;

    /**
     * Assigned only in the constructor, and stays null unless the loaded object implements
     * AccountPluginProtocol.
     */
    private volatile AccountPluginProtocol __PluginImplementation = null;

    private final boolean usable;

    /**
     * Double-checked locking: checks without the lock first, then again inside it, so concurrent
     * first calls build just one bridge.
     */
    public static FacebookPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (FacebookPluginBridge.class) {
                if (__instance == null) {
                    __instance = new FacebookPluginBridge();
                }
            }
        }
        return __instance;
    }

    private FacebookPluginBridge() {
        try {
            // Any Throwable from loading is logged as a warning, including errors that are not
            // Exceptions.
            Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (instance instanceof AccountPluginProtocol) {
                __PluginImplementation = (AccountPluginProtocol) instance;
                PlainLogger.d("Facebook Plugin Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
            PlainLogger.w("FacebookPluginBridge() called with throwable " + throwable);
        }
        // Computed once; each forwarding method tests this before touching the plugin.
        usable = __PluginImplementation != null;
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> params, StatusCallback callback) {
        // Reports success without calling the plugin, even when none loaded; a missing plugin
        // shows up only as -1 from login, logout or retrieval.
        callback.onFinished(true);
    }

    /**
     * The lifecycle hooks are not forwarded to the plugin.
     */
    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void loginAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        PlainLogger.d("FacebookPluginBridge.loginAccount(...) called");
        if (!usable) {
            // Code -1 with an empty message and null info is the failure shape that every method
            // here uses.
            callback.callback(-1, "", null);
            return;
        }
        try {
            // If the plugin throws, the error is logged and -1 is reported, as without a plugin.
            __PluginImplementation.loginAccount(activity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("FacebookPluginBridge.loginAccount(...) called , " + " throwable:" + throwable.getMessage());
            callback.callback(-1, "", null);
        }
    }

    @Override
    public void switchAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        // Not supported through this bridge: it always fails with -1.
        callback.callback(-1, "", null);
    }

    @Override
    public void bindAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        callback.callback(-1, "", null);
    }

    @Override
    public void unbindAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        callback.callback(-1, "", null);
    }

    @Override
    public void logoutAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        PlainLogger.d("FacebookPluginBridge.logoutAccount(...) called");
        // Same guard as login: with no plugin, the callback gets -1 right away.
        if (!usable) {
            callback.callback(-1, "", null);
            return;
        }
        try {
            __PluginImplementation.logoutAccount(activity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("FacebookPluginBridge.logoutAccount(...) called , " + " throwable:" + throwable.getMessage());
            callback.callback(-1, "", null);
        }
    }

    @Override
    public void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> params, boolean fetchTheToken, ResultCallback<AuthorizedAccountInfo> callback) {
        PlainLogger.d("FacebookPluginBridge.retrieveCachedValidAccountInfo(...) called");
        if (!usable) {
            callback.callback(-1, "", null);
            return;
        }
        try {
            __PluginImplementation.retrieveCachedValidAccountInfo(activity, params, fetchTheToken, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("FacebookPluginBridge.retrieveCachedValidAccountInfo(...) called , " + " throwable:" + throwable.getMessage());
            callback.callback(-1, "", null);
        }
    }

    /**
     * Calls the protocol login with empty params and adapts its result for an
     * FFSocialAuthListener.
     */
    public void loginAccount(Activity activity, FFSocialAuthListener authListener) {
        PlainLogger.d("FacebookPluginBridge#start to login with facebook account");
        loginAccount(activity, new HashMap<>(), new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int code, String message, AuthorizedAccountInfo info) {
                // Success needs code 0 and non-null info. In any other case, such as -1 from a
                // missing plugin, the listener gets the code, the message and an empty
                // FFSocialUser, never null.
                if (code == 0 && info != null) {
                    FFSocialUser user = new FFSocialUser();
                    user.avatar = info.getAvatar();
                    user.email = info.getEmail();
                    user.name = info.getName();
                    user.id = info.getId();
                    user.token = info.getToken();
                    // Type 10 is the key that FFUserInfo.toJSON reads for facebookSocialData, so a
                    // user stored with setBindInfo(10, user) appears there.
                    user.type = 10;
                    authListener.onAuthFinish(code, message, user);
                } else {
                    authListener.onAuthFinish(code, message, new FFSocialUser());
                }
            }
        });
    }

    /**
     * Uses the same mapping as login, but reads the plugin's cached account with fetchTheToken set
     * to true.
     */
    public void acquireUserInfo(Activity activity, FFSocialAuthListener authListener) {
        PlainLogger.d("FacebookPluginBridge#start to retrieve the facebook account info");
        retrieveCachedValidAccountInfo(activity, new HashMap<>(), true, new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int code, String message, AuthorizedAccountInfo info) {
                if (code == 0 && info != null) {
                    FFSocialUser user = new FFSocialUser();
                    user.avatar = info.getAvatar();
                    user.email = info.getEmail();
                    user.name = info.getName();
                    user.id = info.getId();
                    user.token = info.getToken();
                    user.type = 10;
                    authListener.onAuthFinish(code, message, user);
                } else {
                    authListener.onAuthFinish(code, message, new FFSocialUser());
                }
            }
        });
    }

    /**
     * The logout result, whether success or failure, is discarded.
     */
    public void logoutAccount(Activity activity) {
        PlainLogger.d("FacebookPluginBridge#start to logout the facebook account");
        logoutAccount(activity, new HashMap<>(), new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int code, String message, AuthorizedAccountInfo info) {
            }
        });
    }
}
