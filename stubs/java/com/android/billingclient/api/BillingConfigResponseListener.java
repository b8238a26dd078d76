/*
 * Stand-in for Google Play Billing's BillingConfigResponseListener: the answer to
 * BillingClient.getBillingConfigAsync.
 */
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
