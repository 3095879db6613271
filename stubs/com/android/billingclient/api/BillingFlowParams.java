// Stand-in for Google Play Billing's BillingFlowParams: the product to buy and the obfuscated ids the purchase carries.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;
    String obfuscatedAccountId, obfuscatedProfileId;
    DeveloperBillingOptionParams developerBillingOption;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { params.productDetailsParamsList = list; return this; }

        public Builder setObfuscatedAccountId(String id) { params.obfuscatedAccountId = id; return this; }

        public Builder setObfuscatedProfileId(String id) { params.obfuscatedProfileId = id; return this; }

        public Builder enableDeveloperBillingOption(DeveloperBillingOptionParams option) { params.developerBillingOption = option; return this; }

        /**
         * build() checks nothing here; Play's build throws when no product details are set.
         */
        public BillingFlowParams build() { return params; }
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) { params.productDetails = productDetails; return this; }

            public ProductDetailsParams build() { return params; }
        }
    }
}
