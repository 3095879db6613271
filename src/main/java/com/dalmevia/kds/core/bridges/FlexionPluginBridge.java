/*
 * Forwards Flexion payment calls to an implementation created by name through reflection and held
 * as a FlexionPluginProtocol. Unlike the other bridges, it implements the protocol interface
 * rather than extending a base class, and it prefixes its log lines with a tag. Construction sets
 * the final usable flag once; each method then returns early when unusable or delegates inside a
 * catch of Throwable. Only initPay tells the caller about a missing implementation, through the
 * pay listener; the other methods return silently.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.protocols.FlexionPluginProtocol;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.utils.ReflectionUtils;

import java.util.List;

public class FlexionPluginBridge implements FlexionPluginProtocol {
    /**
     * Prefix for every log line of this bridge, so its messages can be filtered together.
     */
    private static final String TAG = "FlexionPluginBridge#";
    // The Plugin Implementation Class Name
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.platform.flexion.FlexionPluginImpl";

    // The plugin implementation
    private volatile FlexionPluginProtocol __PluginImplementation = null;

    // Is the plugin usable
    private final boolean usable;

    // The internal shared instance
    private static volatile FlexionPluginBridge __instance;

    /**
     * Get the global shared instance
     *
     * @return The Flexion plugin bridge's global shared instance
     */
    public static FlexionPluginBridge getInstance() {
        // Lazily creates the single bridge; the second null check inside the lock stops two racing
        // threads from each constructing one.
        if (__instance == null) {
            synchronized (FlexionPluginBridge.class) {
                if (__instance == null) {
                    __instance = new FlexionPluginBridge();
                }
            }
        }
        return __instance;
    }

    /**
     * Any Throwable from reflective creation is logged and swallowed, leaving the implementation
     * null.
     */
    private FlexionPluginBridge() {
        // Load the plugin implementor
        try {
            // Create the default instance
            Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            // A null or incompatible object leaves the field null, so usable becomes false.
            if (instance instanceof FlexionPluginProtocol) {
                this.__PluginImplementation = (FlexionPluginProtocol) instance;
                // Log about it
                PlainLogger.d("Flexion Plugin Implementation Loaded Successfully");
            }
        } catch (Throwable thr) {
            // Ignore
            PlainLogger.w("FlexionPluginBridge() called with throwable: " + thr);
        }

        // Variable 'usable'
        this.usable = this.__PluginImplementation != null;
    }


    @Override
    public void initPay(Activity activity, GlobalPayListener callback) {
        PlainLogger.d(TAG + "initPay(...) called");
        // With no implementation, initialization fails immediately through the listener with code
        // -500, an empty message and null data.
        if (!this.usable) {
            // A null listener is allowed here; the failure is then only visible in the logs.
            if (callback != null) {
                callback.onPayFinish(-500, "", null);
            }
            return;
        }
        // A throwable from the implementation is logged, but the listener is not called on this
        // path.
        try {
            this.__PluginImplementation.initPay(activity, callback);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e(TAG + "initPay(...) called with throwable: " + thr);
        }
    }

    @Override
    public void enterGame() {
        PlainLogger.d(TAG + "enterGame() called");
        if (!this.usable) return;
        try {
            this.__PluginImplementation.enterGame();
        } catch (Throwable thr) {
            PlainLogger.e(TAG + "enterGame() called with throwable: " + thr);
        }
    }

    /**
     * The list of ids is passed on unchanged; an unusable bridge returns without reporting
     * anything.
     */
    @Override
    public void queryProductDetails(List<String> productId) {
        PlainLogger.d(TAG + "queryProductDetails(...) called");
        if (!this.usable) return;
        try {
            this.__PluginImplementation.queryProductDetails(productId);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e(TAG + "queryProductDetails(...) called with throwable:" + thr);
        }
    }

    @Override
    public void pay(Activity activity, FFProduct product) {
        PlainLogger.d(TAG + "pay(...) called");
        // When unusable, the purchase request is dropped without telling the caller; only the
        // debug log records the call.
        if (!this.usable) return;
        try {
            this.__PluginImplementation.pay(activity, product);
        } catch (Throwable thr) {
            // Log about it
            PlainLogger.e(TAG + "pay(...) called with throwable: " + thr);
        }
    }

    @Override
    public void storeDetails() {
        PlainLogger.d(TAG + "storeDetails() called");
        if (!this.usable) return;
        // Delegates inside the same catch of Throwable, so implementation errors are only logged.
        try {
            this.__PluginImplementation.storeDetails();
        } catch (Throwable thr) {
            // log about it
            PlainLogger.e(TAG + "storeDetails() called with throwable: " + thr);
        }
    }
}
