/*
 * Bridges Google account sign-in to an implementation class created by name through reflection,
 * using the same lazy singleton and usable flag as the other bridges. loginAccount and
 * switchAccount copy the caller's arguments into a new map and make sure it has a "googleToken"
 * entry, taking the caller's entry if there is one and otherwise the token from CPSChannelConfig;
 * logoutAccount forwards its arguments unchanged. These three report both a missing implementation
 * and a thrown error through the callback, with code -1, an empty message and an
 * AuthorizedAccountInfo built with 13. The public login, switchAccount and logout helpers wrap
 * them for callers that use FFSocialAuthListener, turning the account info into an FFSocialUser.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalmevia.kds.core.config.CPSChannelConfig;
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
 * The lifecycle hooks, initialize, bindAccount, unbindAccount and retrieveCachedValidAccountInfo
 * have empty bodies, so callbacks passed to them are never invoked.
 */
public class GooglePluginBridge extends AccountPluginProtocol {
    /**
     * The Plugin Implementation Class Name
     */
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.bralevex.android.gp.GoogleAccountPluginImpl";

    /**
     * The plugin implementation
     */
    private volatile AccountPluginProtocol __PluginImplementation;

    /**
     * The internal shared instance
     */
    private static volatile GooglePluginBridge __instance;

    /**
     * Is the plugin usable
     */
    private final boolean usable;

    /**
     * Get the google plugin bridge global shared instance
     *
     * @return The google plugin bridge global shared instance
     */
    public static GooglePluginBridge getInstance() {
        // Double-checked locking with a volatile field: only the first callers take the lock, and
        // exactly one bridge is built.
        if (__instance == null) {
            synchronized (GooglePluginBridge.class) {
                if (__instance == null) {
                    __instance = new GooglePluginBridge();
                }
            }
        }
        return __instance;
    }

    /**
     * Construct a google plugin bridge
     */
    private GooglePluginBridge() {
        // The plugin implementation initialized as null
        this.__PluginImplementation = null;

        // Load the plugin implementor
        try {
            // Create the default instance
            Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            // A null result or an object that is not an AccountPluginProtocol leaves the field
            // null, so usable is false and every account call reports -1.
            if (instance instanceof AccountPluginProtocol) {
                this.__PluginImplementation = (AccountPluginProtocol) instance;

                // Log about it
                PlainLogger.d("Google Plugin Implementation Loaded Successfully");
            }
        } catch (Throwable thr) {
            // Ignore
            PlainLogger.w("GooglePluginBridge() called with throwable " + thr);
        }

        // Variable 'usable'
        this.usable = this.__PluginImplementation != null;
    }

    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Unlike the Firebase bridges, initialize does not call the StatusCallback, on either path.
     */
    @Override
    public void initialize(Activity activity, HashMap<String, Object> reservedArguments, StatusCallback callback) {
    }

    @Override
    public void loginAccount(Activity activity, HashMap<String, Object> reservedArguments, ResultCallback<AuthorizedAccountInfo> callback) {
        PlainLogger.d("GooglePluginBridge.loginAccount(...) called");

        // When the plugin isn't usable
        if (!this.usable) {
            // The callback is called without a null check, so callers must pass one on every path.
            callback.callback(-1, "", new AuthorizedAccountInfo(13));
            return;
        }

        try {
            // A new map is built so the caller's map is never modified; putAll copies the entries
            // themselves, not the values they refer to.
            HashMap<String, Object> $params = new HashMap<>();
            // The configured token is fetched even when the caller already supplies one, so an
            // exception from the config lookup also ends in the catch below.
            String token = CPSChannelConfig.getInstance().getGooglePlaySignInToken();
            if (reservedArguments == null) {
                $params.put("googleToken", token);
            } else {
                $params.putAll(reservedArguments);
                // containsKey is true even for a null value, so a caller's explicit null token is
                // kept. Example: {"googleToken":"abc","x":1} is sent as given, while {"x":1} gains
                // the configured token.
                if (!$params.containsKey("googleToken")) {
                    $params.put("googleToken", token);
                }
            }
            // Log into the account
            this.__PluginImplementation.loginAccount(activity, $params, callback);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("GooglePluginBridge.loginAccount(...) called , throwable:" + thr.getMessage());
            // Exceptions from building the map and from the implementation are both reported with
            // the same -1 result as an unusable bridge.
            callback.callback(-1, "", new AuthorizedAccountInfo(13));
        }
    }

    @Override
    public void bindAccount(Activity activity, HashMap<String, Object> reservedArguments, ResultCallback<AuthorizedAccountInfo> callback) {
    }

    @Override
    public void unbindAccount(Activity activity, HashMap<String, Object> reservedArguments, ResultCallback<AuthorizedAccountInfo> callback) {
    }

