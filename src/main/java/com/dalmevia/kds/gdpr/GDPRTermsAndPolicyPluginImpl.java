package com.dalmevia.kds.gdpr;

import android.app.Activity;

import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.protocols.ITermsAndPolicyProtocol;
import com.dalmevia.kds.gdpr.common.GDPRController;
import com.dalmevia.kds.gdpr.common.IGDPRDialogListener;
import com.drataro.commonsdk.common.PlainLogger;

/**
 * The terms-and-policy plugin that TermsAndPolicyPluginBridge loads by name: GDPRController shows
 * the consent dialog when it is needed, and its answer goes to the callback (true: consent).
 */
public class GDPRTermsAndPolicyPluginImpl implements ITermsAndPolicyProtocol {

    private static final String TAG = "GDPRTermsAndPolicyPluginImpl#";

    @Override
    public void showGdpr(Activity activity, final ICallback<Boolean> callback) {
        PlainLogger.d(TAG + "showGdpr(...) called");
        // The callback gets true on the positive button and false on the negative one. It is
        // called from the listener, so callback must not be null.
        GDPRController.UnityshowGDPRDialog(activity, new IGDPRDialogListener() {
            @Override
            public void onPositiveClick() {
                callback.callback(true);
            }

            @Override
            public void onNegativeClick() {
                callback.callback(false);
            }
        });
    }
}
