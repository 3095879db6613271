/*
 * Loads an optional Xsolla payment plugin by reflection when the singleton is first created, and
 * forwards payment calls to it. Usability is decided once in the private constructor. Every
 * forwarding method logs, returns early without a plugin, and catches and logs anything the plugin
 * throws. Only initPay reports a missing plugin to its caller, through the GlobalPayListener. The
 * other calls then do nothing.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.protocols.XsollaPluginProtocol;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.utils.ReflectionUtils;

import java.util.List;

public class XsollaPluginBridge implements XsollaPluginProtocol {

    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.platform.xsolla.XsollaPluginImpl";

    private volatile XsollaPluginProtocol pluginImplementation = null;

    private final boolean usable;  // implies whether plugin implementation is available

    /**
     * Volatile for safe publication through the double-checked locking in getInstance.
     */
    private volatile static XsollaPluginBridge instance;

    /**
     * The second null check under the lock keeps concurrent first calls from creating two bridges.
     */
    public static XsollaPluginBridge getInstance () {

        if (instance == null) {

            synchronized (XsollaPluginBridge.class) {
                if(instance == null)
                    instance = new XsollaPluginBridge();
            }

        }

        return instance;

    }

    /**
     * A loading failure is logged as a warning here. The VK bridge logs it as an error.
     */
    private XsollaPluginBridge () {

        try {

            Object pluginImpl = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);

            if(pluginImpl instanceof XsollaPluginProtocol) {
                pluginImplementation = (XsollaPluginProtocol) pluginImpl;
                PlainLogger.d("Xsolla Plugin Implementation Loaded Successfully");
            }

        } catch (Throwable throwable) {
            PlainLogger.w("XsollaPluginBridge() called with throwable " + throwable);
        }

        // Assigned after the try/catch so the final field is set on every path. It is false
        // whenever the instance was not created or had the wrong type.
        usable = (pluginImplementation != null);

    }

    /**
     * Without a plugin, a non-null listener gets code -500, an empty message and a null result,
     * and a null listener is skipped. If the plugin throws, the exception is only logged and the
     * listener is not called.
     */
    @Override
    public void initPay(Activity activity, GlobalPayListener globalPayListener)
    {
        PlainLogger.d("XsollaPluginBridge.initPay(...) called");

        if(!usable) {
            if(globalPayListener != null)
                globalPayListener.onPayFinish(-500, "", null);
            return;
        }

        try {
            pluginImplementation.initPay( activity, globalPayListener );
        } catch (Throwable throwable) {
            PlainLogger.e("XsollaPluginBridge.initPay(...) called ,  throwable:" + throwable.getMessage());
        }

    }

    /**
     * This method and the three below return nothing and give no failure signal. Without a plugin
     * they are silent no-ops.
     */
    @Override
    public void enterGame()
    {
        PlainLogger.d("XsollaPluginBridge.enterGame(...) called");

        if(!usable)
            return;

        try {
            pluginImplementation.enterGame();
        } catch (Throwable throwable) {
            PlainLogger.e("XsollaPluginBridge.enterGame(...) called ,  throwable:" + throwable.getMessage());
        }

    }

    @Override
    public void queryProductDetails(List<String> productIds)
    {
        PlainLogger.d("XsollaPluginBridge.queryProductDetails(...) called");

        if(!usable)
            return;

        try {
            pluginImplementation.queryProductDetails( productIds );
        } catch (Throwable throwable) {
            PlainLogger.e("XsollaPluginBridge.queryProductDetails(...) called ,  throwable:" + throwable.getMessage());
        }

    }

    @Override
    public void pay(Activity activity, FFProduct product)
    {
        PlainLogger.d("XsollaPluginBridge.pay(...) called");

        if(!usable)
            return;

        try {
            pluginImplementation.pay(activity, product);
        } catch (Throwable throwable) {
            PlainLogger.e("XsollaPluginBridge.pay(...) called ,  throwable:" + throwable.getMessage());
        }

    }

    @Override
    public void storeDetails()
    {
        PlainLogger.d("XsollaPluginBridge.storeDetails(...) called");

        if(!usable)
            return;

        try {
            pluginImplementation.storeDetails();
        } catch (Throwable throwable) {
            PlainLogger.e("XsollaPluginBridge.storeDetails(...) called ,  throwable:" + throwable.getMessage());
        }

    }
}
