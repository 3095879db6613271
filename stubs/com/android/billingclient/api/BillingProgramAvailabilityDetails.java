// Stand-in for Google Play Billing's BillingProgramAvailabilityDetails: passed with an availability answer; the tree reads none of it.
package com.android.billingclient.api;

public class BillingProgramAvailabilityDetails {
}
