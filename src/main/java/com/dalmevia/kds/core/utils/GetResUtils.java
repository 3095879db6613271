/*
 * Resolves resource ids by name and type at runtime through Resources.getIdentifier against the
 * app's own package, which returns 0 for unknown names; a few helpers turn ids or names into
 * strings and colors.
 */
package com.dalmevia.kds.core.utils;

import android.content.Context;

public class GetResUtils {

    public static int getLayoutId(Context context, String name) {
        // Name lookup is reflective and slower than R constants, so callers in tight loops may
        // want to cache the id.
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
    
    public static int getColorId(Context context, String color) {
        return context.getResources().getIdentifier(color, "color", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
    public static int getRawId(Context context, String raw) {
        return context.getResources().getIdentifier(raw, "raw", context.getPackageName());
    }

    public static String getStringFromRes(Context context, int id) {
        // A zero id, as from a failed lookup, yields an empty string instead of a
        // Resources.NotFoundException.
        if (id == 0){
            return "";
        }
        return context.getString(id);
    }

    public static int getColorFromRes(Context context, int id) {
        // Uses the theme-less Resources.getColor, so theme attributes are not resolved.
        return context.getResources().getColor(id);
    }
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // Same empty-string rule as getStringFromRes, applied after the name lookup.
        if (id == 0){
            return "";
        }
        return context.getString(id);
    }
    public static int getColor(Context context, String color) {
        int colorId = context.getResources().getIdentifier(color,"color", context.getPackageName());
        if(colorId == 0){
            // The zero id is only logged and then passed on, where Resources.getColor throws
            // NotFoundException.
            Logger.w("EDF_SDK", "color value is zero");
        }
        return context.getResources().getColor(colorId);
    }
}
