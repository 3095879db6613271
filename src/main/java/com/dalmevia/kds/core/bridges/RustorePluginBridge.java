/*
 * Forwards activity lifecycle events, review requests and the payment flow to a plugin object
 * built by reflection from a fixed class name. It works through one lazily created shared instance
 * whose constructor tries the load once and fixes usable. onCreate and onNewIntent pass the
 * activity, saved state and intent on unchanged. When usable is false, only initPay answers its
 * listener; every other method just returns. Each forwarded call runs inside a try that logs and
 * swallows any Throwable the plugin throws.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmevia.kds.core.listener.IReviewListener;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.protocols.RustorePluginProtocol;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.utils.ReflectionUtils;

import java.util.List;

public class RustorePluginBridge extends RustorePluginProtocol {

    /**
     * Initialization-on-demand holder: INS is built once by the JVM when getInstance first touches
     * Holder.
     */
    private static class Holder {
        public static volatile RustorePluginBridge INS = new RustorePluginBridge();
    }

    public static RustorePluginBridge getInstance() {
        return Holder.INS;
    }

    private volatile RustorePluginProtocol pluginImplementation = null;
    private final boolean usable;
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.platform.rustore.RustorePluginImpl";

    private RustorePluginBridge() {
        // Single-pass block: the body runs once and either break leaves it, so a wrong type or a
        // caught Throwable leaves pluginImplementation null.
        do {
            try {
                Object obj = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
                if (obj instanceof RustorePluginProtocol) {
                    pluginImplementation = (RustorePluginProtocol) obj;
                    PlainLogger.d("Rustore Plugin Implementation Loaded Successfully");
                    break;
                }
            } catch (Throwable throwable) {
                PlainLogger.w("RustorePluginBridge() called with throwable " + throwable);
            }
            break;
        } while (true);
        usable = pluginImplementation != null;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, Intent intent) {
        PlainLogger.d("RustorePluginBridge.onCreate(...) called");
        if (!usable) return;
        try {
            pluginImplementation.onCreate(activity, savedInstanceState, intent);
        } catch (Throwable throwable) {
            PlainLogger.e("RustorePluginBridge.onCreate(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        PlainLogger.d("RustorePluginBridge.onNewIntent(...) called");
        if (!usable) return;
        try {
            pluginImplementation.onNewIntent(activity, intent);
        } catch (Throwable throwable) {
            PlainLogger.e("RustorePluginBridge.onNewIntent(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void requestReview(Activity activity, IReviewListener listener) {
        PlainLogger.d("RustorePluginBridge.requestReview(...) called");
        // With no plugin the listener is never called, whereas GpstorePluginBridge.requestReview
        // reports true in that case.
        if (!usable) return;
        try {
            pluginImplementation.requestReview(activity, listener);
        } catch (Throwable throwable) {
            PlainLogger.e("RustorePluginBridge.requestReview(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void initPay(Activity activity, GlobalPayListener listener) {
        PlainLogger.d("RustorePluginBridge.initPay(...) called");
        // listener is not null-checked and this call is outside the try, so it must be non-null;
        // it receives -500 with an empty message and null data.
        if (!usable) {
            listener.onPayFinish(-500, "", null);
            return;
        }
        // If the plugin throws, the error is only logged and this bridge does not call the
        // listener.
        try {
            pluginImplementation.initPay(activity, listener);
        } catch (Throwable throwable) {
            PlainLogger.e("RustorePluginBridge.initPay(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void enterGame() {
        PlainLogger.d("RustorePluginBridge.enterGame(...) called");
        if (!usable) return;
        try {
            pluginImplementation.enterGame();
        } catch (Throwable throwable) {
            PlainLogger.e("RustorePluginBridge.enterGame(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void queryProductDetails(List<String> productIds) {
        PlainLogger.d("RustorePluginBridge.queryProductDetails(...) called");
        if (!usable) return;
        try {
            pluginImplementation.queryProductDetails(productIds);
        } catch (Throwable throwable) {
            PlainLogger.e("RustorePluginBridge.queryProductDetails(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void pay(Activity activity, FFProduct product) {
        PlainLogger.d("RustorePluginBridge.pay(...) called");
        if (!usable) return;
        try {
            pluginImplementation.pay(activity, product);
        } catch (Throwable throwable) {
            PlainLogger.e("RustorePluginBridge.pay(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }
}
