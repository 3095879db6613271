/*
 * Forwards store calls (payment setup, product queries, purchases, the billing-program and
 * external-link steps, and review requests) to a plugin object built by reflection from a fixed
 * class name. One shared instance is created on the first getInstance call. Its constructor tries
 * the load once and fixes usable for the life of the process. When the class cannot be built or is
 * not a GpstorePluginProtocol, every method returns at once, and some of them first answer the
 * caller's listener or callback with a fixed fallback value. Otherwise each call is forwarded
 * inside a try that logs and swallows any Throwable.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.listener.IReviewListener;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.protocols.GpstorePluginProtocol;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.utils.ReflectionUtils;

import java.util.List;

public class GpstorePluginBridge implements GpstorePluginProtocol {

    /**
     * Initialization-on-demand holder: the JVM builds INS once, when getInstance first touches
     * Holder, so the reflective load is lazy and happens only once even if several threads call
     * getInstance first at the same time.
     */
    private static class Holder {
        public static volatile GpstorePluginBridge INS = new GpstorePluginBridge();
    }

    public static GpstorePluginBridge getInstance() {
        return Holder.INS;
    }

    private volatile GpstorePluginProtocol pluginImplementation = null;
    /**
     * Set once in the constructor from whether pluginImplementation was assigned; every method
     * checks it first and never touches the plugin when it is false.
     */
    private final boolean usable;
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.platform.gpiap.GpstorePluginImpl";

    private GpstorePluginBridge() {
        // The do/while(true) body runs exactly once; both breaks only leave the block, so a
        // non-matching object or a caught Throwable both end with pluginImplementation still null.
        do {
            try {
                Object obj = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
                if (obj instanceof GpstorePluginProtocol) {
                    pluginImplementation = (GpstorePluginProtocol) obj;
                    PlainLogger.d("GP Store Plugin Implementation Loaded Successfully");
                    break;
                }
            } catch (Throwable throwable) {
                PlainLogger.w("GpstorePluginBridge() called with throwable " + throwable);
            }
            break;
        } while (true);
        usable = pluginImplementation != null;
    }

    @Override
    public void initPay(Activity activity, GlobalPayListener listener) {
        PlainLogger.d("GpstorePluginBridge.initPay(...) called");
        // With no plugin, a non-null listener is told the flow finished with code -500, an empty
        // message and null data, so a caller waiting on it still gets an answer.
        if (!usable) {
            if (listener != null) listener.onPayFinish(-500, "", null);
            return;
        }
        // Any Throwable the plugin throws synchronously is logged and swallowed; in that case this
        // bridge does not call the listener itself.
        try {
            pluginImplementation.initPay(activity, listener);
        } catch (Throwable throwable) {
            PlainLogger.e("GpstorePluginBridge.initPay(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void enterGame() {
        PlainLogger.d("GpstorePluginBridge.enterGame(...) called");
        if (!usable) return;
        try {
            pluginImplementation.enterGame();
        } catch (Throwable throwable) {
            PlainLogger.e("GpstorePluginBridge.enterGame(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void queryProductDetails(List<String> productIds) {
        PlainLogger.d("GpstorePluginBridge.queryProductDetails(...) called");
        if (!usable) return;
        try {
            pluginImplementation.queryProductDetails(productIds);
        } catch (Throwable throwable) {
            PlainLogger.e("GpstorePluginBridge.queryProductDetails(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void pay(Activity activity, FFProduct product) {
        PlainLogger.d("GpstorePluginBridge.pay(...) called");
        if (!usable) return;
        try {
            pluginImplementation.pay(activity, product);
        } catch (Throwable throwable) {
            PlainLogger.e("GpstorePluginBridge.pay(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void storeDetails() {
        PlainLogger.d("GpstorePluginBridge.storeDetails(...) called");
        if (!usable) return;
        try {
            pluginImplementation.storeDetails();
        } catch (Throwable throwable) {
            PlainLogger.e("GpstorePluginBridge.storeDetails(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void checkBillingProgramAvailableAsync(Activity activity, ICallback<Boolean> callback) {
        PlainLogger.d("GpstorePluginBridge.checkBillingProgramAvailableAsync(...) called");
        // Unlike initPay, callback is not null-checked and this call sits outside the try, so
        // callback must be non-null; with no plugin it is answered synchronously on the caller's
        // thread with false.
        if (!usable) {
            callback.callback(false);
            return;
        }
        try {
            pluginImplementation.checkBillingProgramAvailableAsync(activity, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("GpstorePluginBridge.checkBillingProgramAvailableAsync(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void createExternalTransactionTokenAsync(Activity activity, ICallback<String> callback) {
        PlainLogger.d("GpstorePluginBridge.createExternalTransactionTokenAsync(...) called");
        // With no plugin the token reported is the empty string, not null.
        if (!usable) {
            callback.callback("");
            return;
        }
        try {
            pluginImplementation.createExternalTransactionTokenAsync(activity, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("GpstorePluginBridge.createExternalTransactionTokenAsync(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void prepareToLaunchExternalLinkAsync(Activity activity, String linkToken, ICallback<Boolean> callback) {
        PlainLogger.d("GpstorePluginBridge.prepareToLaunchExternalLinkAsync(...) called");
        if (!usable) {
            callback.callback(false);
            return;
        }
        try {
            pluginImplementation.prepareToLaunchExternalLinkAsync(activity, linkToken, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("GpstorePluginBridge.prepareToLaunchExternalLinkAsync(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void requestReview(Activity activity, IReviewListener listener) {
        PlainLogger.d("GpstorePluginBridge.requestReview(...) called");
        // With no plugin the listener gets true synchronously; it must be non-null, since this
        // call sits outside the try.
        if (!usable) {
            listener.OnReviewCompleteListener(true);
            return;
        }
        try {
            pluginImplementation.requestReview(activity, listener);
        } catch (Throwable throwable) {
            PlainLogger.e("GpstorePluginBridge.requestReview(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }
}
