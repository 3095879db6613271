// Stand-in for Google Play Billing's BillingClient: connects at once, sells from a small catalogue of its own and ends every purchase flow as user-cancelled; only a test's call (testApproveNextPurchase/testPurchase) makes it report a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public @interface ProductType { String INAPP = "inapp"; String SUBS = "subs"; }

    public @interface FeatureType { String SUBSCRIPTIONS = "subscriptions"; }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1; int OK = 0; int USER_CANCELED = 1; int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7; int ITEM_NOT_OWNED = 8;
    }

    // The store's in-app products: id, title, description, formatted price, price in micros, currency.
    private static final List<ProductDetails> CATALOGUE = Arrays.asList(
            new ProductDetails("gem_pack_small", "Small Gem Pack", "60 gems", "$0.99", 990000L, "USD"),
            new ProductDetails("gem_pack_medium", "Medium Gem Pack", "330 gems", "$4.99", 4990000L, "USD"),
            new ProductDetails("gem_pack_large", "Large Gem Pack", "1280 gems", "$19.99", 19990000L, "USD"));
    // Purchases the device's Play account owns (shared by every client) until they are consumed.
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static boolean approveNext;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Set<Integer> billingPrograms;
    private volatile boolean ready;

    private BillingClient(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        billingPrograms = builder.billingPrograms;
    }

    /** Test-only: the next purchase flow is paid, reported as PURCHASED with an order id and a purchase token. */
    public static void testApproveNextPurchase() {
        synchronized (OWNED) { approveNext = true; }
    }

    /** Test-only: the Play account owns an unconsumed purchase made earlier; queryPurchasesAsync lists it. */
    public static Purchase testPurchase(String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        Purchase purchase = new Purchase(productId, obfuscatedAccountId, obfuscatedProfileId);
        synchronized (OWNED) { OWNED.add(purchase); }
        return purchase;
    }

    /** Test-only: forgets owned purchases and a pending approval. */
    public static void testReset() {
        synchronized (OWNED) { OWNED.clear(); approveNext = false; }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private final Set<Integer> billingPrograms = new HashSet<>();

        private Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        /**
         * The params are ignored, and no flow here ever reports a pending purchase.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder enableBillingProgram(EnableBillingProgramParams params) { return enableBillingProgram(params.billingProgram); }

        public Builder enableBillingProgram(int billingProgram) { billingPrograms.add(billingProgram); return this; }

        /**
         * Builds even with no listener set, where Play Billing's build() throws
         * IllegalArgumentException; launchBillingFlow would then fail when it posts its result.
         */
        public BillingClient build() { return new BillingClient(this); }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private BillingResult state() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private BillingResult programState(int billingProgram) {
        return !ready || billingPrograms.contains(billingProgram) ? state()
                : new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Billing program " + billingProgram + " is not enabled.");
    }

    private static Purchase owned(String token, String productId) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(token) || purchase.getProducts().get(0).equals(productId)) return purchase;
        }
        return null;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(state());
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The feature argument is ignored, so any feature reports OK once connected, while the real
     * client can answer FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return state();
    }

    /** The store country is the country of the device's locale. */
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        BillingResult result = state();
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        post(() -> configListener.onBillingConfigResponse(result, ready ? new BillingConfig(country) : null));
    }

    /**
     * Only in-app products from the fixed catalogue are found, so a subscription query always gets
     * an empty list here.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        BillingResult result = state();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : CATALOGUE) {
                if (ready && ProductType.INAPP.equals(product.productType) && details.getProductId().equals(product.productId)) found.add(details);
            }
        }
        post(() -> detailsListener.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    /**
     * No purchase screen is shown and the activity is ignored; the outcome is decided during the
     * call and posted to the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return state();
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        BillingResult result;
        Purchase bought = null;
        synchronized (OWNED) {
            if (owned(null, productId) != null) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            } else if (approveNext) {
                approveNext = false;
                bought = new Purchase(productId, params.obfuscatedAccountId, params.obfuscatedProfileId);
                OWNED.add(bought);
                result = state();
            } else {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
            }
        }
        List<Purchase> purchases = bought == null ? null : Collections.singletonList(bought);
        post(() -> listener.onPurchasesUpdated(result, purchases));
        return state();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = new ArrayList<>();
        if (ready && ProductType.INAPP.equals(params.productType)) {
            synchronized (OWNED) { list.addAll(OWNED); }
        }
        BillingResult result = state();
        post(() -> purchasesListener.onQueryPurchasesResponse(result, list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        BillingResult result = state();
        if (ready) {
            synchronized (OWNED) {
                if (!OWNED.remove(owned(params.purchaseToken, null))) result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
            }
        }
        BillingResult answer = result;
        post(() -> consumeListener.onConsumeResponse(answer, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        BillingResult result = state();
        if (ready) {
            synchronized (OWNED) {
                Purchase purchase = owned(params.purchaseToken, null);
                if (purchase != null) purchase.acknowledged = true;
                else result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
            }
        }
        BillingResult answer = result;
        post(() -> ackListener.onAcknowledgePurchaseResponse(answer));
    }

    public void isBillingProgramAvailableAsync(int billingProgram, BillingProgramAvailabilityListener availabilityListener) {
        BillingResult result = programState(billingProgram);
        post(() -> availabilityListener.onBillingProgramAvailabilityResponse(result, new BillingProgramAvailabilityDetails()));
    }

    public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams params, BillingProgramReportingDetailsListener detailsListener) {
        BillingResult result = programState(params.billingProgram);
        BillingProgramReportingDetails details = result.getResponseCode() == BillingResponseCode.OK
                ? new BillingProgramReportingDetails("ext-txn-" + UUID.randomUUID()) : null;
        post(() -> detailsListener.onCreateBillingProgramReportingDetailsResponse(result, details));
    }

    /**
     * Opens no link and ignores the activity; it only posts the program's availability result.
     */
    public void launchExternalLink(Activity activity, LaunchExternalLinkParams params, LaunchExternalLinkResponseListener linkListener) {
        BillingResult result = programState(params.billingProgram);
        post(() -> linkListener.onLaunchExternalLinkResponse(result));
    }
}
