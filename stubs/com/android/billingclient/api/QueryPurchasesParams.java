// Stand-in for Google Play Billing's QueryPurchasesParams: the product type whose owned purchases are asked for.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    String productType;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final QueryPurchasesParams params = new QueryPurchasesParams();

        /**
         * An unset type still builds here; Play's build throws.
         */
        public Builder setProductType(String productType) { params.productType = productType; return this; }

        public QueryPurchasesParams build() { return params; }
    }
}
