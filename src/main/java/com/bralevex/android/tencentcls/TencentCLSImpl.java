/*
 * Wraps the Tencent CLS adapter and its network diagnosis plugin behind a lazily created
 * process-wide singleton. init validates the connection settings, registers the diagnosis plugin
 * and initializes the adapter once, then reports through the StatusCallback whether the instance
 * is ready; hasInitialized records that result. ping, tcpPing, httpPing and traceroute each check
 * that flag, then hand the target to the CLSNetDiagnosis singleton. Each passes an output that
 * only logs progress lines and a callback that forwards the final text as a success. Until init
 * has succeeded they return without any callback, so init must complete first.
 */
package com.bralevex.android.tencentcls;

import android.app.Activity;

import com.tencentcloudapi.cls.android.CLSAdapter;
import com.tencentcloudapi.cls.android.CLSConfig;
import com.tencentcloudapi.cls.plugin.network_diagnosis.CLSNetDiagnosis;
import com.tencentcloudapi.cls.plugin.network_diagnosis.CLSNetDiagnosisPlugin;
import com.drataro.commonsdk.common.PlainLogger;
import com.drataro.commonsdk.common.StringUtils;
import com.drataro.commonsdk.protocols.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.callbacks.StatusResultCallback;

public class TencentCLSImpl
{
    /**
     * volatile so the double-checked read in getInstance sees a fully constructed object.
     */
    private static volatile TencentCLSImpl __instance = null;

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two racing first callers from each creating an instance.
     */
    public static TencentCLSImpl getInstance()
    {
        if (__instance == null)
        {
            synchronized (TencentCLSImpl.class)
            {
                if (__instance == null)
                {
                    __instance = new TencentCLSImpl();
                }
            }
        }
        return __instance;
    }

    /**
     * Becomes true only after a successful adapter init and is never reset. Later init calls
     * therefore short-circuit, and the diagnosis methods stay enabled for the life of the process.
     */
    private volatile boolean hasInitialized = false;


    private TencentCLSImpl()
    {

    }

    public void init(final Activity activity, final String clsEndpoint, final String clsAccessKeyId, final String clsAccessKeySecret, final String clsPluginAppId, final String clsTopicId,final boolean clsDebuggable, final StatusCallback statusCallback)
    {
        PlainLogger.d("TencentCLSImpl.init(...) called");
        // Endpoint, access key id, secret and topic id must each be non-null and at least two
        // characters long, so a one-character value such as "x" is rejected. clsPluginAppId is not
        // checked and may be null or empty.
        if((activity == null) ||
                StringUtils.isNullOrEmpty(clsEndpoint) || clsEndpoint.length()<2 ||
                StringUtils.isNullOrEmpty(clsAccessKeyId) || clsAccessKeyId.length()<2 ||
                StringUtils.isNullOrEmpty(clsAccessKeySecret) || clsAccessKeySecret.length()<2 ||
                StringUtils.isNullOrEmpty(clsTopicId)|| clsTopicId.length()<2)
        {
            PlainLogger.e("TencentCLSImpl.init(...) failed , invalid config data");
            // Invalid config reports false even if an earlier call succeeded; an adapter that an
            // earlier init set up stays in use.
            statusCallback.onFinished(false);
            return;
        }

        // Once initialized, a repeat call reports true without touching the adapter, so new
        // settings passed here are ignored.
        if(hasInitialized)
        {
            statusCallback.onFinished(this.hasInitialized);
            return;
        }

        try
        {
            // The secret is logged as "***"; the other values are logged as given.
            PlainLogger.d("TencentCLSImpl.init(...) called with [ " + clsEndpoint + " , " + clsAccessKeyId + " , " + "***" + " , " + clsPluginAppId + " , " + clsTopicId + " , " + clsDebuggable + " ]");

            CLSAdapter clsAdapter = CLSAdapter.getInstance();
            clsAdapter.addPlugin(new CLSNetDiagnosisPlugin());

            // The activity is handed to the config as its context.
            CLSConfig clsConfig = new CLSConfig(activity);
            clsConfig.endpoint = clsEndpoint;
            clsConfig.accessKeyId = clsAccessKeyId;
            clsConfig.accessKeySecret = clsAccessKeySecret;
            clsConfig.pluginAppId = clsPluginAppId;
            clsConfig.topicId = clsTopicId;
            clsConfig.debuggable = clsDebuggable;

            clsAdapter.init(clsConfig);


            // Set only after the adapter init returns without throwing, so an exception leaves the
            // flag false and the callback after the catch reports false.
            hasInitialized = true;

            PlainLogger.d("TencentCLSImpl Initialization Succeeded");

        }
        catch (Throwable t)
        {
            //caught Exception
            PlainLogger.e("TencentCLSImpl Initialization Failed , exception: " + t);
        }
        // Reached both on success and after a caught failure, so the callback receives the current
        // flag: true after a successful init, false when the adapter setup threw.
        statusCallback.onFinished(this.hasInitialized);
    }