    /**
     * Builds the same token-merged map as loginAccount and reports unusability and exceptions in
     * the same way.
     */
    @Override
    public void switchAccount(Activity activity, HashMap<String, Object> reservedArguments, ResultCallback<AuthorizedAccountInfo> callback) {
        PlainLogger.d("GooglePluginBridge.switchAccount(...) called");

        // When the plugin isn't usable
        if (!this.usable) {
            callback.callback(-1, "", new AuthorizedAccountInfo(13));
            return;
        }

        try {
            HashMap<String, Object> $params = new HashMap<>();
            // Fetched before the merge, for the same reason as in loginAccount.
            String token = CPSChannelConfig.getInstance().getGooglePlaySignInToken();
            if (reservedArguments == null) {
                $params.put("googleToken", token);
            } else {
                $params.putAll(reservedArguments);
                // A caller's "googleToken" entry, even a null one, takes priority over the
                // configured token.
                if (!$params.containsKey("googleToken")) {
                    $params.put("googleToken", token);
                }
            }
            // Switch the account
            this.__PluginImplementation.switchAccount(activity, $params, callback);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("GooglePluginBridge.switchAccount(...) called , throwable:" + thr.getMessage());
            callback.callback(-1, "", new AuthorizedAccountInfo(13));
        }
    }

    @Override
    public void logoutAccount(Activity activity, HashMap<String, Object> reservedArguments, ResultCallback<AuthorizedAccountInfo> callback) {
        PlainLogger.d("GooglePluginBridge.logoutAccount(...) called");

        // When the plugin isn't usable
        if (!this.usable) {
            callback.callback(-1, "", new AuthorizedAccountInfo(13));
            return;
        }

        // Logout passes the caller's arguments unchanged, with no token injection, and the map may
        // be null.
        try {
            // Log out the account
            this.__PluginImplementation.logoutAccount(activity, reservedArguments, callback);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("GooglePluginBridge.logoutAccount(...) called , throwable:" + thr.getMessage());
            callback.callback(-1, "", new AuthorizedAccountInfo(13));
        }
    }

    @Override
    public void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> reservedArguments, boolean requiredValid, ResultCallback<AuthorizedAccountInfo> callback) {

    }

    /**
     * This method is used to login into google account external
     *
     * @param activity The activity instance
     * @param token    google id token
     * @param callback auth listener callback
     */
    public void login(Activity activity, String token, FFSocialAuthListener callback) {
        // Log about it
        PlainLogger.d("GooglePluginBridge#start to login with google account");

        // The helper always puts the given token under "googleToken", so loginAccount's
        // containsKey check keeps it and never falls back to the configured token, even when token
        // is null.
        HashMap<String, Object> $params = new HashMap<>();
        $params.put("googleToken", token);
        this.loginAccount(activity, $params, new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int code, String message, AuthorizedAccountInfo data) {
                // Success needs code 0 and non-null data. Any other result, such as the -1 from an
                // unusable bridge, yields an empty FFSocialUser carrying the original code and
                // message, so the listener is called on every path.
                if (code == 0 && data != null) {
                    FFSocialUser user = new FFSocialUser();
                    user.name = data.getName();
                    user.avatar = data.getAvatar();
                    user.id = data.getId();
                    user.email = data.getEmail();
                    user.token = data.getToken();
                    // The user type uses the same number that the failure paths pass to
                    // AuthorizedAccountInfo.
                    user.type = 13;
                    callback.onAuthFinish(code, message, user);
                } else {
                    callback.onAuthFinish(code, message, new FFSocialUser());
                }
            }
        });
    }

    /**
     * This method is used to logout
     *
     * @param activity activity instance
     */
    public void logout(Activity activity) {
        // Log about it
        PlainLogger.d("GooglePluginBridge#start to logout the google account");

        // Sends an empty argument map and ignores the result, so the logout outcome is visible
        // only in the logs.
        this.logoutAccount(activity, new HashMap<String, Object>(), new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int code, String message, AuthorizedAccountInfo data) {
            }
        });
    }

    /**
     * This method is used to switch to another google account
     *
     * @param activity The activity instance
     * @param token    google id token
     * @param callback auth listener callback
     */
    public void switchAccount(Activity activity, String token, FFSocialAuthListener callback) {
        // Log about it
        PlainLogger.d("GooglePluginBridge#start to switch with google account");

        HashMap<String, Object> $params = new HashMap<>();
        $params.put("googleToken", token);
        // The HashMap argument selects the overriding switchAccount above, not this String
        // overload, so there is no recursion.
        this.switchAccount(activity, $params, new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int code, String message, AuthorizedAccountInfo data) {
                // Maps the result to an FFSocialUser with the same rule as login: code 0 with
                // non-null data gives a filled user, and anything else gives an empty one.
                if (code == 0 && data != null) {
                    FFSocialUser user = new FFSocialUser();
                    user.name = data.getName();
                    user.avatar = data.getAvatar();
                    user.id = data.getId();
                    user.email = data.getEmail();
                    user.token = data.getToken();
                    user.type = 13;
                    callback.onAuthFinish(code, message, user);
                } else {
                    callback.onAuthFinish(code, message, new FFSocialUser());
                }
            }
        });
    }
}
