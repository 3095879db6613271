// Stand-in for Google Play Billing's DeveloperBillingOptionParams: the developer-billing choice offered in a purchase flow.
package com.android.billingclient.api;

import android.net.Uri;

public class DeveloperBillingOptionParams {
    int billingProgram, launchMode;
    Uri linkUri;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final DeveloperBillingOptionParams params = new DeveloperBillingOptionParams();

        public Builder setBillingProgram(int billingProgram) { params.billingProgram = billingProgram; return this; }

        public Builder setLinkUri(Uri linkUri) { params.linkUri = linkUri; return this; }

        public Builder setLaunchMode(int launchMode) { params.launchMode = launchMode; return this; }

        public DeveloperBillingOptionParams build() { return params; }
    }
}
