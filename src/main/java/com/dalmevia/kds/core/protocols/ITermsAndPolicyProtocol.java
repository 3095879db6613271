package com.dalmevia.kds.core.protocols;

import android.app.Activity;

import com.dalmevia.kds.core.base.ICallback;

/**
 * What the terms-and-policy (GDPR consent) plugin answers: true when the user consents.
 */
public interface ITermsAndPolicyProtocol {
    /**
     * Returns nothing; the consent answer arrives only through the callback.
     */
    void showGdpr(Activity activity, ICallback<Boolean> callback);
}
