/*
 * Resolves resource names to integer resource IDs at runtime, so code can find layouts, strings,
 * drawables, styles, view IDs, dimensions, colors and raw files by name instead of through
 * generated R constants. Every method passes the name, a fixed type string and the calling
 * context's own package name to Resources.getIdentifier, which returns 0 when no resource matches.
 */
package com.drataro.commonsdk.common;

import android.content.Context;

public class AndroidResIDUtils {

    /**
     * Each constant is the type part of a resource reference; for example "layout" with the name
     * "main" matches R.layout.main in the context's package.
     */
    private static final String LAYOUT_RESOURCE_TYPE = "layout";
    private static final String STRING_RESOURCE_TYPE = "string";
    private static final String DRAWABLE_RESOURCE_TYPE = "drawable";
    private static final String STYLE_RESOURCE_TYPE = "style";
    private static final String ID_RESOURCE_TYPE = "id";
    private static final String DIMEN_RESOURCE_TYPE = "dimen";
    private static final String COLOR_RESOURCE_TYPE = "color";
    private static final String RAW_RESOURCE_TYPE = "raw";

    public static int getLayoutId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, LAYOUT_RESOURCE_TYPE,
                context.getPackageName());
    }

    public static int getStringId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, STRING_RESOURCE_TYPE,
                context.getPackageName());
    }

    public static int getDrawableId(Context context, String idName){
        return context.getResources().getIdentifier(idName, DRAWABLE_RESOURCE_TYPE,
                context.getPackageName());
    }

    public static int getStyleId(Context context, String idName){
        return context.getResources().getIdentifier(idName, STYLE_RESOURCE_TYPE,
                context.getPackageName());
    }

    /**
     * Looks up an ID declared with @+id or in an ids resource, such as a view ID later passed to
     * findViewById.
     */
    public static int getIdId(Context context, String idName){
        return context.getResources().getIdentifier(idName, ID_RESOURCE_TYPE,
                context.getPackageName());
    }

    public static int getDimenId(Context context, String idName){
        return context.getResources().getIdentifier(idName, DIMEN_RESOURCE_TYPE,
                context.getPackageName());
    }

    public static int getColorId(Context context, String idName){
        return context.getResources().getIdentifier(idName, COLOR_RESOURCE_TYPE,
                context.getPackageName());
    }

    public static int getRawId(Context context, String idName){
        return context.getResources().getIdentifier(idName, RAW_RESOURCE_TYPE,
                context.getPackageName());
    }

}
