/*
 * Loads an optional VK account plugin by reflection, at most once, and forwards the account
 * lifecycle and account operations to it, so callers make the same calls whether or not the plugin
 * is present. The private constructor decides usability a single time. Each protocol method logs,
 * then either forwards to the loaded implementation or answers its callback with a failure when
 * there is no plugin or the plugin throws. A second set of convenience overloads builds the params
 * map, calls those protocol methods and turns AuthorizedAccountInfo results into FFSocialUser
 * objects for an FFSocialAuthListener.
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

/**
 * Singleton: the constructor is private, so every caller shares the one instance returned by
 * getInstance and the one plugin it loaded.
 */
public class VKPluginBridge extends AccountPluginProtocol {

    /**
     * Resolved at runtime. If no usable object of this class can be created, the bridge becomes
     * unusable instead of failing to load.
     */
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.bralevex.android.vk.VKAccountPluginImpl";

    /**
     * Assigned only in the constructor. It stays null when loading throws or yields an object that
     * is not an AccountPluginProtocol.
     */
    private volatile AccountPluginProtocol pluginImplementation = null;

    /**
     * Fixed at construction from whether pluginImplementation is non-null. The forwarding methods
     * test this flag before they touch the field.
     */
    private final boolean usable;  // implies whether plugin implementation is available

    /**
     * Volatile, so a thread that reads a non-null reference in getInstance also sees the fields
     * the constructor set.
     */
    private volatile static VKPluginBridge instance;

    /**
     * Double-checked locking. The outer check skips the lock once the bridge exists. The inner
     * check, under the class lock, stops two threads that both saw null from building two bridges
     * and loading the plugin twice.
     */
    public static VKPluginBridge getInstance () {

        if (instance == null) {

            synchronized (VKPluginBridge.class) {
                if(instance == null)
                    instance = new VKPluginBridge();
            }

        }

        return instance;

    }

    /**
     * Any Throwable from loading is caught and logged, including linkage errors from a missing
     * class, so getInstance never fails because of the plugin. An object of the wrong type is
     * dropped without a log.
     */
    private VKPluginBridge () {

        try {

            Object pluginImpl = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);

            if(pluginImpl instanceof AccountPluginProtocol) {
                pluginImplementation = (AccountPluginProtocol) pluginImpl;
                PlainLogger.d("VK Account Plugin Implementation Loaded Successfully");
            }

        } catch (Throwable throwable) {
            PlainLogger.e("VKPluginBridge() called , throwable: " + throwable);
        }

