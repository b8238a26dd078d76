/*
 * Stand-in for Google Play Billing's BillingConfig: the user's billing settings, here the country
 * of the Play account (the stand-in store answers the device's country).
 */
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