    public void ping(String hostName, final StatusResultCallback<String> statusResultCallback)
    {
        PlainLogger.d("TencentCLSImpl.ping(...) called");
        // Returns without invoking the callback when init has not succeeded.
        if(!hasInitialized)
        {
            return;
        }

        CLSNetDiagnosis.Output diagnosisOutput = new CLSNetDiagnosis.Output()
        {
            @Override
            public void write(String message){
                PlainLogger.d("diagnosisOutput.write => " +message);
            }
        };
        CLSNetDiagnosis.Callback diagnosisCallback = new CLSNetDiagnosis.Callback()
        {
            @Override
            public void onComplete(String result){
                PlainLogger.d("diagnosisCallback.onComplete => " +result);
                // The result is always reported as success, with an empty message and the
                // diagnosis text; lines passed to write are only logged.
                statusResultCallback.callback(true,"",result);
            }
        };
        CLSNetDiagnosis netDiagnosis = CLSNetDiagnosis.getInstance();
        netDiagnosis.ping(hostName, diagnosisOutput, diagnosisCallback);
    }

    /**
     * Same gating and reporting as ping, here for a TCP connect test to the given port; no range
     * check is made on port.
     */
    public void tcpPing(String hostName, int port, final StatusResultCallback<String> statusResultCallback)
    {
        PlainLogger.d("TencentCLSImpl.tcpPing(...) called");
        if(!hasInitialized)
        {
            return;
        }

        CLSNetDiagnosis.Output tcpPingOutput = new CLSNetDiagnosis.Output()
        {
            @Override
            public void write(String message){
                PlainLogger.d("diagnosisOutput.write => " +message);
            }
        };
        CLSNetDiagnosis.Callback tcpPingCallback = new CLSNetDiagnosis.Callback()
        {
            @Override
            public void onComplete(String result){
                PlainLogger.d("diagnosisCallback.onComplete => " +result);
                statusResultCallback.callback(true,"",result);
            }
        };
        CLSNetDiagnosis netDiagnosis = CLSNetDiagnosis.getInstance();
        netDiagnosis.tcpPing(hostName, port, tcpPingOutput, tcpPingCallback);
    }

    /**
     * http ping
     *
     */
    public void httpPing(String url, final StatusResultCallback<String> statusResultCallback)
    {
        PlainLogger.d("TencentCLSImpl.httpPing(...) called");
        if(!hasInitialized)
        {
            return;
        }

        // Same gating and reporting as ping; the target here is a URL rather than a host name.
        CLSNetDiagnosis.Output httpPingOutput = new CLSNetDiagnosis.Output()
        {
            @Override
            public void write(String message){
                PlainLogger.d("diagnosisOutput.write => " +message);
            }
        };
        CLSNetDiagnosis.Callback httpPingCallback = new CLSNetDiagnosis.Callback()
        {
            @Override
            public void onComplete(String result){
                PlainLogger.d("diagnosisCallback.onComplete => " +result);
                statusResultCallback.callback(true,"",result);
            }
        };
        CLSNetDiagnosis netDiagnosis = CLSNetDiagnosis.getInstance();
        netDiagnosis.httpPing(url, httpPingOutput, httpPingCallback);
    }

    /**
     * traceroute
     *
     */
    public void traceroute(String domain, final StatusResultCallback<String> statusResultCallback)
    {
        PlainLogger.d("TencentCLSImpl.traceroute(...) called");
        if(!hasInitialized)
        {
            return;
        }

        // Same gating and reporting as ping, with the route trace result text forwarded once it
        // completes.
        CLSNetDiagnosis.Output tracerouteOutput = new CLSNetDiagnosis.Output()
        {
            @Override
            public void write(String message){
                PlainLogger.d("diagnosisOutput.write => " +message);
            }
        };
        CLSNetDiagnosis.Callback tracerouteCallback = new CLSNetDiagnosis.Callback()
        {
            @Override
            public void onComplete(String result){
                PlainLogger.d("diagnosisCallback.onComplete => " +result);
                statusResultCallback.callback(true,"",result);
            }
        };
        CLSNetDiagnosis netDiagnosis = CLSNetDiagnosis.getInstance();
        netDiagnosis.traceroute(domain, tracerouteOutput, tracerouteCallback);
    }

}
