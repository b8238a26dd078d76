/*
 * Receives the outcome of PaymentSessionApi.sendProviderReceipt, with the purchase that was sent;
 * a failure also carries the error.
 */
package com.soldelin.core.frontend.payment.sessionapi;

import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

public interface ProviderReceiptSentListener {
    void onProviderReceiptSentSuccess(PaymentPurchase purchase);

    void onProviderReceiptSentFailure(PaymentPurchase purchase, PaymentError paymentError);
}
