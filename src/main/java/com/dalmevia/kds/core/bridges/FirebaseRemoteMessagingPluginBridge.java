/*
 * Forwards remote push messaging calls to an implementation class that is created by name through
 * reflection, if it can be created. The private constructor makes one attempt and keeps the object
 * only if it extends RemoteMessagingPluginProtocol; the final usable flag records the outcome for
 * the whole life of the instance. Each override logs, returns a fallback when unusable, and
 * otherwise delegates inside a catch of Throwable, so an implementation failure is logged instead
 * of reaching the caller. The bridge is reached through getInstance, which builds the single
 * shared instance lazily.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.drataro.commonsdk.utils.ReflectionUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.RemoteMessagingPluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.listeners.OnRemoteMessageReceivedListener;

import java.util.HashMap;

/**
 * The Firebase remote messaging plugin bridge
 *
 */
@SuppressWarnings({"unused"})
class FirebaseRemoteMessagingPluginBridge extends RemoteMessagingPluginProtocol {

    // The Plugin Implementation Class Name
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.bralevex.android.firebase.FirebaseRemoteMessagingPluginImpl";

    // The plugin implementation
    private volatile RemoteMessagingPluginProtocol __PluginImplementation = null;

    // Is the plugin usable
    private final boolean usable;

    // The internal shared instance
    private static volatile FirebaseRemoteMessagingPluginBridge __instance;

    // Double-checked locking: the outer check skips the lock once the instance exists, and the
    // inner check stops two threads that both saw null from each building a bridge. The volatile
    // field lets other threads see a fully constructed bridge.
    @SuppressWarnings({"unused"})
    public static FirebaseRemoteMessagingPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (FirebaseRemoteMessagingPluginBridge.class) {
                if (__instance == null) {
                    __instance = new FirebaseRemoteMessagingPluginBridge();
                }
            }
        }
        return __instance;
    }

    // Any Throwable from the reflective creation is caught and logged as a warning, so a missing
    // or broken implementation leaves the field null instead of failing getInstance.
    private FirebaseRemoteMessagingPluginBridge() {
        // Load the plugin implementor
        try {
            // Create the default instance
            final Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            // instanceof is false for null as well as for an object of another type, so both cases
            // leave the implementation null and the bridge unusable.
            if (instance instanceof RemoteMessagingPluginProtocol) {
                this.__PluginImplementation = (RemoteMessagingPluginProtocol) instance;
                // Log about it
                PlainLogger.d("Firebase Remote Messaging Plugin Implementation Loaded Successfully");
            }
        } catch (Throwable thr) {
            // Ignore
            PlainLogger.w("FirebaseRemoteMessagingPluginBridge() called with throwable " + thr);
        }

        // Variable 'usable'
        this.usable = this.__PluginImplementation != null;
    }

    @Override
    public void onApplicationCreate(Application application) {
        PlainLogger.d("FirebaseRemoteMessagingPluginBridge.onApplicationCreate(...) called");
        // usable is final and set only in the constructor, so the bridge turns every later call
        // into a no-op once loading has failed.
        if (!this.usable) return;
        try {
            this.__PluginImplementation.onApplicationCreate(application);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("FirebaseRemoteMessagingPluginBridge.onApplicationCreate(...) called , throwable:" + thr.getMessage());
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        PlainLogger.d("FirebaseRemoteMessagingPluginBridge.onActivityCreate(...) called");
        if (!this.usable) return;
        try {
            this.__PluginImplementation.onActivityCreate(activity, savedInstanceState);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("FirebaseRemoteMessagingPluginBridge.onActivityCreate(...) called , throwable:" + thr.getMessage());
        }
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> reservedArguments, StatusCallback callback) {
        PlainLogger.d("FirebaseRemoteMessagingPluginBridge.initialize(...) called");
        // With no implementation, initialization is reported as finished with true rather than as
        // a failure. The callback must be non-null on this path and on the catch path, because it
        // is called without a check.
        if (!this.usable) {
            callback.onFinished(true);
            return;
        }
        // If the implementation throws, the error is logged and false is reported.
        try {
            // On the normal path the bridge never calls the callback itself; only the
            // implementation reports completion through it.
            this.__PluginImplementation.initialize(activity, reservedArguments, callback);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("FirebaseRemoteMessagingPluginBridge.initialize(...) called , throwable:" + thr.getMessage());
            callback.onFinished(false);
        }
    }

    @Override
    public void subscribeTo(Context context, String topic, HashMap<String, Object> reservedArguments) {
        PlainLogger.d("FirebaseRemoteMessagingPluginBridge.subscribeTo(...) called");
        if (!this.usable) return;
        try {
            // The topic and the argument map are passed through unchanged, with no checks on them
            // in the bridge.
            this.__PluginImplementation.subscribeTo(context, topic, reservedArguments);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("FirebaseRemoteMessagingPluginBridge.subscribeTo(...) called , throwable:" + thr.getMessage());
        }
    }

    @Override
    public void unsubscribeFrom(Context context, String topic, HashMap<String, Object> reservedArguments) {
        PlainLogger.d("FirebaseRemoteMessagingPluginBridge.unsubscribeFrom(...) called");
        if (!this.usable) return;
        try {
            this.__PluginImplementation.unsubscribeFrom(context, topic, reservedArguments);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("FirebaseRemoteMessagingPluginBridge.unsubscribeFrom(...) called , throwable:" + thr.getMessage());
        }
    }

    @Override
    public void setOnRemoteMessageReceivedListener(OnRemoteMessageReceivedListener listener) {
        PlainLogger.d("FirebaseRemoteMessagingPluginBridge.setOnRemoteMessageReceivedListener(...) called");
        if (!this.usable) return;
        try {
            this.__PluginImplementation.setOnRemoteMessageReceivedListener(listener);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("FirebaseRemoteMessagingPluginBridge.setOnRemoteMessageReceivedListener(...) called , throwable:" + thr.getMessage());
        }
    }

    @Override
    public String getTheRemotePushToken(Context context) {
        PlainLogger.d("FirebaseRemoteMessagingPluginBridge.getTheRemotePushToken(...) called");
        // An unusable bridge returns the empty string rather than null, and the catch path below
        // does the same, so callers can tell "no token" apart only by emptiness.
        if (!this.usable) return "";
        try {
            return this.__PluginImplementation.getTheRemotePushToken(context);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("FirebaseRemoteMessagingPluginBridge.getTheRemotePushToken(...) called , throwable:" + thr.getMessage());
        }
        return "";
    }

    @Override
    public void requestSystemNotificationPermission(Activity activity, StatusCallback callback) {
        PlainLogger.d("FirebaseRemoteMessagingPluginBridge.requestSystemNotificationPermission(...) called");
        if (!this.usable) {
            // Unlike initialize, an unusable bridge reports false here, so a missing
            // implementation counts as the permission not being granted.
            callback.onFinished(false);
            return;
        }
        // If the implementation throws, the failure is only logged and this method does not call
        // the callback.
        try {
            this.__PluginImplementation.requestSystemNotificationPermission(activity, callback);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("FirebaseRemoteMessagingPluginBridge.requestSystemNotificationPermission(...) called , throwable:" + thr.getMessage());
        }
    }
}
