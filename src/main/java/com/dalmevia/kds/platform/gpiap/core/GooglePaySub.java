package com.dalmevia.kds.platform.gpiap.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.dalmevia.kds.global.BuildConfig;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.platform.CpsSdk;
import com.dalmevia.kds.platform.gpiap.CpsGooglePlayIAP;
import com.dalmevia.kds.platform.gpiap.db.OperateDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the Google Play purchase flow. It verifies an order with the backend, reports each
 * outcome to BI and the payment listener, and then makes sure the order ends up consumed and
 * removed from the local database. It also caches ProductDetails by product id for later lookup.
 */
public abstract class GooglePaySub {
    public static final String TAG = "GooglePlayIAP#";
    /**
     * Shared scratch value for the API cost report. It is set while a response is parsed, read by
     * OnReportApiCost, then reset to null. Because it is an instance field, overlapping calls
     * could report each other's code.
     */
    private String ret_code;
    protected volatile BillingManager billingManager;

    /**
     * Cache of in-app ProductDetails keyed by product id, filled by every successful INAPP query.
     * It is static, so all instances share it and entries live until the process ends. The map
     * itself is a plain HashMap; volatile only covers the reference.
     */
    public static volatile Map<String, Object> inapp = new HashMap<>();
    /**
     * Subscription product details, deprecated.
     */
    public static volatile @Deprecated Map<String, Object> subs = new HashMap<>();

    /**
     * Sends the order to the backend for verification. An empty response retries recursively until
     * times runs out, so times = 2 gives up to 3 requests in total. A parsed response is handed to
     * dealWithTheSuccessfullyNotifiedOrder. A missing or unparsable answer reaches the payment
     * listener only when this is not a repair, so repair runs then fail silently apart from
     * logging. The method is synchronized, so the network call blocks other verifications on this
     * instance and should not run on the main thread.
     */
    public synchronized void verifyOrder(Context context, FFOrder order, boolean isRepair, int times) {
        if (context != null) {
            PlainLogger.d(TAG + "verifyOrder(...) called for app:" + context.getPackageName() + " , isRepair:" + isRepair + " , retry:" + times);
        }
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                CpsGooglePlayIAP.BI_PAYMENT_state_verifyorder,
                isRepair ? CpsGooglePlayIAP.BI_PAYMENT_SOURCE_REPAIR : CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                CpsGooglePlayIAP.BI_PAYMENT_action_verifyorder,
                "",
                "",
                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                order.getProductId(),
                "",
                order.getCurrency(),
                order.getOrderId(),
                order.getTransactionId(),
                order.getPayload(),
                "",
                BuildConfig.VERSION_NAME);

        Map<String, Object> params = new HashMap<>();
        params.put("userId", order.getUserId());
        params.put("gameUid", order.getPlayerId());
        params.put("appId", order.getGameId());
        params.put("channel", order.getChannel());
        params.put("packageChannel", order.getPackage_channel());
        params.put("orderId", order.getOrderId());
        params.put("receiptData", order.getReceipt());
        params.put("amount", order.getAmount());
        params.put("currency", order.getCurrency());
        params.put("clientIp", "");
        // is_first is 1 for a fresh purchase and 0 for a repair of an order stored earlier.
        params.put("is_first", isRepair ? 0 : 1);

