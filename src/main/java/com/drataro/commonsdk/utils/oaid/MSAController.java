/*
 * Reports whether the MSA OAID SDK is present by asking ReflectionUtils.classExists for its
 * InfoCode class.
 */
package com.drataro.commonsdk.utils.oaid;

import com.drataro.commonsdk.utils.ReflectionUtils;

/**
 * 检查MSA OAID SDK是否存在
 */
public class MSAController {

    public static boolean isOAIDSDKExisting() {
        return ReflectionUtils.classExists("com.bun.miitmdid.core.InfoCode");
    }
}
