// Stand-in for Google Play Billing's BillingProgramReportingDetailsParams: the billing program to create an external transaction token for.
package com.android.billingclient.api;

public class BillingProgramReportingDetailsParams {
    int billingProgram;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final BillingProgramReportingDetailsParams params = new BillingProgramReportingDetailsParams();

        public Builder setBillingProgram(int billingProgram) { params.billingProgram = billingProgram; return this; }

        public BillingProgramReportingDetailsParams build() { return params; }
    }
}
