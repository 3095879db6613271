/*
 * Contract for a Google Play store plugin; payment results go to the GlobalPayListener given to
 * initPay, while each external-billing and review call carries its own callback.
 */
package com.dalmevia.kds.core.protocols;

import android.app.Activity;

import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.listener.IReviewListener;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;

import java.util.List;

/**
 * What the Google Play store plugin answers: payment, review and the external billing program.
 */
public interface GpstorePluginProtocol {
    void initPay(Activity activity, GlobalPayListener listener);

    void enterGame();

    void queryProductDetails(List<String> productIds);

    void pay(Activity activity, FFProduct product);

    void storeDetails();

    /**
     * The three external-billing calls answer asynchronously through their ICallback rather than
     * by a return value.
     */
    void checkBillingProgramAvailableAsync(Activity activity, ICallback<Boolean> callback);

    void createExternalTransactionTokenAsync(Activity activity, ICallback<String> callback);

    void prepareToLaunchExternalLinkAsync(Activity activity, String linkToken, ICallback<Boolean> callback);

    /**
     * Uses its own IReviewListener, not the payment listener.
     */
    void requestReview(Activity activity, IReviewListener listener);
}
