/*
 * Contract for an Xsolla store plugin, with the same five calls as the Flexion contract; only
 * initPay receives a GlobalPayListener.
 */
package com.dalmevia.kds.core.protocols;

import android.app.Activity;

import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;

import java.util.List;

/**
 * What the Xsolla store plugin answers.
 */
public interface XsollaPluginProtocol {
    void initPay(Activity activity, GlobalPayListener globalPayListener);

    void enterGame();

    void queryProductDetails(List<String> productIds);

    void pay(Activity activity, FFProduct product);

    void storeDetails();
}
