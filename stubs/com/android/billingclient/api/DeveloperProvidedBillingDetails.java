// Stand-in for Google Play Billing's DeveloperProvidedBillingDetails: the type the developer-billing listener takes; the stand-in's flows never choose developer billing.
package com.android.billingclient.api;

public class DeveloperProvidedBillingDetails {
}
