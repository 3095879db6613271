package com.dalmevia.kds.core.listener;

public interface BiReportDataListener {
    /**
     * Most of these constants share the value "cps_payment", so only CREATEORDER can be told apart
     * by value.
     */
    String CPS_PAYMENT_EVENT = "cps_payment";
    String CPS_PAYMENT_ACTION_TYPE_DEVICE = "cps_payment";
    String CPS_PAYMENT_ACTION_TYPE_LOGIN = "cps_payment";
    String CPS_PAYMENT_ACTION_TYPE_CREATEORDER = "createorder";
    String CPS_PAYMENT_ACTION_LAUNCHE = "cps_payment";
    String CPS_PAYMENT_ACTION_START = "cps_payment";
    String CPS_PAYMENT_ACTION_CALLBACK = "cps_payment";

    /**
     * The parameters are positional, so callers and implementations must agree on each argument's
     * order.
     */
    void OnReportApiCost(String value1, String value2, String value3, String value4, String value5, String value6);

    void OnReportPassport(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9);

    void OnReportPayment(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9, String value10, String value11, String value12, String value13, String value14, String value15);

    void OnReportProducts(String value1, String value2, String value3, String value4);
}
