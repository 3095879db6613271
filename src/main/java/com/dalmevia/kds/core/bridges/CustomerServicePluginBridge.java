/*
 * Forwards customer-service calls to a plugin implementation that is loaded by class name through
 * reflection once, when the single shared bridge is first requested. If loading throws, or yields
 * an object that is not a CustomerServicePluginProtocol, the bridge is marked unusable. Every call
 * then returns without effect, except initialize, which reports false. Each forwarding method logs
 * the call, checks that flag, and then calls the plugin inside a catch of Throwable, so plugin
 * errors are logged instead of reaching the caller.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.utils.ReflectionUtils;
import com.drataro.commonsdk.protocols.CustomerServicePluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.listeners.UnreadMessageCountListener;
import com.drataro.commonsdk.protocols.models.UserAccountInfo;

import java.util.HashMap;

public class CustomerServicePluginBridge extends CustomerServicePluginProtocol {

    /**
     * Looked up only in the constructor; if this class is not on the classpath, the bridge stays
     * unusable instead of failing.
     */
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.bralevex.android.aihelp.AIHelpSupportPluginImpl";

    /**
     * Volatile so that the double-checked locking in getInstance does not hand out a partly built
     * bridge.
     */
    private static volatile CustomerServicePluginBridge __instance = null;

    /**
     * Assigned only in the constructor, and only when the loaded object implements the protocol.
     */
    private volatile CustomerServicePluginProtocol __PluginImplementation = null;

    /**
     * Fixed at construction, so a plugin that becomes available later is not picked up by this
     * bridge.
     */
    private final boolean usable;

    /**
     * Checks once without the lock and again inside it, so concurrent first calls create just one
     * bridge.
     */
    public static CustomerServicePluginBridge getInstance() {
        if (__instance == null) {
            synchronized (CustomerServicePluginBridge.class) {
                if (__instance == null) {
                    __instance = new CustomerServicePluginBridge();
                }
            }
        }
        return __instance;
    }

    private CustomerServicePluginBridge() {
        try {
            // Catching Throwable also covers class-loading and linkage errors, which are not
            // Exceptions.
            Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            // A null result also fails this test, which leaves the implementation null.
            if (instance instanceof CustomerServicePluginProtocol) {
                __PluginImplementation = (CustomerServicePluginProtocol) instance;
                PlainLogger.d("AIHelp Support Plugin Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
            PlainLogger.w("CustomerServicePluginBridge() called with throwable " + throwable);
        }
        usable = __PluginImplementation != null;
    }

    @Override
    public void onApplicationCreate(Application application) {
        PlainLogger.d("CustomerServicePluginBridge.onApplicationCreate(...) called");
        // Lifecycle hooks are skipped silently when no plugin loaded.
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.onApplicationCreate(application);
        } catch (Throwable throwable) {
            PlainLogger.e("CustomerServicePluginBridge.onApplicationCreate(...) called , " + " throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        PlainLogger.d("CustomerServicePluginBridge.onActivityCreate(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.onActivityCreate(activity, savedInstanceState);
        } catch (Throwable throwable) {
            PlainLogger.e("CustomerServicePluginBridge.onActivityCreate(...) called , " + " throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> params, StatusCallback callback) {
        PlainLogger.d("CustomerServicePluginBridge.initialize(...) called");
        // The callback still receives a result, false, so callers waiting on initialization get an
        // answer; the callback must be non-null here.
        if (!usable) {
            callback.onFinished(false);
            return;
        }
        try {
            // If the plugin throws here, the error is logged and false is reported.
            __PluginImplementation.initialize(activity, params, callback);
        } catch (Throwable throwable) {
            // getMessage may return null, which the log shows as the text null.
            PlainLogger.e("CustomerServicePluginBridge.initialize(...) called , " + " throwable:" + throwable.getMessage());
            callback.onFinished(false);
        }
    }

    @Override
    public void showCustomerServiceHelpUI(HashMap<String, Object> params) {
        PlainLogger.d("CustomerServicePluginBridge.showCustomerServiceHelpUI(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.showCustomerServiceHelpUI(params);
        } catch (Throwable throwable) {
            PlainLogger.e("CustomerServicePluginBridge.showCustomerServiceHelpUI(...) called , " + " throwable:" + throwable.getMessage());
        }
    }

    /**
     * The account info is passed to the plugin as given; it is dropped when no plugin loaded.
     */
    @Override
    public void updateCustomerServiceUserInfo(UserAccountInfo accountInfo) {
        PlainLogger.d("CustomerServicePluginBridge.updateCustomerServiceUserInfo(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.updateCustomerServiceUserInfo(accountInfo);
        } catch (Throwable throwable) {
            PlainLogger.e("CustomerServicePluginBridge.updateCustomerServiceUserInfo(...) called , " + " throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void resetCustomerServiceUserInfo() {
        PlainLogger.d("CustomerServicePluginBridge.resetCustomerServiceUserInfo(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.resetCustomerServiceUserInfo();
        } catch (Throwable throwable) {
            PlainLogger.e("CustomerServicePluginBridge.resetCustomerServiceUserInfo(...) called , " + " throwable:" + throwable.getMessage());
        }
    }

    /**
     * The listener is handed to the plugin; with no plugin it is never registered, so this bridge
     * delivers no counts.
     */
    @Override
    public void setCustomerServiceUnreadMessageCountListener(UnreadMessageCountListener listener) {
        PlainLogger.d("CustomerServicePluginBridge.setCustomerServiceUnreadMessageCountListener(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.setCustomerServiceUnreadMessageCountListener(listener);
        } catch (Throwable throwable) {
            PlainLogger.e("CustomerServicePluginBridge.setCustomerServiceUnreadMessageCountListener(...) called , " + " throwable:" + throwable.getMessage());
        }
    }

    /**
     * The push token is forwarded as given and is dropped when the plugin is missing.
     */
    @Override
    public void setCustomerServicePushToken(String pushToken) {
        PlainLogger.d("CustomerServicePluginBridge.setCustomerServicePushToken(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.setCustomerServicePushToken(pushToken);
        } catch (Throwable throwable) {
            PlainLogger.e("CustomerServicePluginBridge.setCustomerServicePushToken(...) called , " + " throwable:" + throwable.getMessage());
        }
    }
}
