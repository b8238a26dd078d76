package com.soldelin.core.frontend.payment.provider.google;

import com.soldelin.core.frontend.payment.data.PaymentError;

/**
 * Told by {@link BillingClientStateHandler} how the billing client's connection went.
 */
public interface BillingClientStateUpdateListener {
    void onBillingClientSetupFinished(boolean allowReconnect);

    void onBillingClientSetupFailed(PaymentError error, boolean allowReconnect);

    void tryReconnect();

    void onBillingClientDisconnected();
}
