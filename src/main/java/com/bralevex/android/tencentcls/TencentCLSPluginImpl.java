/*
 * Adapts the NetworkPingPluginProtocol plugin interface to TencentCLSImpl. initialize pulls the
 * nested "CLS" map out of the config and reads each setting from it. It then passes them, with the
 * caller's StatusCallback, to the singleton's init, which does the validation and reports
 * readiness. The four network methods forward their arguments unchanged to the matching singleton
 * method, so they produce results only after that init has succeeded.
 */
package com.bralevex.android.tencentcls;

import android.app.Activity;

import com.drataro.commonsdk.common.MapUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.protocols.NetworkPingPluginProtocol;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.callbacks.StatusResultCallback;

import java.util.HashMap;

/**
 * Network ping plugin backed by Tencent CLS.
 * Reads its settings from the "CLS" entry of the config map:
 * clsEndpoint, clsAccessKeyId, clsAccessKeySecret, clsPluginAppId, clsTopicId, clsDebuggable.
 */
public class TencentCLSPluginImpl extends NetworkPingPluginProtocol
{
    @Override
    public void initialize(Activity activity, HashMap<String,Object> configMap, StatusCallback statusCallback)
    {
        PlainLogger.d("TencentCLSPluginImpl.initialize(...) called");

        // A null config, or a missing or null "CLS" entry, reports false at once without calling
        // init.
        if((configMap == null) || (configMap.get("CLS") == null))
        {
            statusCallback.onFinished(false);
            return;
        }

        // Unchecked cast: the entry must be a HashMap with string keys, and any other type throws
        // ClassCastException here rather than reporting false.
        HashMap<String,Object> clsConfigMap = (HashMap<String, Object>) configMap.get("CLS");

        if(clsConfigMap == null)
        {
            statusCallback.onFinished(false);
            return;
        }
        // Values are passed on as read; emptiness and length are checked in TencentCLSImpl.init.
        String clsEndpoint = MapUtils.getStringValueFromMap("clsEndpoint",clsConfigMap);
        String clsAccessKeyId = MapUtils.getStringValueFromMap("clsAccessKeyId",clsConfigMap);
        String clsAccessKeySecret = MapUtils.getStringValueFromMap("clsAccessKeySecret",clsConfigMap);
        String clsPluginAppId = MapUtils.getStringValueFromMap("clsPluginAppId",clsConfigMap);
        String clsTopicId = MapUtils.getStringValueFromMap("clsTopicId",clsConfigMap);
        // false is passed as the fallback value for the debug flag.
        boolean clsDebuggable = MapUtils.getBooleanValueFromMap("clsDebuggable",clsConfigMap,false);

        // The StatusCallback is passed through, so the caller gets exactly what
        // TencentCLSImpl.init reports, including true on a repeat call.
        TencentCLSImpl.getInstance().init(activity,clsEndpoint,clsAccessKeyId,clsAccessKeySecret,clsPluginAppId,clsTopicId,clsDebuggable,statusCallback);

    }

    @Override
    public void networkPing(String domainIP, StatusResultCallback<String> statusResultCallback)
    {
        PlainLogger.d("TencentCLSPluginImpl.networkPing(...) called");
        // A call made before a successful initialize returns without invoking
        // statusResultCallback.
        TencentCLSImpl.getInstance().ping(domainIP,statusResultCallback);
    }

    @Override
    public void networkTcpPing(String domainIP, int port, StatusResultCallback<String> statusResultCallback)
    {
        PlainLogger.d("TencentCLSPluginImpl.networkTcpPing(...) called");
        // The port is forwarded unchecked; gating and reporting are as in networkPing.
        TencentCLSImpl.getInstance().tcpPing(domainIP,port,statusResultCallback);
    }

    @Override
    public void networkHttpPing(String address, StatusResultCallback<String> statusResultCallback)
    {
        PlainLogger.d("TencentCLSPluginImpl.networkHttpPing(...) called");
        TencentCLSImpl.getInstance().httpPing(address,statusResultCallback);
    }

    @Override
    public void networkTraceroute(String domain, StatusResultCallback<String> statusResultCallback)
    {
        PlainLogger.d("TencentCLSPluginImpl.networkTraceroute(...) called");
        TencentCLSImpl.getInstance().traceroute(domain,statusResultCallback);
    }
}
