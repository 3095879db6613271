/*
 * Talks to a payment server whose base URL comes from the channel config, using one fixed path per
 * operation. Order creation merges account, player, game and product fields into the app-data JSON
 * and posts it on a pool thread. The result goes back through a CreateOrderListener with a code, a
 * message and, on success, a filled FFOrder; the new id is also kept in currentOrderId, and the
 * call's cost is reported from OkHttpUtils statics. The verify, status and consume calls post
 * synchronously and return the raw response string for the caller to parse.
 */
package com.dalmevia.kds.platform.gpiap.core;

import android.text.TextUtils;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.dalmevia.kds.global.BuildConfig;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.global.util.ThreadPoolManager;
import com.dalmevia.kds.platform.CpsSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static members; the class is final and no instance is ever created.
 */
public final class PayHelper {

    public static final String TAG = "PayHelper";

    /**
     * Volatile so that an id written by a pool thread in createOrderRequest is seen by other
     * threads. Each successful creation overwrites it, so when creations overlap it holds
     * whichever finished last.
     */
    public static volatile String currentOrderId;

    /**
     * The base URL is read from the config on every call, so a config change applies to the next
     * request.
     */
    private static String getPaymentOrderUrl() {
        return CPSChannelConfig.getInstance().getPaymentUrl() + "/payment/api/v1/order";
    }

    private static String getPaymentCallbackUrl() {
        return CPSChannelConfig.getInstance().getPaymentUrl() + "/payment/api/v1/callback";
    }

    private static String getConsumeCallbackUrl() {
        return CPSChannelConfig.getInstance().getPaymentUrl() + "/payment/api/v1/consume";
    }

    private static String getOrderStatusRequestUrl() {
        return CPSChannelConfig.getInstance().getPaymentUrl() + "/payment/api/v1/get_order_status";
    }

    // create the order request

