// Stand-in for Tencent CLS's network diagnosis plug-in: on adapter init it hands the config to CLSNetDiagnosis.
package com.tencentcloudapi.cls.plugin.network_diagnosis;

import com.tencentcloudapi.cls.android.CLSConfig;

public class CLSNetDiagnosisPlugin {
    public void init(CLSConfig config) {
        CLSNetDiagnosis.getInstance().config = config;
    }
}
