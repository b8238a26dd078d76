/*
 * The outcome of one Play purchase flow for a PaymentPurchase: success, cancellation, failure with
 * an error, or pending.
 */
package com.soldelin.core.frontend.payment.provider.google.requests.abstraction.callbacks;

import com.android.billingclient.api.Purchase;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

public interface PurchaseRequestCallbacks {
    void purchaseRequestSuccess(PaymentPurchase paymentPurchase);

    void purchaseRequestCancelled(PaymentPurchase paymentPurchase);

    void purchaseRequestFailed(PaymentError paymentError, PaymentPurchase paymentPurchase);

    /**
     * Only the pending case also hands over Play's own Purchase, next to the payment-side
     * purchase.
     */
    void purchaseRequestPending(PaymentPurchase paymentPurchase, Purchase googlePurchase);
}
