/*
 * Singleton that drives Google Play in-app purchases. initGooglePlay stores the game's listener,
 * prepares the order database and creates the BillingManager, after which enterGame,
 * queryProductDetails and pay can use it. A purchase runs from pay through the product details
 * lookup to startPayment, then server order creation, local order storage and the billing flow
 * launch, with a BI report at each stage. Failures come back through the listener's onPayFinish.
 * The isDoingPayment flag blocks a second pay call from its start until the order-creation result
 * arrives. Product lookups and the billingManager field come from the GooglePaySub base.
 */
package com.dalmevia.kds.platform.gpiap;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.drataro.commonsdk.common.PlainLogger;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.platform.BuildConfig;
import com.dalmevia.kds.platform.CpsSdk;
import com.dalmevia.kds.platform.gpiap.core.BillingManager;
import com.dalmevia.kds.platform.gpiap.core.GooglePaySub;
import com.dalmevia.kds.platform.gpiap.core.PayHelper;
import com.dalmevia.kds.platform.gpiap.db.OperateDatabase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

public class CpsGooglePlayIAP extends GooglePaySub {

    /* Channel BI */
    public static String BI_PASSPORT_action_device = "device";
    public static String BI_PASSPORT_action_user = "user";
    public static String BI_PASSPORT_action_consume ="consume";

    public static String BI_PAYMENT_state_start = "start";
    public static String BI_PAYMENT_action_createorder = "createorder";
    public static String BI_PAYMENT_action_billingclient = "billingclient";
    public static String BI_PAYMENT_action_verifyorder = "verifyorder";
    public static String BI_PAYMENT_state_createorder = "createorder";
    public static String BI_PAYMENT_state_billingclient = "billingclient";
    public static String BI_PAYMENT_state_verifyorder = "verifyorder";
    public static String BI_PAYMENT_state_consume = "consume";
    public static String BI_PAYMENT_state_finish = "finish";

    /**
     * Payment source sent with the BI reports. initGooglePlay overwrites it with the configured
     * channel, so only reports made before init carry this default.
     */
    public static String BI_PAYMENT_SOURCE = "googleplay";
    public static String BI_PAYMENT_SOURCE_REPAIR = "repair";

    /**
     * True from the moment pay passes its duplicate check until the order-creation callback or an
     * early failure clears it. It is read and written both from pay and from the asynchronous
     * callbacks.
     */
    private volatile boolean          isDoingPayment;
    /**
     * Listener given to initGooglePlay. The failure paths check it for null, so calls made before
     * init get no callback.
     */
    private volatile GlobalPayListener mPaymentListener;

    public GlobalPayListener getPaymentListener() {
        return mPaymentListener;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static final class GooglePayHolder {
        private static final CpsGooglePlayIAP INSTANCE = new CpsGooglePlayIAP();
    }

    public static CpsGooglePlayIAP getInstance() {
        return GooglePayHolder.INSTANCE;
    }

    private CpsGooglePlayIAP() {
        isDoingPayment = false;
    }

    /**
     * Must run before the other entry points; isSandbox is only logged. The listener and database
     * are set up in every case. If Play Services is unavailable, the method returns before
     * billingManager is assigned, so later calls take their not-created or not-initialized error
     * paths.
     */
    public void initGooglePlay(Activity activity
            , boolean isSandbox
            , GlobalPayListener listener) {
        PlainLogger.d("GooglePlayIAP#initGooglePlay(...) called , isSandbox:" + isSandbox);

        this.mPaymentListener = listener;

        //create db
        OperateDatabase.getInstance().createDbHelper(activity);

        // update pay source
        BI_PAYMENT_SOURCE = CPSChannelConfig.getInstance().getChannel();

        // Check that Google Play Services is available on the current device
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS){
            PlainLogger.e("GooglePlayIAP#Google Play Services NOT Available on the current device");
            return;
        }

        // initialize the billing manager
        billingManager = new BillingManager(activity);
        billingManager.initGooglePlay();
    }

    public void enterGame(){
        PlainLogger.d("GooglePlayIAP#enterGame(...) called");

        // Purchases are only queried, and periodic order checks only started, once billing has
        // initialized; otherwise this call does nothing.
        if(billingManager != null && billingManager.isInitialized()){
            // query the purchases of the current google account
            billingManager.queryPurchasesAsync();

            // start checking valid orders periodically
            billingManager.startCheckingValidOrdersTaskPeriodically();
        }
    }

