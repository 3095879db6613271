/*
 * Turns a numeric account error code into a message from the app's string resources, looking it up
 * by name as "error_code_" plus the code. Codes 10001 to 10003, 40002 to 40008 and 20013 to 20020
 * are looked up; any other code gets a fixed English text.
 */
package com.dalmevia.kds.global.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 获取错误码描述
 */
public class FFMessage {

    /**
     * Cached from the first call's context and reused afterwards, so later calls read strings
     * through that first Resources even when passed another context; only the package name comes
     * from each call's context.
     */
    private static Resources resources;

    /**
     * The context must be non-null on every call, since its package name is read for each lookup
     * and not only when Resources is first cached.
     */
    public static String getErrorMsg(Context context, int errorCode) {
        if (resources == null) {
            resources = context.getResources();
        }
        String errorMsg;
        switch (errorCode) {
            case 10001:
                // getIdentifier returns 0 when no string with that name exists in the given
                // package, and getString(0) then throws Resources.NotFoundException, so each
                // listed code needs its matching string resource.
                errorMsg = resources.getString(resources.getIdentifier("error_code_10001",
                        "string", context.getPackageName()));
                break;
            case 10002:
                errorMsg = resources.getString(resources.getIdentifier("error_code_10002",
                        "string", context.getPackageName()));
                break;
            case 10003:
                errorMsg = resources.getString(resources.getIdentifier("error_code_10003",
                        "string", context.getPackageName()));
                break;

            case 40002:
                errorMsg = resources.getString(resources.getIdentifier("error_code_40002",
                        "string", context.getPackageName()));
                break;

            case 40003:
                errorMsg = resources.getString(resources.getIdentifier("error_code_40003",
                        "string", context.getPackageName()));
                break;

            case 40004:
                errorMsg = resources.getString(resources.getIdentifier("error_code_40004",
                        "string", context.getPackageName()));
                break;

            case 40005:
                errorMsg = resources.getString(resources.getIdentifier("error_code_40005",
                        "string", context.getPackageName()));
                break;

            case 40006:
                errorMsg = resources.getString(resources.getIdentifier("error_code_40006",
                        "string", context.getPackageName()));
                break;

            case 40007:
                errorMsg = resources.getString(resources.getIdentifier("error_code_40007",
                        "string", context.getPackageName()));
                break;

            case 40008:
                errorMsg = resources.getString(resources.getIdentifier("error_code_40008",
                        "string", context.getPackageName()));
                break;


            case 20013:
                errorMsg = resources.getString(resources.getIdentifier("error_code_20013",
                        "string", context.getPackageName()));
                break;

            case 20014:
                errorMsg = resources.getString(resources.getIdentifier("error_code_20014",
                        "string", context.getPackageName()));
                break;

            case 20015:
                errorMsg = resources.getString(resources.getIdentifier("error_code_20015",
                        "string", context.getPackageName()));
                break;

            // 20016 is the code CpsAccount.authUnBind returns when the type being unbound is not
            // bound.
            case 20016:
                errorMsg = resources.getString(resources.getIdentifier("error_code_20016",
                        "string", context.getPackageName()));
                break;

            case 20017:
                errorMsg = resources.getString(resources.getIdentifier("error_code_20017",
                        "string", context.getPackageName()));
                break;

            case 20018:
                errorMsg = resources.getString(resources.getIdentifier("error_code_20018",
                        "string", context.getPackageName()));
                break;

            case 20019:
                errorMsg = resources.getString(resources.getIdentifier("error_code_20019",
                        "string", context.getPackageName()));
                break;

            case 20020:
                errorMsg = resources.getString(resources.getIdentifier("error_code_20020",
                        "string", context.getPackageName()));
                break;

            // Any code without a case, such as 40001 or 20012, gets this text directly and is not
            // looked up in the resources, so it is not localized.
            default:
                errorMsg = "unknown error !";
                break;
        }
        return errorMsg;
    }

}
