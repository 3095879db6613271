/*
 * Keeps one process-wide CpsConfig; get returns null until set is called.
 */
package com.dalmevia.kds.global;

public class CpsConfigHolder {
    private static CpsConfig sConfig;

    public static void set(CpsConfig cpsConfig){
        sConfig = cpsConfig;
    }

    public static CpsConfig get() {
        return sConfig;
    }
}