        String ret = PayHelper.verifyOrderRequest(params);
        // this request's figures, before the status and consume requests below replace them
        String url = OkHttpUtils.url, http_status = OkHttpUtils.http_status, cost = OkHttpUtils.cost;
        if (!TextUtils.isEmpty(ret)) {
            String msg = "";
            try {
                JSONObject object = new JSONObject(ret);
                int code = object.optInt("code");
                msg = object.optString("msg");
                // ret_code is set before dispatching, so the API cost report below carries the
                // backend code even if dispatch throws.
                ret_code = String.valueOf(code);
                dealWithTheSuccessfullyNotifiedOrder(order, isRepair, code, msg);
            } catch (Throwable e) {
                msg = e + "";
                if (!isRepair) {
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                            CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                            CpsGooglePlayIAP.BI_PAYMENT_action_verifyorder,
                            String.valueOf(10000),
                            "Parse verify order data failed",
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            order.getProductId(),
                            "",
                            order.getCurrency(),
                            order.getOrderId(),
                            order.getTransactionId(),
                            order.getPayload(),
                            "",
                            BuildConfig.VERSION_NAME);
                    CpsGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(10000, "failed to parse the verification response data", null);
                }
            }
            // OkHttpUtils exposes url, status and cost of the last request as statics. The verify
            // request's, read above, are reported here and the statics cleared so a later report
            // does not reuse stale values. An interleaved request from elsewhere could overwrite
            // them before they were read.
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(url,
                    http_status, ret_code, msg,
                    cost, BuildConfig.VERSION_NAME);
            OkHttpUtils.http_status = null;
            OkHttpUtils.cost = null;
            ret_code = null;
        } else {
            // Post-decrement: the check uses the current count, and the recursive call gets one
            // less. When the count reaches 0, the final failure branch runs instead.
            if (times-- > 0) {
                verifyOrder(context, order, isRepair, times);
            } else {
                if (!isRepair) {
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                            CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                            CpsGooglePlayIAP.BI_PAYMENT_action_verifyorder,
                            String.valueOf(10000),
                            "Verify order failed",
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            order.getProductId(),
                            "",
                            order.getCurrency(),
                            order.getOrderId(),
                            order.getTransactionId(),
                            order.getPayload(),
                            "",
                            BuildConfig.VERSION_NAME);
                    CpsGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(10000, "failed to verify the order", null);
                }
            }
        }
    }

    /**
     * Routes on the backend code. 0 means verified: the listener is notified and consumption is
     * ensured. 30006 asks the backend for the current order status and acts on "verified" or
     * "consumed". Any other code is a final failure: the listener is told and the local order is
     * deleted, so it will not be repaired again.
     */
    private void dealWithTheSuccessfullyNotifiedOrder(FFOrder order, boolean isRepair, int code, String msg) {
        PlainLogger.d(TAG + "dealWithTheSuccessfullyNotifiedOrder(...) called");
        if (code == 0) {
            if (isRepair) {
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                        CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                        CpsGooglePlayIAP.BI_PAYMENT_SOURCE_REPAIR,
                        CpsGooglePlayIAP.BI_PAYMENT_action_verifyorder,
                        String.valueOf(code),
                        "",
                        CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                        CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                        order.getProductId(),
                        "",
                        order.getCurrency(),
                        order.getOrderId(),
                        order.getTransactionId(),
                        order.getPayload(),
                        "",
                        BuildConfig.VERSION_NAME);
                // Repairs report through onRepairOrder instead of onPayFinish, so the game can
                // tell a recovered purchase from a live one.
                CpsGooglePlayIAP.getInstance().getPaymentListener().onRepairOrder(code, "Repair order successful !", order);
            } else {
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                        CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                        CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                        CpsGooglePlayIAP.BI_PAYMENT_action_verifyorder,
                        String.valueOf(code),
                        msg,
                        CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                        CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                        order.getProductId(),
                        "",
                        order.getCurrency(),
                        order.getOrderId(),
                        order.getTransactionId(),
                        order.getPayload(),
                        "",
                        BuildConfig.VERSION_NAME);
                CpsGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(code, msg, order);
            }
            // The consume event is reported before ensureConsumed runs, so it records the attempt
            // rather than its result.
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                    CpsGooglePlayIAP.BI_PAYMENT_state_consume,
                    isRepair ? CpsGooglePlayIAP.BI_PAYMENT_SOURCE_REPAIR : CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                    CpsGooglePlayIAP.BI_PASSPORT_action_consume,
                    String.valueOf(code),
                    msg,
                    CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                    CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                    order.getProductId(),
                    String.valueOf(order.getAmount()),
                    order.getCurrency(),
                    order.getOrderId(),
                    order.getTransactionId(),
                    order.getPayload(),
                    "1",
                    BuildConfig.VERSION_NAME);
            ensureConsumed(order);
        } else if (code == 30006) {
            try {
                String ret = PayHelper.getOrderStatusRequest(order);
                if (TextUtils.isEmpty(ret)) {
                    if (!isRepair) CpsGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(10000, "failed to query the order status", null);
                    return;
                }
                JSONObject object = new JSONObject(ret);
                int status_code = object.optInt("code");
                String status_msg = object.optString("msg");
                String data = object.optString("data");
                if (status_code == 0 && data.equals("verified")) {
                    if (isRepair) {
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                                CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                                CpsGooglePlayIAP.BI_PAYMENT_SOURCE_REPAIR,
                                CpsGooglePlayIAP.BI_PAYMENT_action_verifyorder,
                                String.valueOf(status_code),
                                "",
                                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                                order.getProductId(),
                                "",
                                order.getCurrency(),
                                order.getOrderId(),
                                order.getTransactionId(),
                                order.getPayload(),
                                "",
                                BuildConfig.VERSION_NAME);
                        CpsGooglePlayIAP.getInstance().getPaymentListener().onRepairOrder(status_code, "Repair order successful !", order);
                    } else {
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                                CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                                CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                                CpsGooglePlayIAP.BI_PAYMENT_action_verifyorder,
                                String.valueOf(status_code),
                                status_msg,
                                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                                order.getProductId(),
                                "",
                                order.getCurrency(),
                                order.getOrderId(),
                                order.getTransactionId(),
                                order.getPayload(),
                                "",
                                BuildConfig.VERSION_NAME);
                        CpsGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(status_code, status_msg, order);
                    }
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            CpsGooglePlayIAP.BI_PAYMENT_state_consume,
                            isRepair ? CpsGooglePlayIAP.BI_PAYMENT_SOURCE_REPAIR : CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                            CpsGooglePlayIAP.BI_PASSPORT_action_consume,
                            String.valueOf(status_code),
                            status_msg,
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            order.getProductId(),
                            String.valueOf(order.getAmount()),
                            order.getCurrency(),
                            order.getOrderId(),
                            order.getTransactionId(),
                            order.getPayload(),
                            "1",
                            BuildConfig.VERSION_NAME);
                    ensureConsumed(order);
                } else if (status_code == 0 && data.equals("consumed")) {
                    OperateDatabase.getInstance().deleteOrder(order.getOrderId());
                }
                // Status 10002 also removes the local order. This check runs separately from the
                // code 0 branches above.
                if (status_code == 10002) {
                    OperateDatabase.getInstance().deleteOrder(order.getOrderId());
                }
            } catch (JSONException e) {
                if (!isRepair) CpsGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(10000, "failed to parse the order status response data", null);
            } catch (Throwable e) {
                // Do nothing
            }
        } else {
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                    CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                    isRepair ? CpsGooglePlayIAP.BI_PAYMENT_SOURCE_REPAIR : CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                    CpsGooglePlayIAP.BI_PAYMENT_action_verifyorder,
                    String.valueOf(code),
                    msg,
                    CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                    CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                    order.getProductId(),
                    "",
                    order.getCurrency(),
                    order.getOrderId(),
                    order.getTransactionId(),
                    order.getPayload(),
                    "",
                    BuildConfig.VERSION_NAME);
            if (isRepair) CpsGooglePlayIAP.getInstance().getPaymentListener().onRepairOrder(code, msg, order);
            else CpsGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(code, msg, order);
            OperateDatabase.getInstance().deleteOrder(order.getOrderId());
        }
    }

    /**
     * How consumption is confirmed depends on the offline config flag. With it off, the backend
     * status is polled until it reads "consumed". With it on, this client sends the consume
     * request itself and deletes the local order whatever the result. The else-if condition is
     * always true when reached.
     */
    private void ensureConsumed(FFOrder order) {
        PlainLogger.d(TAG + "ensureConsumed(...) called");
        if (!CpsSdk.getInstance().getConfig().isOfflineEnable()) {
            ensureTheOrderConsumed(order, 4);
        } else if (CpsSdk.getInstance().getConfig().isOfflineEnable()) {
            String ret = PayHelper.consumeOrderRequest(order);
            String msg = "";
            // its own code, so the verify report that runs after this keeps the verify code
            String ret_code = null;
            try {
                // A null or empty ret makes the JSONObject constructor throw, so msg then holds
                // the exception message and ret_code stays null.
                JSONObject object = new JSONObject(ret);
                int consumed_code = object.optInt("code");
                msg = object.optString("msg");
                ret_code = String.valueOf(consumed_code);
            } catch (Exception e) {
                msg = e.getMessage();
            }
            OperateDatabase.getInstance().deleteOrder(order.getOrderId());
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(OkHttpUtils.url,
                    OkHttpUtils.http_status, ret_code, msg,
                    OkHttpUtils.cost, BuildConfig.VERSION_NAME);
            OkHttpUtils.http_status = null;
            OkHttpUtils.cost = null;
        }
    }

    /**
     * Polls the order status up to times + 1 times, sleeping 3 s before each request. With times =
     * 4 that is at most 5 polls, about 15 s of sleep, all on the calling thread. The local order
     * is deleted only when the status reads "consumed". An empty response, a non-zero code or an
     * exception stops polling and leaves the order in the database.
     */
    private synchronized void ensureTheOrderConsumed(FFOrder order, int times) {
        PlainLogger.d(TAG + "ensureTheOrderConsumed(...) called , retry:" + times);
        try {
            SystemClock.sleep(3000L);
            String ret = PayHelper.getOrderStatusRequest(order);
            if (TextUtils.isEmpty(ret)) return;
            JSONObject object = new JSONObject(ret);
            int code = object.optInt("code");
            String msg = object.optString("msg");
            String data = object.optString("data");
            if (code == 0) {
                if (data.equals("consumed")) {
                    OperateDatabase.getInstance().deleteOrder(order.getOrderId());
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(OkHttpUtils.url,
                            OkHttpUtils.http_status, code + "", msg,
                            OkHttpUtils.cost, BuildConfig.VERSION_NAME);
                } else if (times-- > 0) {
                    ensureTheOrderConsumed(order, times);
                }
            }
        } catch (Throwable e) {
            PlainLogger.e(TAG + "ensureTheOrderConsumed(...) called with error:" + e);
        }
    }

    /**
     * Queries INAPP details for the given ids and sends converted results to onLocalizedProducts.
     * An empty or null list fails at once with 52001. A disconnected service reconnects and
     * retries the whole query; a failed reconnect answers 52001.
     */
    protected void getProductDetails(final List<String> productIds) {
        if (productIds == null || productIds.isEmpty()) {
            CpsGooglePlayIAP.getInstance().getPaymentListener().onLocalizedProducts(52001, "Product IDs list is empty !", null);
            return;
        }
        billingManager.queryProductDetailsAsync(
                BillingClient.ProductType.INAPP,
                productIds,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable QueryProductDetailsResult queryProductDetailsResult) {
                        List<ProductDetails> productDetailsList = null;
                        if (queryProductDetailsResult != null) {
                            productDetailsList = queryProductDetailsResult.getProductDetailsList();
                        }
                        // An OK response with an empty list falls through to the error branch and
                        // is reported as 52001.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && !productDetailsList.isEmpty()) {
                            // Fewer INAPP results than requested ids means some ids may be
                            // subscriptions. If subscriptions are supported, the callback is
                            // delayed until the SUBS query merges its results. Only the counts are
                            // compared, not which ids matched.
                            if (productIds.size() > productDetailsList.size()) {
                                for (ProductDetails productDetail : productDetailsList) {
                                    inapp.put(productDetail.getProductId(), productDetail);
                                }
                                if (billingManager.isSubscriptionSupported())
                                    getProductDetailsSubs(productIds, productDetailsList);
                                else
                                    convertedLocalizedProductsAndCallback(productDetailsList);
                            } else {
                                for (ProductDetails productDetail : productDetailsList) {
                                    inapp.put(productDetail.getProductId(), productDetail);
                                }
                                convertedLocalizedProductsAndCallback(productDetailsList);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                            billingManager.startBillingConnection(connected -> {
                                if (connected) getProductDetails(productIds);
                                else CpsGooglePlayIAP.getInstance().getPaymentListener().onLocalizedProducts(52001, billingResult.getDebugMessage(), null);
                            });
                        } else {
                            BiReportUtil.getInstance().getmBiReportDataListener().OnReportProducts(
                                    CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                                    String.valueOf(billingResult.getResponseCode()),
                                    "billingResult," + billingResult.getDebugMessage(),
                                    BuildConfig.VERSION_NAME);
                            CpsGooglePlayIAP.getInstance().getPaymentListener().onLocalizedProducts(52001, billingResult.getDebugMessage(), null);
                        }
                    }
                }
        );
    }

    /**
     * Converts ProductDetails to FFProduct. Only one-time offers give a price. Subscription
     * products keep price, currency and amount unset.
     */
    private void convertedLocalizedProductsAndCallback(List<ProductDetails> skuDetails) {
        List<FFProduct> products = new ArrayList<>();
        for (ProductDetails skuDetail : skuDetails) {
            FFProduct product = new FFProduct();
            product.setProductId(skuDetail.getProductId());
            product.setTitle(skuDetail.getTitle());
            product.setDescription(skuDetail.getDescription());
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetail.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOfferDetails != null) {
                product.setPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                product.setCurrency(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                // Micros are divided by 1,000,000. For example, 1990000 micros becomes 1.99. The
                // float keeps about 7 significant digits, so very large prices lose precision.
                product.setAmount(oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000f);
            }
            PlainLogger.d(TAG + "Localized Product:" + product);
            products.add(product);
        }
        CpsGooglePlayIAP.getInstance().getPaymentListener().onLocalizedProducts(0, "Acquire product details successful !", products);
    }

    /**
     * Looks up cached details, checking inapp before subs. It returns null when neither map has
     * the id. The catch covers a value of the wrong type, which would fail the cast.
     */
    @Nullable
    protected ProductDetails queryProductDetailsByProductId(String productId) {
        ProductDetails skuDetails = null;
        try {
            skuDetails = (ProductDetails) inapp.get(productId);
            if (skuDetails == null) skuDetails = (ProductDetails) subs.get(productId);
        } catch (Throwable e) {
            // Do nothing
        }
        return skuDetails;
    }

    /**
     * Fetches one product's details and stores them in inapp. A failed reconnect, or any other
     * failure, ends with onProductDetail(null). When subscriptions are supported, a non-OK or
     * empty INAPP result falls back to a SUBS query.
     */
    protected void getProductDetail(String productId, GetProductDetailListener skuDetailListener) {
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        billingManager.queryProductDetailsAsync(
                BillingClient.ProductType.INAPP,
                productIds,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable QueryProductDetailsResult queryProductDetailsResult) {
                        List<ProductDetails> productDetailsList = null;
                        if (queryProductDetailsResult != null) {
                            productDetailsList = queryProductDetailsResult.getProductDetailsList();
                        }
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && !productDetailsList.isEmpty()) {
                            ProductDetails productDetail = productDetailsList.get(0);
                            inapp.put(productDetail.getProductId(), productDetail);
                            skuDetailListener.onProductDetail(productDetail);
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                            billingManager.startBillingConnection(connected -> {
                                if (connected) getProductDetail(productId, skuDetailListener);
                                else skuDetailListener.onProductDetail(null);
                            });
                        } else if (billingManager.isSubscriptionSupported()) {
                            getProductDetailSub(productId, skuDetailListener);
                        } else {
                            skuDetailListener.onProductDetail(null);
                        }
                    }
                }
        );
    }

    @Deprecated
    private void getProductDetailsSubs(List<String> productIds, List<ProductDetails> details) {
        billingManager.queryProductDetailsAsync(
                BillingClient.ProductType.SUBS,
                productIds,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable QueryProductDetailsResult queryProductDetailsResult) {
                        List<ProductDetails> productDetailsList = null;
                        if (queryProductDetailsResult != null) {
                            productDetailsList = queryProductDetailsResult.getProductDetailsList();
                        }
                        // Unlike the INAPP query, an empty SUBS list is accepted here, since the
                        // INAPP details are delivered regardless.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                            for (ProductDetails productDetail : productDetailsList) {
                                subs.put(productDetail.getProductId(), productDetail);
                            }
                        } else {
                            Log.w(TAG, "Acquire  subs skuDetails failed !");
                        }

                        int size = 0;
                        if (details != null) {
                            size += details.size();
                        }
                        if (productDetailsList != null) {
                            size += productDetailsList.size();
                        }
                        List<ProductDetails> mergedDetails = new ArrayList<>(size);
                        if (details != null) {
                            mergedDetails.addAll(details);
                        }
                        if (productDetailsList != null) {
                            mergedDetails.addAll(productDetailsList);
                        }

                        convertedLocalizedProductsAndCallback(mergedDetails);
                    }
                }
        );
    }

    @Deprecated
    private void getProductDetailSub(String productId, GetProductDetailListener skuDetailListener) {
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        billingManager.queryProductDetailsAsync(
                BillingClient.ProductType.SUBS,
                productIds,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable QueryProductDetailsResult queryProductDetailsResult) {
                        List<ProductDetails> productDetailsList = null;
                        if (queryProductDetailsResult != null) {
                            productDetailsList = queryProductDetailsResult.getProductDetailsList();
                        }
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && !productDetailsList.isEmpty()) {
                            ProductDetails skuDetail = productDetailsList.get(0);
                            subs.put(skuDetail.getProductId(), skuDetail);
                            skuDetailListener.onProductDetail(skuDetail);
                        } else {
                            skuDetailListener.onProductDetail(null);
                        }
                    }
                }
        );
    }

    public interface GetProductDetailListener {
        void onProductDetail(ProductDetails productDetail);
    }
}