    /**
     * Rejects the query with code 52001 and a null product list when billing was never created or
     * failed to initialize. Otherwise the base class fetches the product details.
     */
    public void queryProductDetails(List<String> productIdList){
        PlainLogger.d("GooglePlayIAP#queryProductDetails(...) called with productIds:" + productIdList);

        if(billingManager == null){
            PlainLogger.w("GooglePlayIAP#queryProductDetails(...) called with error: billingManager is not created");

            if(mPaymentListener != null){
                // report to bi server
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportProducts(BI_PAYMENT_SOURCE,
                        "52001",
                        "Payment init failed",
                        BuildConfig.VERSION_NAME);

                mPaymentListener.onLocalizedProducts(52001, "Payment init failed, Repository is null, possible device not support google service.", null);
            }
            return;
        }

        // Here the manager's own init error text is forwarded as the message, unlike the fixed
        // text used when no manager exists.
        if(!billingManager.isInitialized()){
            PlainLogger.w("GooglePlayIAP#queryProductDetails(...) called with error: billingManager is not initialized , " + billingManager.getInitErrorInfo());

            if(mPaymentListener != null){
                // report to bi server
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportProducts(BI_PAYMENT_SOURCE,
                        "52001",
                        "initialize fail" + billingManager.getInitErrorInfo(),
                        BuildConfig.VERSION_NAME);

                mPaymentListener.onLocalizedProducts(52001, billingManager.getInitErrorInfo(), null);
            }
            return;
        }

        getProductDetails(productIdList);
    }

    /**
     * Builds the product passed to the order and billing steps. Identifiers and payload come from
     * the game's request; price, currency, title and description come from Google Play.
     */
    private FFProduct createThePaymentProduct(FFProduct requestedProduct, ProductDetails productDetails){
        FFProduct product = new FFProduct();
        product.setProductId(requestedProduct.getProductId());
        product.setRealProductId(requestedProduct.getRealProductId());
        product.setPayload(requestedProduct.getPayload());

        // Only one-time purchase offers set a price here. For other products, amount, currency and
        // price keep whatever FFProduct holds by default.
        if(productDetails.getOneTimePurchaseOfferDetails() != null){
            // Google reports prices in micro-units, so 4990000 micros divided by 1000000 gives
            // 4.99; the float divisor keeps the fraction.
            product.setAmount(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f);
            product.setCurrency(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            product.setPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());            // formatted price of the item, including its currency sign.
        }

        product.setTitle(productDetails.getTitle());
        product.setDescription(productDetails.getDescription());

        return product;
    }

    /**
     * Runs its checks in order: duplicate purchase, billing readiness, then logged-in account and
     * player id. Each failure after the duplicate check calls onPayFinish with its code (52001 or
     * 21001) when a listener is set, and clears isDoingPayment.
     */
    public void pay(final Activity activity, final FFProduct requestedProduct){
        PlainLogger.d("GooglePlayIAP#pay(...) called with product:"+requestedProduct);

        // report the payment start
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_start,
                BI_PAYMENT_SOURCE,
                "",
                "",
                "",
                "",
                "",
                requestedProduct.getProductId(),
                "",
                "",
                "",
                "",
                requestedProduct.getPayload(),
                "",
                BuildConfig.VERSION_NAME);

