/*
 * Reads typed values out of a String-to-Object map, falling back to defaults instead of throwing.
 * Every getter goes through getObjectValueFromMap, which returns null for an empty key, a null
 * map, an absent key or a lookup error. The numeric getters then parse the value's string form and
 * fall back to the default on any parse failure.
 */
package com.drataro.commonsdk.common;

import java.util.Map;

public class MapUtils {

    /**
     * 从map中取数据对象
     */
    public static Object getObjectValueFromMap(String key, Map<String, Object> map) {
        try {
            if (StringUtils.isNullOrEmpty(key)) {
                return null;
            }
            if (map == null) {
                return null;
            }

            if (!map.containsKey(key)) {
                return null;
            }
            return map.get(key);

        } catch (Exception e) {
            // Any exception from the map is logged here and treated like an absent key.
            PlainLogger.e("MapUtils.getObjectValueFromMap(" + key + ") => " + e);
        }
        return null;
    }

    /**
     * 从Map中取字符串类型数据
     */
    public static String getStringValueFromMap(String key, Map<String, Object> map) {
        Object value = getObjectValueFromMap(key, map);
        if (value == null) {
            return "";
        }
        // Any non-null value is converted with String.valueOf, so an Integer 7 becomes "7".
        return String.valueOf(value);
    }

    public static boolean getBooleanValueFromMap(String key, Map<String, Object> map, boolean defValue) {
        Object value = getObjectValueFromMap(key, map);
        if (value == null) {
            return defValue;
        } else {
            // Only a real Boolean counts, so the string "true" still gives defValue.
            if (value instanceof Boolean) {
                return (boolean) value;
            }
            return defValue;
        }
    }

    public static int getIntValueFromMap(String key, Map<String, Object> map, int defValue) {
        String value = getStringValueFromMap(key, map);
        if (StringUtils.isNullOrEmpty(value)) {
            return defValue;
        } else {
            try {
                // The value is parsed from its text, so an Integer 7 and the string "7" both give
                // 7. A Double 7.0 becomes "7.0" and falls back to defValue, as does any number
                // outside the int range.
                return Integer.parseInt(value);
            } catch (Exception e) {
                return defValue;
            }
        }
    }

    public static long getLongValueFromMap(String key, Map<String, Object> map, long defValue) {
        String value = getStringValueFromMap(key, map);
        if (StringUtils.isNullOrEmpty(value)) {
            return defValue;
        } else {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return defValue;
            }
        }
    }

    public static float getFloatValueFromMap(String key, Map<String, Object> map, float defValue) {
        String value = getStringValueFromMap(key, map);
        if (StringUtils.isNullOrEmpty(value)) {
            return defValue;
        } else {
            try {
                return Float.parseFloat(value);
            } catch (Exception e) {
                return defValue;
            }
        }
    }

    public static double getDoubleValueFromMap(String key, Map<String, Object> map, double defValue) {
        String value = getStringValueFromMap(key, map);
        if (StringUtils.isNullOrEmpty(value)) {
            return defValue;
        } else {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                return defValue;
            }
        }
    }
}
