/*
 * Wraps a Google Play Billing client. It builds and connects the client with bounded retries,
 * queries product details, launches purchase flows with an optional developer billing option, and
 * turns purchase results into database updates, order verification through CpsGooglePlayIAP, and
 * payment listener callbacks. After each successful connection it reads the store country code.
 * When the channel config allows it and the code matches, it caches the player's external-payment
 * eligibility, which launchBillingFlow reads later. A purchased item is consumed or acknowledged,
 * and mPurchase keeps the latest one not yet settled so a periodic timer task can retry it. The
 * same task sweeps valid orders from the database, re-verifying them or deleting those at least
 * seven days old. PayHelper.currentOrderId is static state read for payment reports and cleared on
 * the cancel paths.
 */
package com.dalmevia.kds.platform.gpiap.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingProgramAvailabilityDetails;
import com.android.billingclient.api.BillingProgramAvailabilityListener;
import com.android.billingclient.api.BillingProgramReportingDetails;
import com.android.billingclient.api.BillingProgramReportingDetailsListener;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.DeveloperBillingOptionParams;
import com.android.billingclient.api.DeveloperProvidedBillingDetails;
import com.android.billingclient.api.DeveloperProvidedBillingListener;
import com.android.billingclient.api.EnableBillingProgramParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.sp.SharePreferenceHelper;
import com.dalmevia.kds.core.utils.FFNetUtils;
import com.drataro.commonsdk.common.PlainLogger;
import com.dalmevia.kds.global.BuildConfig;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.global.util.ThreadPoolManager;
import com.dalmevia.kds.platform.CpsSdk;
import com.dalmevia.kds.platform.gpiap.CpsGooglePlayIAP;
import com.dalmevia.kds.platform.gpiap.db.OperateDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * initGooglePlay must run before queryProductDetailsAsync, launchBillingFlow, queryPurchasesAsync
 * or isSubscriptionSupported, because those dereference billingClient with no null check.
 */
public class BillingManager {

    private static final String TAG = "BillingManager#";

    /**
     * Counts retries since the last successful setup. retryConnection caps it at 3, and a
     * successful setup resets it to 0. Every listener passed to startBillingConnection shares this
     * one counter.
     */
    private int retryAttempts = 0;
    /**
     * Volatile because it is written in initGooglePlay and read from billing callbacks, executor
     * tasks and the timer thread. It is built at most once and is not reset by dispose.
     */
    private volatile BillingClient billingClient;

    /**
     * Becomes true on the first OK setup, and the shown code never sets it back. The eligibility
     * and token methods answer false or "" until it is true.
     */
    private volatile boolean mInitialized = false;
    /**
     * Holds the debug message of the latest setup failure, or a fixed note after a disconnect. A
     * later successful setup does not clear it.
     */
    private volatile String mInitErrorInfo;

    public boolean isInitialized() {
        return mInitialized;
    }

    public String getInitErrorInfo() {
        return mInitErrorInfo;
    }

    /**
     * Also serves as a running flag. handleValidOrders checks it for null, so queued or sleeping
     * sweeps stop once dispose nulls it.
     */
    private volatile Timer mTimer;
    private final Context mContext;

    /**
     * The latest PURCHASED purchase whose consume or acknowledge has not yet returned OK. Only one
     * is held, so within one batch the last purchase overwrites earlier ones. The timer tick
     * retries whatever it holds.
     */
    private volatile Purchase mPurchase;
    /**
     * The order being verified right now on the executor from processCompletedPurchases.
     * handleValidOrders skips an order equal to it so the same order is not verified twice at
     * once.
     */
    private volatile FFOrder mProcessOrder;

    /**
     * Written asynchronously after the country code lookup, so it stays false until that query
     * answers. Until then launchBillingFlow uses the plain flow.
     */
    private volatile boolean isTheCurrentPlayerEligibleForTheJapanExternalPaymentsProgram = false;

    /**
     * Only the application context derived from this is given to the billing client. The context
     * itself goes to verification and the network check.
     */
    public BillingManager(Context context) {
        this.mContext = context;
    }

