// Stand-in for Google Play Billing's PendingPurchasesParams: which pending purchases a client accepts.
package com.android.billingclient.api;

public class PendingPurchasesParams {
    boolean oneTimeProducts;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final PendingPurchasesParams params = new PendingPurchasesParams();

        public Builder enableOneTimeProducts() { params.oneTimeProducts = true; return this; }

        /**
         * Builds even without one-time products, which Play's build rejects.
         */
        public PendingPurchasesParams build() { return params; }
    }
}
