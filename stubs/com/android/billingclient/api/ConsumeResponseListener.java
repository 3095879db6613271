// Stand-in for Google Play Billing's ConsumeResponseListener: answer to consumeAsync with the consumed token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
