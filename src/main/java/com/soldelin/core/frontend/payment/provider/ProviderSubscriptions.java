/*
 * Whether the store sells subscriptions, and whether subscriptions should be requested.
 */
package com.soldelin.core.frontend.payment.provider;

public interface ProviderSubscriptions {
    boolean isSubscriptionsSupported();

    void setShouldRequestSubscriptions(boolean shouldRequestSubscriptions);
}
