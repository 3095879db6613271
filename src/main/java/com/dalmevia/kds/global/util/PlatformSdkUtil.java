/*
 * Exposes the SDK version name from the generated BuildConfig.
 */
package com.dalmevia.kds.global.util;

import com.dalmevia.kds.global.BuildConfig;

public class PlatformSdkUtil {

    /**
     * 获取 SDK 版本号
     */
    public static String getSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }

}
