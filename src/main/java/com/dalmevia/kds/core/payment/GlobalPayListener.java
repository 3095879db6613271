package com.dalmevia.kds.core.payment;

import java.util.List;

/**
 * Results of the store payment: a payment, a purchase seen by the store, a repaired order and the
 * localized product list.
 */
public interface GlobalPayListener {
    void onPayFinish(int code, String msg, FFOrder order);

    /**
     * Each callback carries its own code and message, except this one, which carries only the
     * order.
     */
    void onPurchasedFinish(FFOrder order);

    void onRepairOrder(int code, String msg, FFOrder order);

    void onLocalizedProducts(int code, String msg, List<FFProduct> list);
}
