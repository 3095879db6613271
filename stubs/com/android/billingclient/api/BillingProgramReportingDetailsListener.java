// Stand-in for Google Play Billing's BillingProgramReportingDetailsListener: answer to createBillingProgramReportingDetailsAsync.
package com.android.billingclient.api;

public interface BillingProgramReportingDetailsListener {
    void onCreateBillingProgramReportingDetailsResponse(BillingResult billingResult, BillingProgramReportingDetails details);
}
