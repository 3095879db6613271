/*
 * Declares callbacks that receive analytics reports for API call cost, passport events, payments
 * and product fetches, with every value passed as a string and each report tagged with an SDK
 * version.
 */
package com.dalmevia.kds.core.listener;

public interface BiReportDataListener {
    /**
     * Every constant below holds "cps_payment" except CPS_PAYMENT_ACTION_TYPE_CREATEORDER, which
     * holds "createorder".
     */
    String CPS_PAYMENT_EVENT = "cps_payment";
    String CPS_PAYMENT_ACTION_TYPE_DEVICE = "cps_payment";
    String CPS_PAYMENT_ACTION_TYPE_LOGIN = "cps_payment";
    String CPS_PAYMENT_ACTION_TYPE_CREATEORDER = "createorder";
    String CPS_PAYMENT_ACTION_LAUNCHE = "cps_payment";
    String CPS_PAYMENT_ACTION_START = "cps_payment";
    String CPS_PAYMENT_ACTION_CALLBACK = "cps_payment";

    void OnReportApiCost(String url, String status, String code, String msg, String cost, String SDKVersion);

    void OnReportPassport(String eventRet, String subEvent, String source, String action, String code, String msg, String userId, String clientUuid, String SDKVersion);

    /**
     * Price and quantity arrive as strings, so implementers must parse them before doing any
     * arithmetic.
     */
    void OnReportPayment(String eventRet, String source, String action, String code, String msg, String userId, String deviceId, String productId, String price, String currency, String orderId, String transactionId, String payload, String quantity, String SDKVersion);

    void OnReportProducts(String source, String code, String msg, String SDKVersion);
}
