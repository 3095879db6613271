/*
 * Stateless static helpers; each passes its call straight to the shared encoder, the package
 * helpers or the Context and returns that result unchanged.
 */
package com.dalmevia.kds.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.drataro.commonsdk.common.DataEncoders;
import com.drataro.commonsdk.utils.PackageUtils;

/**
 * md5, getAppVersionName and isPackageInstalled are the CPS names of the shared DataEncoders and
 * PackageUtils members.
 */
public class Utils {

    public static String md5(String content) {
        return DataEncoders.md5Hex(content);
    }

    public static String getAppVersionName(Context context) {
        return PackageUtils.getCurrentVersionName(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return PackageUtils.isHasPackage(context, packageName);
    }

    /**
     * True only when the context's own permission check returns PERMISSION_GRANTED; a denied
     * permission gives false.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
