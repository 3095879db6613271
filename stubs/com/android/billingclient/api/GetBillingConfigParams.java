// Stand-in for Google Play Billing's GetBillingConfigParams: the (empty) request for the billing config.
package com.android.billingclient.api;

public class GetBillingConfigParams {
    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final GetBillingConfigParams params = new GetBillingConfigParams();

        public GetBillingConfigParams build() { return params; }
    }
}
