// Stand-in for Google Play Billing's BillingConfig: the Play account's country.
package com.android.billingclient.api;

public class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) { this.countryCode = countryCode; }

    public String getCountryCode() { return countryCode; }
}
