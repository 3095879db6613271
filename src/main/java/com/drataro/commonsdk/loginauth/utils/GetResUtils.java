/*
 * Looks up resource ids by name at runtime through Resources.getIdentifier in the context's own
 * package, with one method per resource type, so callers reach layouts, views, styles and
 * drawables without generated R constants. getIdentifier returns 0 when no resource matches the
 * name and type, and only getStringFromRes, getString and getColor check for that value.
 */
package com.drataro.commonsdk.loginauth.utils;

import android.content.Context;
import android.util.Log;

public class GetResUtils {

    /**
     * Returns 0 when no layout has this name, as every id lookup below does.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDimenId(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }


    /**
     * Treats 0 as "no resource" and returns an empty string instead of calling getString.
     */
    public static String getStringFromRes(Context context, int resId) {
        if (resId == 0) {
            return "";
        }
        return context.getString(resId);
    }

    public static int getColorFromRes(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * Combines the lookup and the read, so a missing name yields "" rather than an id.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return "";
        }
        return context.getString(id);
    }

    /**
     * Logs a warning under the tag EDF_SDK when the name is not found, then still calls getColor
     * with the id.
     */
    public static int getColor(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        if (id == 0) {
            Log.w("EDF_SDK", "color value is zero");
        }
        return context.getResources().getColor(id);
    }

}
