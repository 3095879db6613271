package com.dalmevia.kds.core;

import com.dalmevia.kds.core.listener.BiReportDataListener;

/**
 * Holds the listener that BI report events (passport, payment, products, API cost) go to; the
 * SDK sets it at initialization.
 */
public class BiReportUtil {
    private static volatile BiReportUtil instance;
    private volatile BiReportDataListener mBiReportDataListener;

    public static BiReportUtil getInstance() {
        // Double-checked locking: because the field is volatile, the unlocked first check sees a
        // fully built instance.
        if (instance == null) {
            synchronized (BiReportUtil.class) {
                if (instance == null) {
                    instance = new BiReportUtil();
                }
            }
        }
        return instance;
    }

    public void initBiReportDataListener(BiReportDataListener listener) {
        mBiReportDataListener = listener;
    }

    /**
     * Null until initBiReportDataListener is called.
     */
    public BiReportDataListener getmBiReportDataListener() {
        return mBiReportDataListener;
    }
}
