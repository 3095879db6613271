// Stand-in for the Facebook SDK's FacebookSdk: the real SDK initialises itself when the app starts (its own content
// provider), so the stand-in is initialised from the start; the app id is the manifest meta-data
// com.facebook.sdk.ApplicationId, read when asked.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {
    /**
     * Always true in this stub, unlike the real SDK before it has initialised.
     */
    public static boolean isInitialized() {
        return true;
    }

    public static void fullyInitialize() {
    }

    public static String getApplicationId(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
