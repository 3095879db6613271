/*
 * Declares the network diagnostics a plugin must supply: ping, HTTP ping, TCP ping to an ip and
 * port, and traceroute. Each answers through a StatusResultCallback with an ok flag, extra text
 * and a String result.
 */
package com.drataro.commonsdk.protocols;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drataro.commonsdk.protocols.callbacks.StatusResultCallback;

public abstract class NetworkPingPluginProtocol extends BasePluginProtocol {
    /**
     * Both creation hooks get empty bodies here, so concrete subclasses need not implement them.
     */
    @Override
    public void onApplicationCreate(Application app) {
    }
    @Override
    public void onActivityCreate(Activity context, Bundle savedInstanceState) {
    }
    public abstract void networkPing(String domain, StatusResultCallback<String> callback);
    public abstract void networkHttpPing(String domain, StatusResultCallback<String> callback);
    public abstract void networkTcpPing(String ip, int port, StatusResultCallback<String> callback);
    public abstract void networkTraceroute(String domain, StatusResultCallback<String> callback);
}
