/*
 * Delivers fetched history orders as a list of FFOrder, together with a status code and message.
 */
package com.dalmevia.kds.core.listener;

import com.dalmevia.kds.core.payment.FFOrder;

import java.util.List;

public interface OnHistoryOrdersListener {
    /**
     * 获取历史订单
     */
    void onHistoryOrders(int code, String message, List<FFOrder> list);
}