    /**
     * Calls back with false, without asking Play, when the channel flag is off or the client is
     * not built or connected. Otherwise it asks Play about program 4 and answers true only for an
     * OK response. Any other response, including a disconnect, becomes false, with no retry.
     */
    public void isTheUserEligibleForTheJapanExternalPaymentsProgram(ICallback<Boolean> checkCallback) {
        PlainLogger.d(TAG + "isTheUserEligibleForTheJapanExternalPaymentsProgram(...) called");

        if (!CPSChannelConfig.getInstance().getEnableJapanExternalPaymentsProgram()) {
            checkCallback.callback(false);
            return;
        }

        if (billingClient == null || !mInitialized) {
            checkCallback.callback(false);
            return;
        }

        // Program id 4 is also used in the reporting params, in the client builder and in the
        // developer billing option; keep all four in step.
        int billingProgram = 4;
        billingClient.isBillingProgramAvailableAsync(
                billingProgram,
                new BillingProgramAvailabilityListener() {
                    @Override
                    public void onBillingProgramAvailabilityResponse(
                            BillingResult billingResult,
                            BillingProgramAvailabilityDetails billingProgramAvailabilityDetails) {
                        PlainLogger.d(TAG + "onBillingProgramAvailabilityResponse(...) called with billingResult:" + billingResult);

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            checkCallback.callback(true);
                        } else {
                            checkCallback.callback(false);
                        }
                    }
                });
    }


    /**
     * Produces a token or "", and never null. "" is the value for every failure path, so callers
     * test the length rather than null.
     */
    public void generateTransactionTokenForTheJapanExternalPaymentsProgram(ICallback<String> resultCallback) {
        PlainLogger.d(TAG + "generateTransactionTokenForTheJapanExternalPaymentsProgram(...) called");

        if (!CPSChannelConfig.getInstance().getEnableJapanExternalPaymentsProgram()) {
            resultCallback.callback("");
            return;
        }

        if (billingClient == null || !mInitialized) {
            resultCallback.callback("");
            return;
        }

        BillingProgramReportingDetailsParams reportingParams =
                BillingProgramReportingDetailsParams.newBuilder()
                        .setBillingProgram(4)
                        .build();

        billingClient.createBillingProgramReportingDetailsAsync(
                reportingParams,
                new BillingProgramReportingDetailsListener() {
                    @Override
                    public void onCreateBillingProgramReportingDetailsResponse(
                            BillingResult billingResult,
                            BillingProgramReportingDetails billingProgramReportingDetails) {
                        PlainLogger.d(TAG + "onCreateBillingProgramReportingDetailsResponse(...) called with billingResult:" + billingResult);

                        // All three conditions must hold: an OK response, non-null details and a
                        // non-empty token. Any other combination yields "".
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && billingProgramReportingDetails != null
                                && !TextUtils.isEmpty(billingProgramReportingDetails.getExternalTransactionToken())) {

                            String token = billingProgramReportingDetails.getExternalTransactionToken();
                            PlainLogger.d(TAG + "The Generated External Transaction Token:" + token);
                            resultCallback.callback(token);
                        } else {
                            PlainLogger.d(TAG + "onCreateBillingProgramReportingDetailsResponse(...) called with error:" + billingResult.getDebugMessage());
                            resultCallback.callback("");
                        }
                    }
                });

    }

    /**
     * Its only caller is retrieveTheCountryCode, after a matching country code. The answer lands
     * in the cached field, not in any caller.
     */
    private void queryTheUserEligibleForTheJapanExternalPaymentsProgram() {
        PlainLogger.d(TAG + "queryTheUserEligibleForTheJapanExternalPaymentsProgram() called");

        isTheUserEligibleForTheJapanExternalPaymentsProgram(new ICallback<Boolean>() {
            @Override
            public void callback(Boolean isEligible) {
                PlainLogger.d(TAG + "isTheCurrentPlayerEligibleForTheJapanExternalPaymentsProgram is setting to " + isEligible);
                isTheCurrentPlayerEligibleForTheJapanExternalPaymentsProgram = isEligible;
            }
        });

    }

    /**
     * Runs when the user picks the developer-provided option in the Play sheet. With a token, the
     * listener gets code 90392, the token and the stored order for PayHelper.currentOrderId.
     * Without one, the case is reported as 52002 "User Cancelled" to both BI and the listener. In
     * both branches the local order row is deleted afterward.
     */
    private void callbackToGameForLaunchingTheExternalPaymentLink() {
        PlainLogger.d(TAG + "callbackToGameForLaunchingTheExternalPaymentLink() called");

        generateTransactionTokenForTheJapanExternalPaymentsProgram(new ICallback<String>() {
            @Override
            public void callback(String buildToken) {
                // Both null and "" (the failure value) fall through to the cancel branch. A
                // one-character string also counts as a failure.
                if (buildToken != null && buildToken.length() > 1) {
                    PlainLogger.d(TAG + "let the game developer launch the japan external payment link");
                    // The order is read from the database here, before the delete at the end of
                    // this callback, so the listener receives the stored row. Swapping the two
                    // steps would hand over a lookup of an already deleted id.
                    CpsGooglePlayIAP.getInstance()
                            .getPaymentListener().onPayFinish(90392, buildToken, OperateDatabase.getInstance().queryOrderByOrderId(PayHelper.currentOrderId));
                } else {
                    PlainLogger.w(TAG + "cancelled the purchase process because the external token can NOT be generated");
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                            CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                            CpsGooglePlayIAP.BI_PAYMENT_action_billingclient,
                            "52002",
                            "User Cancelled",
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            "",
                            "",
                            "",
                            TextUtils.isEmpty(PayHelper.currentOrderId) ? "" : PayHelper.currentOrderId,
                            "",
                            "",
                            "",
                            BuildConfig.VERSION_NAME);
                    CpsGooglePlayIAP.getInstance()
                            .getPaymentListener().onPayFinish(52002, "User Cancelled", null);
                }

                // Clearing the static id stops later reports in this class from tagging their
                // events with this finished order.
                if (!TextUtils.isEmpty(PayHelper.currentOrderId)) {
                    OperateDatabase.getInstance().deleteOrder(PayHelper.currentOrderId);
                    PayHelper.currentOrderId = null;
                }
            }
        });
    }

    /**
     * Builds and connects the client only while billingClient is null, so a second call does
     * nothing even if the first connection failed. startBillingConnection is the way to reconnect.
     */
    public void initGooglePlay() {
        PlainLogger.d(TAG + "initGooglePlay() called");

        if (billingClient == null) {
            BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(mContext.getApplicationContext());
            // Both listener fields are already set here, because instance field initializers run
            // before the constructor body, wherever they sit in the file.
            billingClientBuilder.setListener(purchasesUpdatedListener);
            // With pending purchases enabled for one-time products, PENDING purchases reach
            // processCompletedPurchases, which reports them as 52006.
            billingClientBuilder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());

            //Set enable (or disable) alternative billing programs such as the Japan External Payments Program
            if (CPSChannelConfig.getInstance().getEnableJapanExternalPaymentsProgram()) {
                PlainLogger.d(TAG + "Enable The Japan External Payments Program When Create And Init The BillingClient");
                EnableBillingProgramParams params =
                        EnableBillingProgramParams
                                .newBuilder()
                                .setBillingProgram(4)
                                .setDeveloperProvidedBillingListener(developerProvidedBillingListener)
                                .build();
                // The developer billing listener is registered only when the channel flag is on,
                // so callbackToGameForLaunchingTheExternalPaymentLink is reachable only in that
                // setup.
                billingClientBuilder.enableBillingProgram(params);
            }

            billingClient = billingClientBuilder.build();

            // Start the connection after initializing the billing client.
            startBillingConnection(new GoogleConnectionListener() {
                @Override
                public void connectionState(boolean connection) {
                    PlainLogger.d(TAG + "connectionState:" + connection);
                }
            });
        }
    }

    /**
     * If the client is already ready, this reports true at once and starts no connection. If the
     * client is null it returns without calling the listener at all. The listener may be null on
     * every path.
     */
    public void startBillingConnection(GoogleConnectionListener connectionListener) {
        PlainLogger.d(TAG + "startBillingConnection(...) called");
        if (billingClient == null) {
            return;
        }
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // On OK it marks the client initialized, resets the retry budget and fetches
                    // the country code. That fetch runs again after every successful reconnect, so
                    // eligibility is refreshed each time.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        PlainLogger.d(TAG + "onBillingSetupFinished(...) called , Google Play Billing Connection Succeeded");
                        mInitialized = true;
                        retryAttempts = 0;
                        retrieveTheCountryCode();
                        if (connectionListener != null) {
                            connectionListener.connectionState(true);
                        }
                    } else {
                        // The failure message is kept for getInitErrorInfo before retrying, so
                        // callers can see why setup failed while retries run.
                        mInitErrorInfo = billingResult.getDebugMessage();
                        PlainLogger.e(TAG + "onBillingSetupFinished(...) called with error:" + mInitErrorInfo);
                        retryConnection(connectionListener);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect also retries through the shared counter. Because a success
                    // resets the counter, a disconnect after a good setup gets a fresh three
                    // retries.
                    mInitErrorInfo = "onBillingServiceDisconnected() called error";
                    PlainLogger.e(TAG + "onBillingServiceDisconnected() called");
                    retryConnection(connectionListener);
                }

            });

        } else {
            if (connectionListener != null) {
                connectionListener.connectionState(true);
            }
        }
    }

    /**
     * Posts up to three retries, 2000 ms apart, on the main looper. Trace: the first failure
     * raises the counter to 1 and retries, and the second and third raise it to 2 and 3. The
     * fourth failure finds 3 not below 3, so the listener gets false. That makes four connection
     * attempts in all.
     */
    private void retryConnection(GoogleConnectionListener connectionListener) {
        PlainLogger.d(TAG + "retryConnection(...) called");

        int MAX_RETRY_ATTEMPTS = 3;
        if (retryAttempts < MAX_RETRY_ATTEMPTS) {

            // The counter rises before the post, so the log inside the runnable shows attempt 1, 2
            // or 3.
            retryAttempts++;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    PlainLogger.w(TAG + "the billing connection attempt:" + retryAttempts);
                    startBillingConnection(connectionListener);
                }

            }, 2000);
        } else {
            PlainLogger.e(TAG + "max retry attempts reached , can not establish the google play billing connection");
            if (connectionListener != null) {
                connectionListener.connectionState(false);
            }
        }
    }

    /**
     * Builds one Product per id, all with the same type. The response goes straight to the
     * caller's listener without passing through this class.
     */
    void queryProductDetailsAsync(@BillingClient.ProductType String type, List<String> items, ProductDetailsResponseListener productDetailsResponseListener) {
        PlainLogger.d(TAG + "queryProductDetailsAsync(...) called with " + items);

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String item : items) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(item)
                    .setProductType(type)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    private final DeveloperProvidedBillingListener developerProvidedBillingListener =
            new DeveloperProvidedBillingListener() {
                @Override
                public void onUserSelectedDeveloperBilling(DeveloperProvidedBillingDetails developerProvidedBillingDetails) {
                    PlainLogger.d(TAG + "onUserSelectedDeveloperBilling(...) called with " + developerProvidedBillingDetails);

                    callbackToGameForLaunchingTheExternalPaymentLink();
                }
            };
    /**
     * Sorts each update result. An OK result with a list goes to the normal purchase path. A
     * failure maps to a listener code, each paired with a BI report: already owned is 52004, a
     * disconnect is 52001, a user cancel is 52002, and anything else is 52005. An OK result with a
     * null list also lands in the final branch as 52005.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            PlainLogger.d(TAG + "PurchasesUpdatedListener.onPurchasesUpdated(...) called with ResponseCode:" + billingResult.getResponseCode());

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                PlainLogger.d(TAG + "pay succeeded");
                processCompletedPurchases(list, false);
            } else {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    PlainLogger.e(TAG + "pay failed , the current product is already owned and must be consumed before purchasing it again");
                    // Runs a repair pass over owned purchases so the already-owned item is
                    // verified and then consumed or acknowledged.
                    queryPurchasesAsync();

                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                            CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                            CpsGooglePlayIAP.BI_PAYMENT_action_billingclient,
                            "52004",
                            billingResult.getDebugMessage(),
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            "",
                            "",
                            "",
                            TextUtils.isEmpty(PayHelper.currentOrderId) ? "" : PayHelper.currentOrderId,
                            "",
                            "",
                            "",
                            BuildConfig.VERSION_NAME);
                    CpsGooglePlayIAP.getInstance()
                            .getPaymentListener().onPayFinish(52004, billingResult.getDebugMessage(), null);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    PlainLogger.e(TAG + "pay failed , the google play billing connection not established");
                    // Only reconnects, ignoring the outcome. The purchase is still reported as
                    // failed, and the caller has to start it again.
                    startBillingConnection(new GoogleConnectionListener() {
                        @Override
                        public void connectionState(boolean isConnected) {
                            //do nothing here (just re-establish the failed connection)
                        }
                    });

                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                            CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                            CpsGooglePlayIAP.BI_PAYMENT_action_billingclient,
                            "52001",
                            billingResult.getDebugMessage(),
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            "",
                            "",
                            "",
                            TextUtils.isEmpty(PayHelper.currentOrderId) ? "" : PayHelper.currentOrderId,
                            "",
                            "",
                            "",
                            BuildConfig.VERSION_NAME);
                    CpsGooglePlayIAP.getInstance()
                            .getPaymentListener().onPayFinish(52001, billingResult.getDebugMessage(), null);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    PlainLogger.w(TAG + "the user cancelled the purchase process");
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                            CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                            CpsGooglePlayIAP.BI_PAYMENT_action_billingclient,
                            "52002",
                            billingResult.getDebugMessage(),
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            "",
                            "",
                            "",
                            TextUtils.isEmpty(PayHelper.currentOrderId) ? "" : PayHelper.currentOrderId,
                            "",
                            "",
                            "",
                            BuildConfig.VERSION_NAME);
                    CpsGooglePlayIAP.getInstance()
                            .getPaymentListener().onPayFinish(52002, billingResult.getDebugMessage(), null);

                    // Only the cancel branch deletes the local order. The other failure branches
                    // keep the row, and the periodic sweep may pick it up.
                    if (!TextUtils.isEmpty(PayHelper.currentOrderId)) {
                        OperateDatabase.getInstance().deleteOrder(PayHelper.currentOrderId);
                        PayHelper.currentOrderId = null;
                    }
                } else {
                    // For example, response code 3 with message "m" becomes "code:3 , message:m"
                    // for both the log and the listener.
                    String payErrorInfo = "code:" + billingResult.getResponseCode() + " , message:" + billingResult.getDebugMessage();
                    PlainLogger.e(TAG + "pay failed , " + payErrorInfo);
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                            CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                            CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                            CpsGooglePlayIAP.BI_PAYMENT_action_billingclient,
                            "52005",
                            payErrorInfo,
                            CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                            CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                            "",
                            "",
                            "",
                            TextUtils.isEmpty(PayHelper.currentOrderId) ? "" : PayHelper.currentOrderId,
                            "",
                            "",
                            "",
                            BuildConfig.VERSION_NAME);
                    CpsGooglePlayIAP.getInstance()
                            .getPaymentListener().onPayFinish(52005, payErrorInfo, null);
                }
            }
        }
    };

    public void launchBillingFlow(Activity activity, FFProduct product, ProductDetails productDetails, String sdkOrderId) {
        PlainLogger.d(TAG + "launchBillingFlow(...) called with productDetails:" + productDetails + " , sdkOrderId:" + sdkOrderId);

        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setProductDetailsParamsList(productDetailsParamsList);
        billingFlowParamsBuilder.setObfuscatedAccountId(sdkOrderId);
        billingFlowParamsBuilder.setObfuscatedProfileId(sdkOrderId);

        boolean openJapanExternalPayment = false;
        String jpExternalPaymentsLink = "";
        // A null or non-JSON payload throws into the empty catch and leaves the defaults false and
        // "", which gives the plain flow.
        try {
            String payload = product.getPayload();
            PlainLogger.d(TAG + "gameDeveloperPayload: " + payload);
            JSONObject jsonObject = new JSONObject(payload);
            // Only the string "1" turns it on. optString also turns a numeric 1 into "1", so that
            // matches too, while "true" does not.
            openJapanExternalPayment = "1".equals(jsonObject.optString("jpExternalPaymentsEnabled", ""));
            jpExternalPaymentsLink = jsonObject.optString("jpExternalPaymentsLink", "");
        } catch (Throwable ignored) {
        }

        // startsWith("http") accepts https links as well. A missing link stays "" and fails this
        // test even if the flag is on.
        if (isTheCurrentPlayerEligibleForTheJapanExternalPaymentsProgram && openJapanExternalPayment && jpExternalPaymentsLink.startsWith("http")) {
            PlainLogger.d(TAG + "launchBillingFlow(...) called with the Japan developerBillingOptionParams settings");
            DeveloperBillingOptionParams developerBillingOptionParams =
                    DeveloperBillingOptionParams.newBuilder()
                            .setBillingProgram(4)
                            .setLinkUri(Uri.parse(jpExternalPaymentsLink))
                            .setLaunchMode(2)
                            .build();
            billingFlowParamsBuilder.enableDeveloperBillingOption(developerBillingOptionParams);
        }

        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();

        // This result only says whether the sheet could open. The purchase outcome arrives later
        // in purchasesUpdatedListener.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PlainLogger.e(TAG + "failed to launch the google play billing flow:[ " + billingResult.getResponseCode() + " , " + billingResult.getDebugMessage() + " ]");

            // The listener gets 52005. The BI event carries the raw response code instead, with
            // the order id left blank.
            CpsGooglePlayIAP.getInstance()
                    .getPaymentListener()
                    .onPayFinish(52005, billingResult.getDebugMessage(), null);
            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPayment(
                    CpsGooglePlayIAP.BI_PAYMENT_state_finish,
                    CpsGooglePlayIAP.BI_PAYMENT_SOURCE,
                    CpsGooglePlayIAP.BI_PAYMENT_action_billingclient,
                    String.valueOf(billingResult.getResponseCode()),
                    "launchBillingFlowError",
                    CpsAccount.getInstance().getCurrentUserInfo().getUserId(),
                    CpsAccount.getInstance().getCurrentUserInfo().getClientId(),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    BuildConfig.VERSION_NAME);
        }
    }

    /**
     * Repair pass over owned purchases of type INAPP only, since subscriptions are not queried. A
     * non-OK response or any exception in processing is dropped silently.
     */
    public void queryPurchasesAsync() {
        PlainLogger.d(TAG + "queryPurchasesAsync(...) called");

        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult1, List<Purchase> list) {
                                try {
                                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        processCompletedPurchases(list, true);
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                        });
            }
        });
    }

    /**
     * For each PURCHASED item it sets mPurchase, updates and reloads the local order, then
     * verifies that order on the executor and tells the listener. Last, it consumes or
     * acknowledges the purchase. The flag picks the verifyOrder arguments: true with 0 for a
     * repair, false with 3 for a live purchase. Null and empty lists return at once.
     */
    private void processCompletedPurchases(List<Purchase> purchases, boolean isRepair) {
        PlainLogger.d(TAG + "processCompletedPurchases(...) called , isRepair:" + isRepair);
        if (purchases == null) {
            return;
        }
        if (purchases.isEmpty()) {
            return;
        }
        for (final Purchase purchase : purchases) {
            if (purchase == null) {
                continue;
            }
            try {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    PlainLogger.d(TAG + "processing the purchase:" + purchase);

                    // Set before the database work, so if a later step throws, or the player check
                    // skips ahead, the timer tick still settles this purchase.
                    mPurchase = purchase;

                    boolean rt = OperateDatabase.getInstance().updateOrder(purchase) > 0;
                    PlainLogger.d(TAG + "the order data in the DB has been updated:" + rt);

                    // If no local order matches, verification and the listener call are skipped,
                    // but the purchase is still consumed or acknowledged below.
                    final FFOrder order = OperateDatabase.getInstance().queryOrder(purchase);
                    if (order != null) {
                        PlainLogger.d(TAG + "processing the order:" + order);

                        if (!CpsSdk.getPlayer().getPlayerId().equalsIgnoreCase(order.getPlayerId())) {
                            PlainLogger.w(TAG + "the player id of the order is not equals to the player id of the currently logged in player");
                            // This continue also skips the immediate consume or acknowledge.
                            // mPurchase already holds the purchase, so the next timer tick settles
                            // it.
                            continue;
                        }

                        // Verification runs off this thread. mProcessOrder marks the order in
                        // flight until verifyOrder returns, so the sweep leaves it alone.
                        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                mProcessOrder = order;
                                if (isRepair) {
                                    CpsGooglePlayIAP.getInstance().verifyOrder(mContext, order, true, 0);
                                } else {
                                    CpsGooglePlayIAP.getInstance().verifyOrder(mContext, order, false, 3);
                                }

                                mProcessOrder = null;
                            }
                        });

                        // Called right after the verification is queued, without waiting for its
                        // result.
                        CpsGooglePlayIAP.getInstance()
                                .getPaymentListener().onPurchasedFinish(order);
                    }

                    // The first product id of the purchase is looked up in GooglePaySub.subs to
                    // choose acknowledge over consume.
                    if (GooglePaySub.subs.containsKey(purchase.getProducts().get(0))) {
                        // 订阅产品
                        acknowledgeNonConsumablePurchasesAsync(purchase);
                    } else {
                        // 普通消耗品
                        handleConsumablePurchasesAsync(purchase);
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    PlainLogger.w(TAG + "the purchase:" + purchase + " is in the pending state");
                    // A pending purchase is neither consumed nor verified here. Only the listener
                    // is told, with 52006.
                    CpsGooglePlayIAP.getInstance()
                            .getPaymentListener().onPayFinish(52006, "Not paid, purchase state is pending !", null);
                } else {
                    PlainLogger.w(TAG + "skip processing the purchase , its state:" + purchase.getPurchaseState());
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * An OK result clears mPurchase, while a failure leaves it set for the timer to retry. The OK
     * branch clears the field whichever purchase it holds at that moment.
     */
    private void handleConsumablePurchasesAsync(Purchase purchase) {
        PlainLogger.d(TAG + "handleConsumablePurchasesAsync(...) called with " + purchase);
        if (purchase == null) {
            return;
        }

        try {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener =
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String outToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                PlainLogger.d(TAG + "successfully consumed the purchase:" + purchase.getOrderId());
                                mPurchase = null;
                            } else {
                                PlainLogger.e(TAG + "failed to consume the purchase:" + purchase.getOrderId() + " , error:" + billingResult.getDebugMessage());
                            }
                        }
                    };

            billingClient.consumeAsync(consumeParams, listener);
        } catch (Throwable ignored) {
        }
    }


    /**
     * Same rule as consuming: only an OK acknowledge clears mPurchase, and any other result or
     * exception is silent.
     */
    private void acknowledgeNonConsumablePurchasesAsync(Purchase purchase) {
        try {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mPurchase = null;
                    }
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Synchronous check. On a disconnect it starts a reconnect but still returns false for this
     * call, so the caller must ask again later.
     */
    boolean isSubscriptionSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        boolean succeeded = false;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            succeeded = true;
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            startBillingConnection(new GoogleConnectionListener() {
                @Override
                public void connectionState(boolean isConnected) {
                    //do nothings here
                }
            });
        }
        return succeeded;
    }

    /**
     * Stores a non-empty code under the shared preference key. The eligibility query runs only
     * when the channel flag is on and the code equals one of the three accepted forms, compared
     * without regard to case. A non-OK result only logs.
     */
    private void retrieveTheCountryCode() {
        PlainLogger.d(TAG + "retrieveTheCountryCode() called");

        if (billingClient == null) {
            return;
        }
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        billingClient.getBillingConfigAsync(params,
                (billingResult, billingConfig) -> {

                    final int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                        String countryCode = billingConfig.getCountryCode();
                        if (!TextUtils.isEmpty(countryCode)) {
                            PlainLogger.d(TAG + "Google Play Store CountryCode:" + countryCode);
                            SharePreferenceHelper.setString("cps_gp_iso_3166_country_code", countryCode);

                            if (CPSChannelConfig.getInstance().getEnableJapanExternalPaymentsProgram()) {
                                if ("JP".equalsIgnoreCase(countryCode) || "JPN".equalsIgnoreCase(countryCode) || "392".equalsIgnoreCase(countryCode)) {
                                    queryTheUserEligibleForTheJapanExternalPaymentsProgram();
                                }
                            }
                        }
                    } else {
                        PlainLogger.e(TAG + "failed to retrieve the Google Play Store CountryCode, responseCode:" + responseCode);
                    }
                });
    }

    /**
     * Starts at most one timer while mTimer is set: the first run comes after 5000 ms, then every
     * 60000 ms. Timer.schedule with a period uses fixed delay, so a slow tick pushes later ones
     * back.
     */
    public void startCheckingValidOrdersTaskPeriodically() {
        PlainLogger.d(TAG + "startCheckingValidOrdersTaskPeriodically() called");

        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This retries the consume or acknowledge that has not yet succeeded, and only
                    // while a network is available.
                    // Read once: a consume or acknowledge success may clear the field meanwhile.
                    Purchase purchase = mPurchase;
                    if (purchase != null && FFNetUtils.isNetworkAvailable(mContext)) {
                        if (GooglePaySub.subs.containsKey(purchase.getProducts().get(0))) {
                            acknowledgeNonConsumablePurchasesAsync(purchase);
                        } else {
                            handleConsumablePurchasesAsync(purchase);
                        }
                    }

                    // The sweep is queued on every tick, whether or not a purchase was pending.
                    handleValidOrders();
                }
            }, 5000, 1 * 60 * 1000);
        }
    }

    /**
     * Queues one sweep on the single executor. For each stored valid order it skips the one being
     * verified and those of other players, then waits 3 s. Next it either checks the order's age
     * or verifies it directly, depending on whether a timestamp is stored.
     */
    private void handleValidOrders() {
        PlainLogger.d(TAG + "handleValidOrders() called");

        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A pass queued before dispose does nothing once the timer is gone.
                if (mTimer == null) return;
                List<FFOrder> validOrders = OperateDatabase.getInstance().queryValidOrders();
                if (validOrders == null || validOrders.isEmpty()) {
                    return;
                }

                for (final FFOrder order : validOrders) {
                    try {
                        if (mProcessOrder != null && mProcessOrder.equals(order)) {
                            continue;
                        }

                        if (!CpsSdk.getPlayer().getPlayerId().equalsIgnoreCase(order.getPlayerId())) {
                            continue;
                        }

                        // The 3000 ms pause paces verification calls. The timer check after it
                        // stops the loop if dispose ran during the sleep.
                        SystemClock.sleep(3000);
                        if (mTimer == null) return;
                        // The stored value is treated as seconds and turned into milliseconds for
                        // the age check. A value of 0 or less skips the age check and verifies
                        // directly.
                        long timestamp = OperateDatabase.getInstance().getTimestampForOrderId(order.getOrderId());
                        if (timestamp > 0) {
                            dealWithTheValidOrder(order, timestamp * 1000);
                        } else {
                            CpsGooglePlayIAP.getInstance().verifyOrder(mContext, order, true, 0);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        });
    }

    /**
     * Deletes the local order once it is at least seven whole days old; otherwise it verifies
     * again as a repair. Integer division floors the age: 6 days 23 hours gives 6, which is below
     * 7, so it verifies, while exactly 7 days deletes. A timestamp in the future gives a negative
     * age and also verifies.
     */
    private void dealWithTheValidOrder(FFOrder order, long timestamp) {
        PlainLogger.d(TAG + "dealWithTheValidOrder(...) called");

        long day = 24 * 60 * 60 * 1000;
        long allTimestamp = System.currentTimeMillis() - timestamp;
        final long storeOrderLifeCycle = 7;
        // 如果存在时长是7天，则不再补单
        if (allTimestamp / day >= storeOrderLifeCycle) {
            OperateDatabase.getInstance().deleteOrder(order.getOrderId());
        } else {
            CpsGooglePlayIAP.getInstance().verifyOrder(mContext, order, true, 0);
        }
    }

    /**
     * This cancels the timer first so no tick, nor a valid-order pass already queued or sleeping,
     * reaches the database or client after they are closed. The client reference is kept, so
     * initGooglePlay will not build a new one.
     */
    public void dispose() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Runs after the timer is cancelled, so no new tick or sweep reaches the closed database.
        OperateDatabase.getInstance().closeDatabase();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Gets true on a successful setup or when the client is already ready, and false only after
     * retryConnection has used up its three retries.
     */
    public interface GoogleConnectionListener {
        void connectionState(boolean isConnected);
    }
}