        // A second call while a purchase is under way is dropped with a BI finish report of code
        // -1 and no listener callback. The flag is left set, so the first purchase keeps it.
        if(isDoingPayment){
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish,
                    BI_PAYMENT_SOURCE,
                    BI_PASSPORT_action_user,
                    String.valueOf(-1),
                    "user disposed",
                    "",
                    "",
                    requestedProduct.getProductId(),
                    "",
                    "",
                    "",
                    "",
                    requestedProduct.getPayload(),
                    "",
                    BuildConfig.VERSION_NAME);
            return;
        }
        // Set before the readiness checks, so each early return below must clear it again or every
        // later pay call would be dropped as a duplicate.
        isDoingPayment = true;

        // check if the billing client is initialized
        if(billingManager == null || !billingManager.isInitialized()){
            PlainLogger.e("GooglePlayIAP#pay(...) called with error: billingManager not created or not initialized");
            if(mPaymentListener != null){
                // report to bi server
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish,
                        BI_PAYMENT_SOURCE,
                        BI_PASSPORT_action_device,
                        String.valueOf(52001),
                        "repository",
                        "",
                        "",
                        requestedProduct.getProductId(),
                        "",
                        "",
                        "",
                        "",
                        requestedProduct.getPayload(),
                        "",
                        BuildConfig.VERSION_NAME);

                mPaymentListener.onPayFinish(52001, "Payment init failed, Repository is null, possible device not support google service.", null);
            }
            isDoingPayment = false;
            return;
        }

        // check the player info
        if(TextUtils.isEmpty(CpsAccount.getInstance().getCurrentUserInfo().getUserId()) || TextUtils.isEmpty(CpsSdk.getPlayer().getPlayerId())){
            PlainLogger.e("GooglePlayIAP#pay(...) called with error: the account or game role info not existing");

            if(mPaymentListener != null){
                // report to bi server
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish,
                        BI_PAYMENT_SOURCE,
                        BI_PASSPORT_action_user,
                        String.valueOf(21001),
                        "not login or not enter game",
                        "",
                        "",
                        requestedProduct.getProductId(),
                        "",
                        "",
                        "",
                        "",
                        requestedProduct.getPayload(),
                        "",
                        BuildConfig.VERSION_NAME);

                mPaymentListener.onPayFinish(21001, "User not login or not enter game !", null);
            }

            isDoingPayment = false;
            return;
        }

        // Uses details the base class already returns for this id when available, opening the
        // billing connection first. Otherwise it fetches them from Google Play asynchronously.
        ProductDetails productDetails = queryProductDetailsByProductId(requestedProduct.getProductId());
        if(productDetails != null){
            // startPayment runs whatever the connected value is; the connection state is only
            // logged.
            this.billingManager.startBillingConnection(connected -> {
                PlainLogger.d("GooglePlayIAP#Google Play Billing Connection State:" + connected);
                startPayment(activity, createThePaymentProduct(requestedProduct, productDetails), productDetails);
            });
        }else {
            this.getProductDetail(requestedProduct.getProductId(), new GetProductDetailListener() {
                @Override
                public void onProductDetail(ProductDetails productDetails) {
                    // When Google Play has no details for the id, the purchase ends with 52003 and
                    // the flag is cleared. This BI report is sent even when there is no listener.
                    if(productDetails == null){
                        PlainLogger.e("GooglePlayIAP#pay(...) called with error: can NOT retrieve the product details");

                        // report to bi server
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish,
                                BI_PAYMENT_SOURCE,
                                BI_PASSPORT_action_device,
                                String.valueOf(52003),
                                "no find product",
                                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                                requestedProduct.getProductId(),
                                "",
                                "",
                                "",
                                "",
                                requestedProduct.getPayload(),
                                "",
                                BuildConfig.VERSION_NAME);

                        if(mPaymentListener != null){
                            mPaymentListener.onPayFinish(52003, "Not find product form Google Play !", null);
                        }

                        isDoingPayment = false;
                    }else {
                        startPayment(activity, createThePaymentProduct(requestedProduct, productDetails), productDetails);
                    }
                }
            });
        }

    }

    /**
     * Asks the SDK server to create an order, records it in the local database, then launches the
     * Google Play billing flow with the server's order id. Each stage sends its own BI report
     * carrying the product, price and currency.
     */
    private void startPayment(final Activity activity, final FFProduct requestedProduct, final ProductDetails productDetails){
        PlainLogger.d("GooglePlayIAP#startPayment(...) called with productDetails:" + productDetails);

        //create order
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_createorder, BI_PAYMENT_SOURCE,
                "", "", "",
                CpsAccount.getInstance().getCurrentUserInfo().getUserId(), CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                requestedProduct.getProductId(), requestedProduct.getPrice(), requestedProduct.getCurrency(), "", "", requestedProduct.getPayload(), "", BuildConfig.VERSION_NAME);

        PayHelper.createOrderRequest(requestedProduct, new PayHelper.CreateOrderListener() {
            @Override
            public void onCreateOrder(int code, String msg, FFOrder order) {

                if(code == 0 && order != null){
                    PlainLogger.d("GooglePlayIAP#PayHelper.createOrderRequest(...) succeeded with " + order);

                    //Insert db
                    long ret = OperateDatabase.getInstance().insertOrder(order);
                    // A failed local insert is reported to BI with 50005 but does not stop the
                    // purchase; the billing flow is still launched.
                    if(ret == -1){
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish, BI_PAYMENT_SOURCE,
                                BI_PAYMENT_action_createorder, String.valueOf(50005), "failed to insert the new order to DB",
                                CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                                CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                                requestedProduct.getProductId(), requestedProduct.getPrice(), requestedProduct.getCurrency(), "", "",
                                requestedProduct.getPayload(), "", BuildConfig.VERSION_NAME);
                    }

                    //billingClient
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_billingclient, BI_PAYMENT_SOURCE,
                            BI_PAYMENT_action_billingclient, "", "",
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(), requestedProduct.getProductId(),
                            requestedProduct.getPrice(), requestedProduct.getCurrency(), order.getOrderId(), "", requestedProduct.getPayload(), "", BuildConfig.VERSION_NAME);

                    // launch the billing flow
                    billingManager.launchBillingFlow(activity, requestedProduct, productDetails, order.getOrderId());
                }else {
                    // Any non-zero code, or a zero code with a null order, lands here, and the
                    // server's code is passed on to onPayFinish.
                    PlainLogger.e("GooglePlayIAP#PayHelper.createOrderRequest(...) failed with error: [ "+code+" , "+msg+" ]");

                    //Exception report
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(BI_PAYMENT_state_finish, BI_PAYMENT_SOURCE,
                            BI_PAYMENT_action_createorder, String.valueOf(code), "create order failede",
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            requestedProduct.getProductId(), requestedProduct.getPrice(), requestedProduct.getCurrency(), "", "",
                            requestedProduct.getPayload(), "", BuildConfig.VERSION_NAME);

                    if(mPaymentListener != null) {
                        mPaymentListener.onPayFinish(code, "failed to create the sdk order", null);
                    }
                }
                // Cleared once order creation answers, in either branch. The guard therefore
                // covers the steps up to launching the billing flow, not the purchase result
                // itself.
                isDoingPayment = false;
            }
        });
    }
}
