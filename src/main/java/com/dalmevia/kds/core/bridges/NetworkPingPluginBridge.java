/*
 * Forwards network diagnostics (setup, plain, TCP and HTTP pings, and traceroute) to a plugin
 * object built by reflection from a fixed class name. It does this through one lazily created
 * shared instance. The constructor tries the load once and fixes usable. When usable is false,
 * every method returns at once without calling its callback. When it is true, each call is
 * forwarded inside a try that logs and swallows any Throwable. The bridge both extends
 * NetworkPingPluginProtocol and delegates to an object of that same type.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;

import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.utils.ReflectionUtils;
import com.drataro.commonsdk.protocols.NetworkPingPluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.callbacks.StatusResultCallback;

import java.util.HashMap;

public class NetworkPingPluginBridge extends NetworkPingPluginProtocol {

    /**
     * Initialization-on-demand holder: the JVM creates INS once, on the first getInstance call, so
     * the reflective load is lazy and runs only once.
     */
    private static class Holder {
        public static volatile NetworkPingPluginBridge INS = new NetworkPingPluginBridge();
    }

    public static NetworkPingPluginBridge getInstance() {
        return Holder.INS;
    }

    private volatile NetworkPingPluginProtocol pluginImplementation = null;
    private final boolean usable;
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.bralevex.android.tencentcls.TencentCLSPluginImpl";

    private NetworkPingPluginBridge() {
        // Single-pass block: the body runs once and either break leaves it, so a wrong type or a
        // caught Throwable leaves pluginImplementation null and usable false.
        do {
            try {
                Object obj = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
                if (obj instanceof NetworkPingPluginProtocol) {
                    pluginImplementation = (NetworkPingPluginProtocol) obj;
                    PlainLogger.d("Tencent CLS Plugin Implementation Loaded Successfully");
                    break;
                }
            } catch (Throwable throwable) {
                PlainLogger.w("NetworkPingPluginBridge() called with throwable " + throwable);
            }
            break;
        } while (true);
        usable = pluginImplementation != null;
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> json, StatusCallback callback) {
        PlainLogger.d("NetworkPingPluginBridge.initialize(...) called");
        // With no plugin, callback is never invoked; this method and every method below simply
        // return.
        if (!usable) return;
        try {
            pluginImplementation.initialize(activity, json, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("NetworkPingPluginBridge.initialize(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void networkPing(String domain, StatusResultCallback<String> callback) {
        PlainLogger.d("NetworkPingPluginBridge.networkPing(...) called");
        if (!usable) return;
        try {
            pluginImplementation.networkPing(domain, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("NetworkPingPluginBridge.networkPing(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void networkTcpPing(String domain, int port, StatusResultCallback<String> callback) {
        PlainLogger.d("NetworkPingPluginBridge.networkTcpPing(...) called");
        if (!usable) return;
        // port is passed through unchecked, so any range rule belongs to the plugin.
        try {
            pluginImplementation.networkTcpPing(domain, port, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("NetworkPingPluginBridge.networkTcpPing(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void networkHttpPing(String url, StatusResultCallback<String> callback) {
        PlainLogger.d("NetworkPingPluginBridge.networkHttpPing(...) called");
        if (!usable) return;
        try {
            pluginImplementation.networkHttpPing(url, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("NetworkPingPluginBridge.networkHttpPing(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void networkTraceroute(String domain, StatusResultCallback<String> callback) {
        PlainLogger.d("NetworkPingPluginBridge.networkTraceroute(...) called");
        if (!usable) return;
        try {
            pluginImplementation.networkTraceroute(domain, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("NetworkPingPluginBridge.networkTraceroute(...) called" + " ,  throwable:" + throwable.getMessage());
        }
    }
}
