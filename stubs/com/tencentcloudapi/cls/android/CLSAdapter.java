// Stand-in for Tencent CLS's CLSAdapter: starts the added plug-ins with the config given to init (no log upload).
package com.tencentcloudapi.cls.android;

import android.util.Log;

import com.tencentcloudapi.cls.plugin.network_diagnosis.CLSNetDiagnosisPlugin;

import java.util.ArrayList;
import java.util.List;

public class CLSAdapter {
    private static CLSAdapter instance;
    private final List<CLSNetDiagnosisPlugin> plugins = new ArrayList<>();

    public static synchronized CLSAdapter getInstance() {
        if (instance == null) {
            instance = new CLSAdapter();
        }
        return instance;
    }

    public synchronized CLSAdapter addPlugin(CLSNetDiagnosisPlugin plugin) {
        plugins.add(plugin);
        return this;
    }

    public synchronized void init(CLSConfig config) {
        Log.d("CLS", "init endpoint=" + config.endpoint + " topicId=" + config.topicId + " pluginAppId=" + config.pluginAppId);
        for (CLSNetDiagnosisPlugin plugin : plugins) {
            plugin.init(config);
        }
    }
}
