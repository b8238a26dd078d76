package com.soldelin.core.frontend.payment.provider.google.requests.abstraction;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.provider.google.requests.BillingClientWrapper;

/**
 * One request to Play, run by the request handler once the billing client is connected.
 */
public interface GoogleRequest {
    void execute();

    void abort(PaymentError error);

    boolean isExecuted();

    void setBillingClientWrapper(BillingClientWrapper billingClientWrapper);

    String getName();
}
