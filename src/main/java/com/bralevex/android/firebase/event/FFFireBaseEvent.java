/*
 * Sends named analytics events to Firebase Analytics from JSON parameter strings, through one
 * lazily created shared instance. init must run first with an Activity once a FirebaseApp exists,
 * because it stores the analytics handle that TrackEvent checks; events tracked before that are
 * only logged and dropped. TrackEvent sends three revenue event names with fixed value and
 * currency parameters read from the JSON. Any other event is sent by flattening its JSON through
 * jsonToMap and mapToBundle into a Bundle of strings and nested Bundles. Every failure is caught
 * and written to the log instead of being thrown to the caller.
 */
package com.bralevex.android.firebase.event;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.drataro.commonsdk.common.PlainLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FFFireBaseEvent {

    private static final String TAG = "FFFireBaseEvent#";
    /**
     * Double-checked locking in getInstance relies on this field being volatile, so another thread
     * never sees a partly constructed instance.
     */
    private static volatile FFFireBaseEvent __instance = null;
    /**
     * Null until init succeeds; TrackEvent treats null as not ready and returns without sending
     * anything.
     */
    private volatile FirebaseAnalytics mFirebaseAnalytics;

    public static FFFireBaseEvent getInstance() {
        if (__instance == null) {
            synchronized (FFFireBaseEvent.class) {
                if (__instance == null) {
                    __instance = new FFFireBaseEvent();
                }
            }
        }
        return __instance;
    }

    /**
     * 是否Firebase被初始化
     */
    public static boolean isFirebaseInitialized(Context context) {
        // True once at least one FirebaseApp has been set up in the process; init uses this as its
        // gate.
        return !FirebaseApp.getApps(context).isEmpty();
    }

    private FFFireBaseEvent() {
        // do nothing
    }


    public void init(Activity context) {
        PlainLogger.d(TAG + "init(...) called , isFirebaseInitialized:" + isFirebaseInitialized(context));
        // Without a FirebaseApp the analytics handle is never requested, so the field stays null
        // and every later TrackEvent call returns early.
        if (!isFirebaseInitialized(context)) {
            return;
        }

        // set before init returns, so that events tracked right after init are logged
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The instance id is read and logged on a separate thread for diagnostics only; errors
        // there are caught and logged and do not touch the field already set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mFirebaseAnalytics != null) {
                        PlainLogger.d(TAG + "mFirebaseAnalytics created ," + " InstanceId: " + mFirebaseAnalytics.getFirebaseInstanceId());
                    } else {
                        PlainLogger.e(TAG + "mFirebaseAnalytics is null");
                    }
                } catch (Throwable e) {
                    PlainLogger.e(TAG + "FirebaseAnalytics.getInstance(context) called with error: " + e);
                }
            }
        }).start();
    }


    public void TrackEvent(String eventName, String jsonParam) {
        PlainLogger.d(TAG + "TrackEvent(...) called with [ eventName:" + eventName + " , jsonParam:" + jsonParam + " ]");
        if (mFirebaseAnalytics == null) {
            PlainLogger.w(TAG + "mFirebaseAnalytics is null, do nothing");
            return;
        }

        try {
            // For example,
            // {"fir_value":0.012,"fir_currency":"USD","fir_precisionType":"estimated"} is sent as
            // value 0.012 (a double), currency USD and precisionType estimated. A missing key
            // makes getDouble or getString throw, and the catch below logs it with nothing sent.
            if (eventName.equals("Ad_Impression_Revenue")) {
                JSONObject jsonObject = new JSONObject(jsonParam);
                double fir_value = jsonObject.getDouble("fir_value");
                String fir_currency = jsonObject.getString("fir_currency");
                String fir_precisionType = jsonObject.getString("fir_precisionType");

                PlainLogger.d(TAG + "fir_value:" + fir_value + " , fir_currency:" + fir_currency + " , fir_precisionType:" + fir_precisionType);

                Bundle params = new Bundle();
                params.putDouble("value", fir_value);
                params.putString("currency", fir_currency);
                params.putString("precisionType", fir_precisionType);

                mFirebaseAnalytics.logEvent(eventName, params);
            } else if (eventName.equals("Total_Ads_Revenue_001")) {
                JSONObject jsonObject = new JSONObject(jsonParam);
                double fir_value = jsonObject.getDouble("fir_value");
                String fir_currency = jsonObject.getString("fir_currency");

                PlainLogger.d(TAG + "fir_value:" + fir_value + " , fir_currency:" + fir_currency);

                Bundle params = new Bundle();
                params.putDouble("value", fir_value);
                params.putString("currency", fir_currency);

                mFirebaseAnalytics.logEvent(eventName, params);
            } else if (eventName.equals("af_zw_ad_t_10_revenue")) {
                JSONObject jsonObject = new JSONObject(jsonParam);
                double fir_value = jsonObject.getDouble("fir_value");
                String fir_currency = jsonObject.getString("fir_currency");
                String ad_count = jsonObject.getString("ad_count");

                PlainLogger.d(TAG + "fir_value:" + fir_value + " , fir_currency:" + fir_currency + " , ad_count:" + ad_count);

                Bundle params = new Bundle();
                params.putDouble("value", fir_value);
                params.putString("currency", fir_currency);

                mFirebaseAnalytics.logEvent(eventName, params);
            } else {
                // 解析 jsonParam
                Map<String, Object> resultMap = jsonToMap(jsonParam);
                // Nested objects and arrays become nested Bundles and other values become strings,
                // except a key named value, which becomes a double when it parses as one.
                Bundle bundle = mapToBundle(resultMap);
                PlainLogger.d(TAG + "mFirebaseAnalytics.logEvent => " + eventName);
                logBundleContents(bundle);

                mFirebaseAnalytics.logEvent(eventName, bundle);
            }
        } catch (Throwable e) {
            // Catching Throwable keeps bad JSON and analytics errors inside this method; the
            // caller gets no signal that the event was not sent.
            PlainLogger.e(TAG + "TrackEvent(...) called with error:" + e);
        }
    }


    /**
     * Converts a JSON object or array string into a map, recursing into nested containers so the
     * result holds only strings and maps. Array elements are keyed by their index as a string, so
     * ["a",{"b":1}] becomes {"0":"a","1":{"b":"1"}}. Null or empty input gives an empty map,
     * trimmed text starting with neither [ nor { gives an empty map, and a parse error gives null.
     */
    private Map<String, Object> jsonToMap(String jsonString) {
        Map<String, Object> map = new HashMap<>();
        if (jsonString == null || TextUtils.isEmpty(jsonString)) {
            return map;
        }

        try {
            String trimString = jsonString.trim();
            // The first non-blank character picks array or object parsing. A whitespace-only
            // string is empty after trim, so charAt(0) throws and the catch turns the result into
            // null.
            if (trimString.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(trimString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object object = jsonArray.get(i);
                    if (object instanceof JSONArray || object instanceof JSONObject) {
                        // Nested containers are turned back into JSON text and parsed by a
                        // recursive call; if that inner call fails, null is stored under this key.
                        map.put(String.valueOf(i), jsonToMap(object.toString().trim()));
                    } else {
                        map.put(String.valueOf(i), jsonArray.getString(i));
                    }
                }
            } else if (trimString.charAt(0) == '{') {
                JSONObject jsonObject = new JSONObject(trimString);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object object = jsonObject.get(key);
                    if (object instanceof JSONArray || object instanceof JSONObject) {
                        map.put(key, jsonToMap(object.toString().trim()));
                    } else {
                        // Scalars, including numbers, booleans and JSON null, are stored as their
                        // trimmed string form.
                        map.put(key, object.toString().trim());
                    }
                }
            }
        } catch (Throwable e) {
            map = null;
        }

        return map;
    }

    /**
     * Builds a Bundle from a map made by jsonToMap, turning nested maps into nested Bundles by
     * recursion and storing every other value as a string. Only a key equal to value is tried as a
     * double, so {"value":"1.5","count":"3"} gives value 1.5 as a double and count "3" as a
     * string.
     */
    private Bundle mapToBundle(Map<String, Object> resultMap) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                if (value instanceof Map) {
                    // The cast holds because jsonToMap only creates String-keyed maps. A null
                    // nested value is not a Map instance, so it takes the else branch and is
                    // stored as the string null.
                    bundle.putBundle(key, mapToBundle((Map<String, Object>) value));
                } else {
                    if ("value".equals(key)) {
                        try {
                            double doubleValue = Double.parseDouble(String.valueOf(value));
                            bundle.putDouble(key, doubleValue);
                        } catch (NumberFormatException e) {
                            bundle.putString(key, String.valueOf(value));
                        }
                    } else {
                        bundle.putString(key, String.valueOf(value));
                    }
                }
            } catch (Throwable e) {
                // do nothing
            }
        }
        return bundle;
    }

    /**
     * Writes each top-level key and value to the debug log, with nested Bundles shown through
     * their toString. Errors are ignored, so logging cannot stop the event from being sent.
     */
    private void logBundleContents(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            if (bundle.keySet() == null) {
                return;
            }
            if (bundle.keySet().isEmpty()) {
                return;
            }
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                PlainLogger.d(TAG + "Bundle.key#" + key + " <==> " + value);
            }
        } catch (Throwable e) {
            // do nothing
        }
    }
}
