/*
 * Stand-in for Google Play Billing's BillingClientStateListener: the listener of a billing client's
 * connection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
