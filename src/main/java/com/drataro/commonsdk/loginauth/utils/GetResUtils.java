package com.drataro.commonsdk.loginauth.utils;

import android.content.Context;
import android.util.Log;

/**
 * Resolves resources by name within the host package, so the SDK's assets must be merged into the
 * app under these exact names.
 */
public class GetResUtils {

    public static int getLayoutId(Context context, String str) {
        // getIdentifier returns 0 when nothing matches; callers get 0, not an exception.
        int id = context.getResources().getIdentifier(str, "layout", context.getPackageName());
        return id;
    }

    public static int getStringId(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "string", context.getPackageName());
        return id;
    }

    public static int getDrawableId(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "drawable", context.getPackageName());
        return id;
    }

    public static int getMipmapId(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "mipmap", context.getPackageName());
        return id;
    }

    public static int getStyleId(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "style", context.getPackageName());
        return id;
    }

    public static int getId(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "id", context.getPackageName());
        return id;
    }

    public static int getDimenId(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "dimen", context.getPackageName());
        return id;
    }

    public static int getColorId(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "color", context.getPackageName());
        return id;
    }

    public static int getAnimId(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "anim", context.getPackageName());
        return id;
    }

    public static int getRawId(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "raw", context.getPackageName());
        return id;
    }


    /**
     * Id 0 gives an empty string rather than a lookup exception.
     */
    public static String getStringFromRes(Context context, int resId) {
        if (resId == 0) {
            return "";
        }
        return context.getString(resId);
    }

    /**
     * No guard for id 0 here, so an unknown id throws Resources.NotFoundException.
     */
    public static int getColorFromRes(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    public static String getString(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    /**
     * An unknown name only logs a warning; getColor(0) then throws NotFoundException.
     */
    public static int getColor(Context context, String str) {
        int id = context.getResources().getIdentifier(str, "color", context.getPackageName());
        if (id == 0) {
            Log.w("EDF_SDK", "color value is zero");
        }
        return context.getResources().getColor(id);
    }

}
