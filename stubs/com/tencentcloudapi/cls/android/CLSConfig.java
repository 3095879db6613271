// Stand-in for Tencent CLS's CLSConfig: the log service settings the adapter is initialised with.
package com.tencentcloudapi.cls.android;

import android.content.Context;

public class CLSConfig {
    public final Context context;
    public String endpoint;
    public String accessKeyId;
    public String accessKeySecret;
    public String pluginAppId;
    public String topicId;
    public boolean debuggable;

    public CLSConfig(Context context) {
        this.context = context;
    }
}
