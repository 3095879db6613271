/*
 * Bridges event tracking to an implementation class created by name through reflection, using the
 * same lazy singleton and the same usable flag as the other bridges. Only initialize and the two
 * trackTheEvent overloads reach the loaded implementation; each is guarded by usable and catches
 * any Throwable from it. The lifecycle hooks, the super and dynamic property setters, and the user
 * id and account methods have empty bodies, and the two id getters return the empty string,
 * whether or not an implementation was loaded.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.drataro.commonsdk.utils.ReflectionUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.TrackEventPluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.models.UserAccountInfo;

import java.util.HashMap;

/**
 * The Firebase track event plugin bridge
 *
 */
@SuppressWarnings({"unused"})
class FirebaseTrackEventPluginBridge extends TrackEventPluginProtocol {
    // The Plugin Implementation Class Name
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.bralevex.android.firebase.FirebaseTrackEventPluginImpl";

    // The plugin implementation
    private volatile TrackEventPluginProtocol __PluginImplementation = null;

    // Is the plugin usable
    private final boolean usable;

    // The internal shared instance
    private static volatile FirebaseTrackEventPluginBridge __instance;

    // Double-checked locking on the class object, with a volatile field, so that concurrent first
    // calls still build exactly one bridge.
    @SuppressWarnings({"unused"})
    public static FirebaseTrackEventPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (FirebaseTrackEventPluginBridge.class) {
                if (__instance == null) {
                    __instance = new FirebaseTrackEventPluginBridge();
                }
            }
        }
        return __instance;
    }

    // A Throwable while creating the implementation is logged as a warning and swallowed, so
    // construction itself does not fail.
    private FirebaseTrackEventPluginBridge() {
        // Load the plugin implementor
        try {
            // Create the default instance
            final Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            // A null result or an object that does not extend TrackEventPluginProtocol leaves the
            // implementation null, which makes usable false below.
            if (instance instanceof TrackEventPluginProtocol) {
                this.__PluginImplementation = (TrackEventPluginProtocol) instance;
                // Log about it
                PlainLogger.d("Firebase Track Event Plugin Implementation Loaded Successfully");
            }
        } catch (Throwable thr) {
            // Ignore
            PlainLogger.w("FirebaseTrackEventPluginBridge() called with throwable " + thr);
        }

        // Variable 'usable'
        this.usable = this.__PluginImplementation != null;
    }

    // Lifecycle callbacks are not forwarded, so the loaded implementation never receives
    // application or activity creation through this bridge.
    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> reservedArguments, StatusCallback callback) {
        PlainLogger.d("FirebaseTrackEventPluginBridge.initialize(...) called");
        // A missing implementation is reported as a successful initialization with true; the
        // callback is called without a null check.
        if (!this.usable) {
            callback.onFinished(true);
            return;
        }
        // If the implementation throws, the error is logged and false is reported.
        try {
            // On success the bridge leaves the callback to the implementation and does not report
            // completion itself.
            this.__PluginImplementation.initialize(activity, reservedArguments, callback);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("FirebaseTrackEventPluginBridge.initialize(...) called , throwable:" + thr.getMessage());
            callback.onFinished(false);
        }
    }

    // Overload that takes the event data as a single string; which overload runs is chosen at
    // compile time from the static type of the last argument.
    @Override
    public void trackTheEvent(Context context, String eventName, int eventType, String eventData) {
        PlainLogger.d("FirebaseTrackEventPluginBridge.trackTheEvent(...) called");
        if (!this.usable) return;
        try {
            this.__PluginImplementation.trackTheEvent(context, eventName, eventType, eventData);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("FirebaseTrackEventPluginBridge.trackTheEvent(...) called , throwable:" + thr.getMessage());
        }
    }

    // Map form of the event; the map is handed over as is, without copying or checking it.
    @Override
    public void trackTheEvent(Context context, String eventName, int eventType, HashMap<String, Object> eventParams) {
        PlainLogger.d("FirebaseTrackEventPluginBridge.trackTheEvent(...) called");
        if (!this.usable) return;
        try {
            this.__PluginImplementation.trackTheEvent(context, eventName, eventType, eventParams);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e("FirebaseTrackEventPluginBridge.trackTheEvent(...) called , throwable:" + thr.getMessage());
        }
    }

    // Super properties are dropped here, so they never reach the implementation even when it is
    // loaded.
    @Override
    public void setTheTrackSuperProperties(Context context, HashMap<String, Object> superProperties) {

    }

    @Override
    public void unsetTheTrackSuperProperties() {
    }

    @Override
    public void setTheTrackDynamicProperties(Context context, HashMap<String, Object> dynamicProperties) {
    }

    @Override
    public void unsetTheTrackDynamicProperties() {
    }

    // Returns the empty string in every case, so callers get no device id from this bridge.
    @Override
    public String getTheTrackDeviceUniqueId(Context context) {
        return "";
    }

    // Also the empty string in every case; the setters and unsetters below store nothing, so a set
    // id is never read back.
    @Override
    public String getTheTrackUserDistinctId(Context context) {
        return "";
    }

    @Override
    public void setTheTrackUserDistinctId(Context context, String distinctId) {
    }

    @Override
    public void unsetTheTrackUserDistinctId(Context context) {
    }

    @Override
    public void setTheTrackUserAccountInfo(Context context, UserAccountInfo accountInfo) {
    }

    @Override
    public void unsetTheTrackUserAccountInfo() {
    }
}
