/*
 * Abstract class rather than interface for the RuStore plugin; besides payment and review it
 * receives the activity's onCreate and onNewIntent with their intents, and unlike the other store
 * contracts it has no storeDetails.
 */
package com.dalmevia.kds.core.protocols;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmevia.kds.core.listener.IReviewListener;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;

import java.util.List;

/**
 * What the RuStore plugin answers: the activity's create/new-intent, review and payment.
 */
public abstract class RustorePluginProtocol {
    public abstract void onCreate(Activity activity, Bundle savedInstanceState, Intent intent);

    /**
     * Receives the intent that reached an already running activity, apart from the one given at
     * creation.
     */
    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void requestReview(Activity activity, IReviewListener listener);

    public abstract void initPay(Activity activity, GlobalPayListener listener);

    public abstract void enterGame();

    public abstract void queryProductDetails(List<String> productIds);

    public abstract void pay(Activity activity, FFProduct product);
}
