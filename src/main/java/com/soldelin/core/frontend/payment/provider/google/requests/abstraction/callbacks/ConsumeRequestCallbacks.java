/*
 * The outcome of one Play consume request: success or failure, each with the purchase concerned so
 * the caller knows which consume finished.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

public interface ConsumeRequestCallbacks {
    void consumeRequestSuccess(PaymentPurchase paymentPurchase);

    void consumeRequestFailed(PaymentError paymentError, PaymentPurchase paymentPurchase);
}
