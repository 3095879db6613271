// Stand-in for Google Play Billing's DeveloperProvidedBillingListener: called when the user picks the developer's billing in a purchase flow.
package com.android.billingclient.api;

public interface DeveloperProvidedBillingListener {
    void onUserSelectedDeveloperBilling(DeveloperProvidedBillingDetails details);
}
