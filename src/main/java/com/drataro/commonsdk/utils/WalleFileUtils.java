/*
 * Loads the shipped plug-in list from assets into WalleApp's two shared lists and clears them
 * first, so a repeat call does not add names twice. The whole file is read into one string before
 * JSON parsing. Reading the asset needs WalleApp.application, and any failure is logged rather
 * than thrown.
 */
package com.drataro.commonsdk.utils;

import com.drataro.commonsdk.WalleApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the plug-in list the app ships (asset WalleSDK_Plugins.json: "WallePluginList" names the
 * com.drataro.commonsdk.platform plug-in classes, "ApplicationList" the application listeners).
 */
public class WalleFileUtils {
    private static final String TAG = "WalleFileUtils";
    private static final String PLUGIN_FILE = "WalleSDK_Plugins.json";

    /** Refills WalleApp.WallePluginList and ApplicationList; a missing or bad file leaves them empty. */
    public static void getClaasName() {
        WalleApp.WallePluginList.clear();
        WalleApp.ApplicationList.clear();
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(WalleApp.application.getAssets().open(PLUGIN_FILE)))) {
            String line;
            // Lines are joined without separators, which parses correctly because JSON does not
            // need newlines between tokens.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            JSONObject json = new JSONObject(content.toString());
            addAll(json.optJSONArray("WallePluginList"), WalleApp.WallePluginList);
            addAll(json.optJSONArray("ApplicationList"), WalleApp.ApplicationList);
        } catch (Exception e) {
            LogUtils.e(TAG, "getClaasName: " + PLUGIN_FILE + " not read: " + e);
        }
        LogUtils.d(TAG, "getClaasName: plugins=" + WalleApp.WallePluginList + " applications=" + WalleApp.ApplicationList);
    }

    /**
     * Adds each entry's string form, so a numeric entry such as 5 becomes "5"; a null array, from
     * a missing key, adds nothing.
     */
    private static void addAll(JSONArray names, List<String> list) {
        for (int i = 0; names != null && i < names.length(); i++) {
            list.add(names.optString(i));
        }
    }
}
