/*
 * Contract for a Flexion store plugin; only initPay receives a GlobalPayListener, and the later
 * calls pass none of their own.
 */
package com.dalmevia.kds.core.protocols;

import android.app.Activity;

import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;

import java.util.List;

/**
 * What the Flexion store plugin answers.
 */
public interface FlexionPluginProtocol {
    void initPay(Activity activity, GlobalPayListener callback);

    void enterGame();

    void queryProductDetails(List<String> productId);

    void pay(Activity activity, FFProduct product);

    void storeDetails();
}
