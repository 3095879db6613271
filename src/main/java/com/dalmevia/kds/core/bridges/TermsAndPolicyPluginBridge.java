/*
 * Forwards showGdpr to a plugin object built by reflection from a fixed class name. It uses one
 * lazily created shared instance whose constructor tries the load once and fixes usable. If the
 * load fails, callers get true at once.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.protocols.ITermsAndPolicyProtocol;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.utils.ReflectionUtils;

public class TermsAndPolicyPluginBridge implements ITermsAndPolicyProtocol {

    private static class Holder {
        public static volatile TermsAndPolicyPluginBridge INS = new TermsAndPolicyPluginBridge();
    }

    public static TermsAndPolicyPluginBridge getInstance() {
        return Holder.INS;
    }

    private volatile ITermsAndPolicyProtocol pluginImplementation = null;
    private final boolean usable;
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.gdpr.GDPRTermsAndPolicyPluginImpl";

    private TermsAndPolicyPluginBridge() {
        // Single-pass block: either break leaves it, so a failed or mistyped load leaves
        // pluginImplementation null.
        do {
            try {
                Object obj = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
                if (obj instanceof ITermsAndPolicyProtocol) {
                    pluginImplementation = (ITermsAndPolicyProtocol) obj;
                    PlainLogger.d("GDPRTermsAndPolicy Plugin Implementation Loaded Successfully");
                    break;
                }
            } catch (Throwable throwable) {
                PlainLogger.w("TermsAndPolicyPluginBridge() called with throwable " + throwable);
            }
            break;
        } while (true);
        usable = pluginImplementation != null;
    }

    @Override
    public void showGdpr(Activity activity, ICallback<Boolean> callback) {
        PlainLogger.d("TermsAndPolicyPluginBridge.showGdpr(...) called");
        // With no plugin the callback gets true synchronously; it must be non-null, since this
        // call runs outside the try, and if the plugin throws, this bridge does not call it.
        if (!usable) {
            callback.callback(true);
            return;
        }
        try {
            pluginImplementation.showGdpr(activity, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("TermsAndPolicyPluginBridge.showGdpr(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }
}
