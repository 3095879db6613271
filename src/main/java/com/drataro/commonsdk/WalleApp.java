/*
 * Holds process-wide static state: the Application instance, which WalleSDKApplication sets in
 * attachBaseContext and onCreate, plus identifier strings and two lists of names.
 */
package com.drataro.commonsdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class WalleApp {
    public static Application application = null;
    public static final String CHANNEL = "";
    public static String DEVICE_ID = "";
    public static String PLAT = "";
    public static List<String> WallePluginList = new ArrayList<>();

    public static List<String> ApplicationList = new ArrayList<>();
}
