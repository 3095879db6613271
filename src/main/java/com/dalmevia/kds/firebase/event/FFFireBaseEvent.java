/*
 * Forwards game analytics events to Firebase Analytics. init must run first, and it sets the
 * shared FirebaseAnalytics instance only when a FirebaseApp exists. TrackEvent maps two ad revenue
 * events from fixed JSON keys to value, currency and precision fields. Every other event's JSON
 * goes through jsonToMap and mapToBundle into a possibly nested Bundle. Failures are caught and
 * logged inside TrackEvent, so a bad event is dropped rather than thrown to the caller.
 */
package com.dalmevia.kds.firebase.event;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.drataro.commonsdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FFFireBaseEvent {

    private static final String TAG = "FFFireBaseEvent";

    // 使用volatile关键字修饰静态变量以确保线程安全
    private static volatile FFFireBaseEvent instance;
    /**
     * Public and shared across calls; stays null until init finds an initialized FirebaseApp.
     */
    public static volatile FirebaseAnalytics mFirebaseAnalytics;

    public static FFFireBaseEvent getInstance() {
        // 使用双重检查锁定来延迟初始化
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (FFFireBaseEvent.class) {
                if (instance == null) {
                    instance = new FFFireBaseEvent();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        LogUtils.d(TAG, "isFirebaseInitialized: " + FFFireBaseEvent.isFirebaseInitialized(activity));
        // Without any FirebaseApp the analytics instance is not created, so later TrackEvent calls
        // fail inside their try and are only logged.
        if (!FFFireBaseEvent.isFirebaseInitialized(activity)) {
            return;
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public static boolean isFirebaseInitialized(Context context) {
        // Initialized here means at least one FirebaseApp is registered for the context.
        return !FirebaseApp.getApps(context).isEmpty();
    }

    /**
     * 数据统计
     * @param eventName 事件名
     * @param jsonParam JSON格式的事件参数
     */
    public void TrackEvent(String eventName, String jsonParam){
        LogUtils.d(TAG,"TrackEvent, eventName="+eventName + " , jsonParam="+jsonParam);
        try {
            // This event needs fir_value, fir_currency and fir_precisionType; a missing key throws
            // JSONException and nothing is logged. E.g.
            // {"fir_value":0.5,"fir_currency":"USD","fir_precisionType":"p"} becomes value 0.5,
            // currency USD, precisionType p.
            if(eventName.equals("Ad_Impression_Revenue")){
                JSONObject jsonObject = new JSONObject(jsonParam);
                double ad_value = jsonObject.getDouble("fir_value");
                String ad_currency = jsonObject.getString("fir_currency");
                String ad_precisionType = jsonObject.getString("fir_precisionType");
                LogUtils.d(TAG, "fir_value: " + ad_value + " ;fir_currency: " +ad_currency + " ;fir_precisionType: " +ad_precisionType);
                Bundle bundle = new Bundle();
                bundle.putDouble("value", ad_value);
                bundle.putString("currency", ad_currency);
                bundle.putString("precisionType", ad_precisionType);
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }
            else if(eventName.equals("Total_Ads_Revenue_001")){
                JSONObject jsonObject = new JSONObject(jsonParam);
                double Total_value = jsonObject.getDouble("fir_value");
                String ad_currency = jsonObject.getString("fir_currency");
                LogUtils.d(TAG, "fir_value: " + Total_value + " ;fir_currency: " +ad_currency);
                Bundle bundle = new Bundle();
                bundle.putDouble("value", Total_value);
                bundle.putString("currency", ad_currency);
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }
            else {
                // Generic path: e.g. {"value":"2.5","level":3,"ext":{"a":1}} becomes value as the
                // double 2.5, level as the string "3" and ext as a nested Bundle holding a="1".
                Map<String, Object> map = jsonToMap(jsonParam);
                Bundle bundle = mapToBundle(map);
                printBundle(bundle);
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }

        } catch (Exception e) {
            // Parse errors, missing keys and a null analytics instance all end here, so the caller
            // never sees an exception.
            LogUtils.e(TAG, "TrackEvent failed, eventName=" + eventName + " , " + e);
        }
        LogUtils.d(TAG, "FireBaseSDK TrackEvent END");
    }

    /**
     * Recursively converts the map: nested maps become nested Bundles under the same key, the key
     * "value" is stored as a double when it parses, and everything else is stored in string form.
     */
    private Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // Errors are handled per entry, so one bad value skips only that key and the rest of
            // the map is still copied.
            try {
                if (value instanceof Map) {
                    // 如果value是Map，递归将其转换为Bundle并放入外部Bundle中
                    bundle.putBundle(key, mapToBundle((Map<String, Object>) value));
                } else {
                    // 处理非Map类型
                    if ("value".equals(key)) {
                        // Only the key named value gets numeric treatment, matching the numeric
                        // value used by the revenue events; a value such as "abc" falls back to a
                        // string.
                        try {
                            // 尝试将值转换为Double
                            double doubleValue = Double.parseDouble(String.valueOf(value));
                            bundle.putDouble(key, doubleValue);
                        } catch (NumberFormatException e) {
                            // 如果转换失败，日志记录错误信息，并将其视为字符串
                            LogUtils.e(TAG, "Failed to parse value for key: " + key +" to Double"+ e);
                            bundle.putString(key, String.valueOf(value));
                        }
                    } else {
                        // 对于其他key，将值视为字符串
                        bundle.putString(key, String.valueOf(value));
                    }
                }
            } catch (ClassCastException e) {
                // 在类型转换失败时，记录错误信息
                LogUtils.e(TAG, "Failed to cast value for key: " + key + " to Double"+ e);
            } catch (Exception e) {
                // 捕获其他异常，并记录错误信息
                LogUtils.e(TAG, "Unexpected error while putting value for key: " + key + e);
            }
        }
        return bundle;
    }

    private void printBundle(Bundle bundle) {
        // Debug output only; the bundle is not modified.
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            String value = String.valueOf(bundle.get(key));
            LogUtils.d(TAG, "Bundle content: key=" + key + ", value=" + value);
        }
    }

    /**
     * Converts JSON text into nested maps: objects keep their keys and arrays use the element
     * index as key, so ["a",{"b":1}] gives {"0":"a","1":{"b":"1"}}. Leaf values become strings,
     * text starting with neither bracket yields an empty map, and malformed JSON yields null.
     */
    public static Map<String, Object> jsonToMap(String content) {
        content = content.trim();
        Map<String, Object> result = new HashMap<>();
        try {
            // The first non-blank character decides whether the text is parsed as an array or an
            // object.
            if (content.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object value = jsonArray.get(i);
                    if (value instanceof JSONArray || value instanceof JSONObject) {
                        // Nested containers are turned back into text and parsed again by the
                        // recursive call.
                        result.put(String.valueOf(i), jsonToMap(value.toString().trim()));
                    } else {
                        result.put(String.valueOf(i), jsonArray.getString(i));
                    }
                }

            } else if (content.charAt(0) == '{') {
                JSONObject jsonObject = new JSONObject(content);
                Iterator<String> iterator = jsonObject.keys();
                String key = null;
                Object value = null;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    value = jsonObject.get(key);
                    if (value instanceof JSONArray || value instanceof JSONObject) {
                        result.put(key, jsonToMap(value.toString().trim()));
                    } else {
                        // Leaf values, including numbers, booleans and JSON null, are stored as
                        // trimmed strings.
                        result.put(key, value.toString().trim());
                    }
                }
            } else {
                LogUtils.e(TAG, "json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "json2Map: " + e);
            // Null rather than an empty map signals a parse error.
            return null;
        }
        return result;
    }
}