    public static void createOrderRequest(final FFProduct product, final CreateOrderListener createOrderListener) {

        // Starts from the app-data JSON and adds fields on top. If any lookup throws, for example
        // a null current user, the catch logs it and the remaining fields are skipped, but the
        // partial request is still sent.
        final JSONObject json = FFAppData.toJSON();
        try {
            json.put("userId", CpsAccount.getInstance().getCurrentUserInfo().getUserId());
            json.put("gameUid", CpsSdk.getPlayer().getPlayerId());
            json.put("appId", CpsSdk.getInstance().getConfig().getGameId());
            json.put("channel", CPSChannelConfig.getInstance().getChannel());
            // Sent with the same channel value as "channel".
            json.put("packageChannel", CPSChannelConfig.getInstance().getChannel());
            json.put("productId", product.getProductId());
            json.put("realProductId", product.getRealProductId());
            json.put("orderCurrency", product.getCurrency());
            json.put("developerPayload", product.getPayload());
        } catch (Throwable ignore) {
            PlainLogger.e("PayHelpercreateOrderRequest(...) called with error:" + ignore);
        }

        PlainLogger.d("PayHelpercreateOrderRequest(...) called with the requestJson: " + json);

        // The network call and the listener callback both run on this pool thread, not on the
        // caller's thread.
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                final String responseResult = OkHttpUtils.syncPostRequest(getPaymentOrderUrl(), json);

                PlainLogger.d("PayHelpercreateOrderRequest(...) with result: " + responseResult);

                if (!TextUtils.isEmpty(responseResult)) {

                    // the http response result, this request's own: order creations run at the
                    // same time on pool threads
                    String ret_code = null;
                    String msg;
                    try {

                        JSONObject jsonObject = new JSONObject(responseResult);
                        // optInt returns 0 when "code" is missing, so a body without a code takes
                        // the success branch.
                        int code = jsonObject.optInt("code");
                        msg = jsonObject.optString("msg", "unknown error");

                        FFOrder order = new FFOrder();

                        if (code == 0) {

                            // "data" is read as a string and parsed again. If it is absent,
                            // optString gives "", which new JSONObject rejects, so the catch below
                            // reports 50001.
                            final JSONObject orderInfoObj = new JSONObject(jsonObject.optString("data"));

                            final String orderId = orderInfoObj.optString("orderId");
                            // Set before the listener runs, so the callback can already read the
                            // new id.
                            currentOrderId = orderId;

                            order.setProductId(product.getProductId());
                            order.setProductName(product.getTitle());
                            order.setOrderId(orderId);
                            order.setPayload(product.getPayload());
                            order.setUserId(CpsAccount.getInstance().getCurrentUserInfo().getUserId());
                            order.setPlayerId(CpsSdk.getPlayer().getPlayerId());
                            order.setServerId(CpsSdk.getPlayer().getServerId());
                            order.setAmount(product.getAmount());
                            order.setCurrency(product.getCurrency());
                            order.setGameId(CpsSdk.getInstance().getConfig().getGameId());
                            order.setChannel(CPSChannelConfig.getInstance().getChannel());
                            order.setPackage_channel(CPSChannelConfig.getInstance().getChannel());
                            if (createOrderListener != null) {
                                createOrderListener.onCreateOrder(0, "", order);
                            }
                        } else {
                            if (createOrderListener != null) {
                                createOrderListener.onCreateOrder(code, msg, null);
                            }
                        }

                        // Reached only when parsing succeeds; after an exception ret_code stays
                        // null and msg holds the exception text for the report.
                        ret_code = String.valueOf(code);
                    } catch (Throwable ignore) {
                        msg = String.valueOf(ignore);
                        if (createOrderListener != null) {
                            createOrderListener.onCreateOrder(50001, "Invalid Data Error", null);
                        }

                    }

                    // url,http_status,ret_code,msg,cost,cps_version
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(
                            OkHttpUtils.url,
                            OkHttpUtils.http_status,
                            ret_code,
                            msg,
                            OkHttpUtils.cost,
                            BuildConfig.VERSION_NAME);

                    // Cleared after the report so the next one does not reuse this call's status
                    // and cost; OkHttpUtils.url is left as is.
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;

                } else {
                    if (createOrderListener != null) {
                        // An empty or null body gives 10000 and skips the cost report entirely.
                        createOrderListener.onCreateOrder(10000, "Network Error", null);
                    }
                }
            }
        });
    }

    // verify the order request

    public static String verifyOrderRequest(Map<String, Object> statusMap) {

        // The caller builds the field map. The response is returned unparsed and may be empty, and
        // this call blocks the calling thread until it returns.
        JSONObject requestJson = OkHttpUtils.getPostJsonData(statusMap);

        PlainLogger.d("PayHelperverifyOrderRequest(...) called with requestJson:" + requestJson);

        final String responseResult = OkHttpUtils.syncPostRequest(getPaymentCallbackUrl(), requestJson, 30000L);
        PlainLogger.d("PayHelperverifyOrderRequest(...) returned with responseResult:" + responseResult);

        return responseResult;
    }

    // query the order status

    public static String getOrderStatusRequest(final FFOrder order) {

        // The order is identified by the game id from the current config plus the order's own user
        // id and order id.
        Map<String, Object> statusMap = new HashMap<>();
        statusMap.put("appId", CpsSdk.getInstance().getConfig().getGameId());
        statusMap.put("userId", order.getUserId());
        statusMap.put("orderId", order.getOrderId());

        JSONObject requestJson = OkHttpUtils.getPostJsonData(statusMap);

        PlainLogger.d("PayHelpergetOrderStatusRequest(...) called with requestJson:" + requestJson);

        final String responseResult = OkHttpUtils.syncPostRequest(getOrderStatusRequestUrl(), requestJson, 30000L);

        PlainLogger.d("PayHelpergetOrderStatusRequest(...) returned with responseResult:" + responseResult);

        return responseResult;
    }

    // consume the order request

    @Deprecated
    public static String consumeOrderRequest(final FFOrder order) {

        // Unlike the status query, the game id comes from the order rather than the config; the
        // channel still comes from the current config.
        Map<String, Object> statusMap = new HashMap<>();
        statusMap.put("userId", order.getUserId());
        statusMap.put("gameUid", order.getPlayerId());
        statusMap.put("appId", order.getGameId());
        statusMap.put("orderId", order.getOrderId());
        statusMap.put("channel", CPSChannelConfig.getInstance().getChannel());


        JSONObject requestJson = OkHttpUtils.getPostJsonData(statusMap);

        PlainLogger.d("PayHelperconsumeOrderRequest(...) called with requestJson:" + requestJson);

        final String responseResult = OkHttpUtils.syncPostRequest(getConsumeCallbackUrl(), requestJson, 30000L);

        PlainLogger.d("PayHelperconsumeOrderRequest(...) returned with responseResult:" + responseResult);

        return responseResult;
    }

    /**
     * Called once per createOrderRequest: code 0 with an empty message and the order on success,
     * the server's code and msg with a null order on a rejected request, 50001 when the body
     * cannot be parsed, and 10000 when the body is empty.
     */
    public interface CreateOrderListener {

        void onCreateOrder(int code, String message, final FFOrder order);

    }

}
