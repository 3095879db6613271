// Stand-in for Google Play Billing's LaunchExternalLinkResponseListener: answer to launchExternalLink.
package com.android.billingclient.api;

public interface LaunchExternalLinkResponseListener {
    void onLaunchExternalLinkResponse(BillingResult billingResult);
}
