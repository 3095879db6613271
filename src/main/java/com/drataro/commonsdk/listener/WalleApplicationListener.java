package com.drataro.commonsdk.listener;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle that WalleSDK forwards to the listeners named in WalleApp.ApplicationList.
 */
public interface WalleApplicationListener {
    /**
     * Each method mirrors the Application callback of the same name.
     */
    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyTerminate();
}