        // Placed after the try/catch so the final field is assigned exactly once on every path,
        // whether loading succeeded, was skipped or threw.
        usable = (pluginImplementation != null);

    }

    /**
     * Neither lifecycle hook has a callback. Without a plugin they return at once, and a plugin
     * exception is only logged and never reaches the caller.
     */
    @Override
    public void onApplicationCreate(Application application) {

        PlainLogger.d("VKPluginBridge.onApplicationCreate(...) called");

        if(!usable)
            return;

        try {
            pluginImplementation.onApplicationCreate(application);
        } catch (Throwable throwable) {
            PlainLogger.e("VKPluginBridge.onApplicationCreate(...) called ,  throwable:" + throwable.getMessage());
        }

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

        PlainLogger.d("VKPluginBridge.onActivityCreate(...) called");

        if(!usable)
            return;

        try {
            pluginImplementation.onActivityCreate(activity, savedInstanceState);
        } catch (Throwable throwable) {
            PlainLogger.e("VKPluginBridge.onActivityCreate(...) called ,  throwable:" + throwable.getMessage());
        }

    }

    @Override
    public void initialize(Activity holderActivity, HashMap<String, Object> params, StatusCallback callback) {

        PlainLogger.d("VKPluginBridge.initialize(...) called");

        if(!usable) {
            callback.onFinished(false);
            return;
        }

        // If the plugin throws here, the exception is logged and false is reported, as without a
        // plugin.
        try {
            pluginImplementation.initialize(holderActivity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("VKPluginBridge.initialize(...) called ,  throwable:" + throwable.getMessage());
            callback.onFinished(false);
        }

    }

    /**
     * Without a plugin, or if the plugin throws synchronously, the callback gets code -1, an empty
     * message and a null result. Otherwise the plugin is responsible for calling the callback.
     * switchAccount, bindAccount, unbindAccount, logoutAccount and retrieveCachedValidAccountInfo
     * below follow the same pattern.
     */
    @Override
    public void loginAccount(Activity holderActivity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {

        PlainLogger.d("VKPluginBridge.loginAccount(...) called");

        if(!usable) {
            callback.callback(-1, "", null);
            return;
        }

        try {
            pluginImplementation.loginAccount(holderActivity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("VKPluginBridge.loginAccount(...) called ,  throwable:" + throwable.getMessage());
            callback.callback(-1, "", null);
        }

    }

    /**
     * Same forwarding and failure reply as loginAccount.
     */
    @Override
    public void switchAccount(Activity holderActivity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {

        PlainLogger.d("VKPluginBridge.switchAccount(...) called");

        if(!usable) {
            callback.callback(-1, "", null);
            return;
        }

        try {
            pluginImplementation.switchAccount(holderActivity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("VKPluginBridge.switchAccount(...) called ,  throwable:" + throwable.getMessage());
            callback.callback(-1, "", null);
        }

    }

    /**
     * Same forwarding and failure reply as loginAccount.
     */
    @Override
    public void bindAccount(Activity holderActivity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {

        PlainLogger.d("VKPluginBridge.bindAccount(...) called");

        if(!usable) {
            callback.callback(-1, "", null);
            return;
        }

        try {
            pluginImplementation.bindAccount(holderActivity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("VKPluginBridge.bindAccount(...) called ,  throwable:" + throwable.getMessage());
            callback.callback(-1, "", null);
        }

    }

    /**
     * Same forwarding and failure reply as loginAccount.
     */
    @Override
    public void unbindAccount(Activity holderActivity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {

        PlainLogger.d("VKPluginBridge.unbindAccount(...) called");

        if(!usable) {
            callback.callback(-1, "", null);
            return;
        }

        try {
            pluginImplementation.unbindAccount(holderActivity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("VKPluginBridge.unbindAccount(...) called ,  throwable:" + throwable.getMessage());
            callback.callback(-1, "", null);
        }

    }

    /**
     * Same forwarding and failure reply as loginAccount.
     */
    @Override
    public void logoutAccount(Activity holderActivity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {

        PlainLogger.d("VKPluginBridge.logoutAccount(...) called");

        if(!usable) {
            callback.callback(-1, "", null);
            return;
        }

        try {
            pluginImplementation.logoutAccount(holderActivity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("VKPluginBridge.logoutAccount(...) called ,  throwable:" + throwable.getMessage());
            callback.callback(-1, "", null);
        }

    }

    /**
     * Here silentMode is a separate argument passed straight through. The convenience
     * switchAccount puts it in params instead.
     */
    @Override
    public void retrieveCachedValidAccountInfo(Activity holderActivity, HashMap<String, Object> params, boolean silentMode, ResultCallback<AuthorizedAccountInfo> callback) {

        PlainLogger.d("VKPluginBridge.retrieveCachedValidAccountInfo(...) called");

        if(!usable) {
            callback.callback(-1, "", null);
            return;
        }

        try {
            pluginImplementation.retrieveCachedValidAccountInfo(holderActivity, params, silentMode, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("VKPluginBridge.retrieveCachedValidAccountInfo(...) called ,  throwable:" + throwable.getMessage());
            callback.callback(-1, "", null);
        }

    }


    /**
     * Wraps configJson in params under the key "configJson". The StatusCallback ignores its
     * status, so a caller that needs to know whether initialization succeeded must use the
     * three-argument overload.
     */
    public void initialize(Activity holderActivity, String configJson) {
        PlainLogger.d("VKPluginBridge#start to initialize");

        HashMap<String, Object> params = new HashMap<>();
        params.put("configJson", configJson);

        this.initialize(holderActivity, params, new StatusCallback() {
            @Override
            public void onFinished(boolean status) {
            }
        });
    }

    /**
     * Starts with an empty params map. The callback converts the plugin's result into an
     * FFSocialUser before it reaches authCallback, passing code and message through unchanged.
     */
    public void loginAccount(Activity holderActivity, FFSocialAuthListener authCallback) {
        PlainLogger.d("VKPluginBridge#start to login with vk account");

        HashMap<String, Object> params = new HashMap<>();
        this.loginAccount(holderActivity, params, new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int code, String message, AuthorizedAccountInfo result) {
                // Success needs both code 0 and a non-null result. Code 0 with a null result takes
                // the failure branch.
                if (code == 0 && result != null) {
                    FFSocialUser ffSocialUser = new FFSocialUser();
                    ffSocialUser.id = result.getId();
                    ffSocialUser.name = result.getName();
                    ffSocialUser.email = result.getEmail();
                    ffSocialUser.avatar = result.getAvatar();
                    ffSocialUser.token = result.getToken();
                    ffSocialUser.tokenSecret = result.getTokenSecret();
                    // The same type value is set in all four conversions in this class.
                    ffSocialUser.type = 21;
                    authCallback.onAuthFinish(code, message, ffSocialUser);
                } else {
                    // On failure a new empty FFSocialUser is passed instead of null, so listeners
                    // never receive a null user. For example, with no plugin loaded the listener
                    // gets (-1, "", empty user).
                    authCallback.onAuthFinish(code, message, new FFSocialUser());
                }
            }
        });
    }

    /**
     * silentMode is boxed into params under the key "silentMode". The result is converted exactly
     * as in loginAccount.
     */
    public void switchAccount(Activity holderActivity, boolean silentMode, FFSocialAuthListener authCallback) {
        PlainLogger.d("VKPluginBridge#start to switch with vk account");

        HashMap<String, Object> params = new HashMap<>();
        params.put("silentMode", silentMode);

        this.switchAccount(holderActivity, params, new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int code, String message, AuthorizedAccountInfo result) {
                if (code == 0 && result != null) {
                    FFSocialUser ffSocialUser = new FFSocialUser();
                    ffSocialUser.id = result.getId();
                    ffSocialUser.name = result.getName();
                    ffSocialUser.email = result.getEmail();
                    ffSocialUser.avatar = result.getAvatar();
                    ffSocialUser.token = result.getToken();
                    ffSocialUser.tokenSecret = result.getTokenSecret();
                    ffSocialUser.type = 21;

                    authCallback.onAuthFinish(code, message, ffSocialUser);
                } else {
                    authCallback.onAuthFinish(code, message, new FFSocialUser());
                }
            }
        });
    }

    /**
     * Empty params. The result is converted exactly as in loginAccount.
     */
    public void bindAccount(Activity holderActivity, FFSocialAuthListener authCallback) {
        PlainLogger.d("VKPluginBridge#start to bind with vk account");

        HashMap<String, Object> params = new HashMap<>();
        this.bindAccount(holderActivity, params, new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int code, String message, AuthorizedAccountInfo result) {
                if (code == 0 && result != null) {
                    FFSocialUser ffSocialUser = new FFSocialUser();
                    ffSocialUser.id = result.getId();
                    ffSocialUser.name = result.getName();
                    ffSocialUser.email = result.getEmail();
                    ffSocialUser.avatar = result.getAvatar();
                    ffSocialUser.token = result.getToken();
                    ffSocialUser.tokenSecret = result.getTokenSecret();
                    ffSocialUser.type = 21;

                    authCallback.onAuthFinish(code, message, ffSocialUser);
                } else {
                    authCallback.onAuthFinish(code, message, new FFSocialUser());
                }
            }
        });
    }

    /**
     * Empty params. The result is converted exactly as in loginAccount.
     */
    public void unbindAccount(Activity holderActivity, FFSocialAuthListener authCallback) {
        PlainLogger.d("VKPluginBridge#start to unbind with vk account");

        HashMap<String, Object> params = new HashMap<>();
        this.unbindAccount(holderActivity, params, new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int code, String message, AuthorizedAccountInfo result) {
                if (code == 0 && result != null) {
                    FFSocialUser ffSocialUser = new FFSocialUser();
                    ffSocialUser.id = result.getId();
                    ffSocialUser.name = result.getName();
                    ffSocialUser.email = result.getEmail();
                    ffSocialUser.avatar = result.getAvatar();
                    ffSocialUser.token = result.getToken();
                    ffSocialUser.tokenSecret = result.getTokenSecret();
                    ffSocialUser.type = 21;

                    authCallback.onAuthFinish(code, message, ffSocialUser);
                } else {
                    authCallback.onAuthFinish(code, message, new FFSocialUser());
                }
            }
        });
    }

    /**
     * The callback ignores its outcome, so this overload gives no success or failure signal. Use
     * the three-argument logoutAccount to observe the result.
     */
    public void logoutAccount(Activity holderActivity) {
        PlainLogger.d("VKPluginBridge#start to logout the vk account");

        HashMap<String, Object> params = new HashMap<>();
        this.logoutAccount(holderActivity, params, new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int code, String message, AuthorizedAccountInfo result) {

            }
        });
    }
}
