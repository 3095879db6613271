// Stand-in for Google Play Billing's BillingProgramReportingDetails: an external transaction token.
package com.android.billingclient.api;

public class BillingProgramReportingDetails {
    private final String externalTransactionToken;

    BillingProgramReportingDetails(String externalTransactionToken) { this.externalTransactionToken = externalTransactionToken; }

    public String getExternalTransactionToken() { return externalTransactionToken; }
}
