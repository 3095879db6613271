// Stand-in for Google Play Billing's EnableBillingProgramParams: a billing program to enable on a client, with its developer-billing listener.
package com.android.billingclient.api;

public class EnableBillingProgramParams {
    int billingProgram;
    DeveloperProvidedBillingListener developerProvidedBillingListener;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final EnableBillingProgramParams params = new EnableBillingProgramParams();

        public Builder setBillingProgram(int billingProgram) { params.billingProgram = billingProgram; return this; }

        public Builder setDeveloperProvidedBillingListener(DeveloperProvidedBillingListener listener) { params.developerProvidedBillingListener = listener; return this; }

        public EnableBillingProgramParams build() { return params; }
    }
}
